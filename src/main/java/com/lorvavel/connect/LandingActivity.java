/*
 * Landing screen that greets the user by the stored first name and wires four tappable layouts.
 * Two of them open WebViewActivity on stored URLs with the token appended, and one logs out to
 * AddNumber.
 */
package com.lorvavel.connect;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utils.SharedPrefs;

public class LandingActivity extends AppCompatActivity {
    private TextView welcomeTview;
    private SharedPrefs mSharedPrefs;
    private Context mContext;
    private LinearLayout btn1, btn2, btn3, btn4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView or it throws; the support action
        // bar is hidden as well, so no title bar shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_landing);

        mContext = this;
        mSharedPrefs = new SharedPrefs(mContext);
        welcomeTview = (TextView) findViewById(R.id.welcomTview);
        // Reads the first name stored under "fname", the same key the logout handler removes.
        welcomeTview.setText("Hi, " + mSharedPrefs.getfname("fname"));

        btn1 = (LinearLayout) findViewById(R.id.btnLty1);
        btn2 = (LinearLayout) findViewById(R.id.btnLty2);
        btn3 = (LinearLayout) findViewById(R.id.btnLty3);
        btn4 = (LinearLayout) findViewById(R.id.btnLty4);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentEarn = new Intent(LandingActivity.this, WebViewActivity.class);
                // Same URL construction as the earn button in HomeFragment: the stored share
                // address, then "?token=" and the stored token.
                intentEarn.putExtra("url", mSharedPrefs.getShareAppUrl() + "?token=" + mSharedPrefs.getToken("token"));
                startActivity(intentEarn);
            }
        });
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(LandingActivity.this, WebViewActivity.class);
                // Same pattern, using the stored YS address.
                intent.putExtra("url", mSharedPrefs.getYSAppUrl() + "?token=" + mSharedPrefs.getToken("token"));
                startActivity(intent);
            }
        });
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout clears only the listed user keys from the "Lorvavel" prefs file; other
                // keys such as the token remain.
                SharedPreferences shrd;
                shrd = getSharedPreferences("Lorvavel", MODE_PRIVATE);
                shrd.edit().remove("UserId").apply();
                shrd.edit().remove("fname").apply();
                shrd.edit().remove("mobile").apply();
                shrd.edit().remove("image").apply();
                startActivity(new Intent(LandingActivity.this, AddNumber.class));
                // finish() removes this screen from the back stack, so pressing Back in AddNumber
                // does not return to the logged-out landing page.
                finish();
            }
        });

    }


}
