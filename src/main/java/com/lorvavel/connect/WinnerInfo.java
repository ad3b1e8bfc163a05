/*
 * Shows a finished draw's winner screen from Intent extras only: title, image, winner name and an
 * optional UPC, with a button that toggles the winner panel. initUI binds the views before
 * onCreate reads the extras. fromLuckyDraw decides in onBackPressed whether back also opens
 * NavigationSlider.
 */
package com.lorvavel.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class WinnerInfo extends CommonActivity implements View.OnClickListener {
    private ImageView iv_ld_image;
    private TextView tv_sdd_title;
    private TextView tv_name,tv_upc;
    private LinearLayout ly_winner_info;
    private Button bt_tap_here;
    private Context mContext;
    private String activity;
    private String winner_upc_Code;
    private boolean isFromLuckyDraw = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.winner_info_fragment);
        mContext = this;
        initUI();

        String id = getIntent().getStringExtra("id");
        String full_name = getIntent().getStringExtra("full_name");
        String title = getIntent().getStringExtra("title");
        tv_sdd_title.setText(title);
        String image = getIntent().getStringExtra("image");
        winner_upc_Code = getIntent().getStringExtra("winner_upc_Code");
        // getBoolean gives false when the key is absent, which takes the NavigationSlider path on
        // back.
        isFromLuckyDraw = getIntent().getExtras().getBoolean("fromLuckyDraw");

        tv_name.setText(full_name);
        // A null or empty UPC leaves the layout's own text in tv_upc.
        if(winner_upc_Code != null && !winner_upc_Code.equalsIgnoreCase("")){
            tv_upc.setText(winner_upc_Code);
        }

        Glide.with(mContext).load(image).crossFade().thumbnail(0.5f).
                diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_ld_image);
    }

    private void initUI() {

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_upc = (TextView) findViewById(R.id.tv_upc);
        tv_sdd_title = (TextView) findViewById(R.id.tv_sdd_title);
        iv_ld_image = (ImageView) findViewById(R.id.iv_ld_image);
        ly_winner_info = (LinearLayout) findViewById(R.id.ly_winner_info);
        bt_tap_here = (Button) findViewById(R.id.bt_tap_here);
        bt_tap_here.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_tap_here) {
            getWinnerView();
        }
    }

    @Override
    public void onBackPressed() {
        // When not from the lucky draw (the landing screen passes false), NavigationSlider opens
        // and this screen finishes; super.onBackPressed still runs afterwards in both cases.
        if(!isFromLuckyDraw){
            Intent i = new Intent(mContext, NavigationSlider.class);
            startActivity(i);
            finish();
        }

        super.onBackPressed();
    }

    private void getWinnerView() {
        // Toggles the winner panel; GONE or INVISIBLE both become VISIBLE.
        if (ly_winner_info.getVisibility() == View.VISIBLE)
            ly_winner_info.setVisibility(View.GONE);
        else
            ly_winner_info.setVisibility(View.VISIBLE);
    }


}
