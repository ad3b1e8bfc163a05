/*
 * Signs in a known number with a password. Both the forgot-password link and the sign-in button
 * route through onClick. An empty password gets a snackbar; otherwise signIn builds the body with
 * SetPasswordActivity.passwordRequest and posts it to VERIFY_PASSWORD. On a 200 reply,
 * SetPasswordActivity.storeProfile saves the user and the home screen replaces this one; any other
 * reply shows the server's message.
 */
package com.lorvavel.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.utils.Constants;
import com.utils.NetworkRequest;
import com.utils.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in with a password for a known number (extra "mobile"); its link opens
 * ForgotPasswordActivity.
 */
public class VerifyPasswordActivity extends CommonActivity implements View.OnClickListener {

    private EditText password;
    private Button signInBtn;
    private String mobile;
    private SharedPrefs mSharedPrefs;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_password);

        mContext = this;
        mSharedPrefs = new SharedPrefs(mContext);
        // Read once here and sent with every sign-in attempt. If the extra is missing it is null,
        // and it goes into the request as given.
        mobile = getIntent().getStringExtra("mobile");

        password = (EditText) findViewById(R.id.et_password);
        signInBtn = (Button) findViewById(R.id.bt_sign_in);
        TextView forgotPassword = (TextView) findViewById(R.id.tv_forgot_password);

        signInBtn.setOnClickListener(this);
        forgotPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The link is checked first because both views share this listener, and the link must work
        // even with an empty password field.
        if (v.getId() == R.id.tv_forgot_password) {
            startActivity(new Intent(mContext, ForgotPasswordActivity.class));
        } else if (TextUtils.isEmpty(password.getText().toString())) {
            Snackbar.make(signInBtn, getString(R.string.enter_password), Snackbar.LENGTH_SHORT).show();
        } else {
            signIn(password.getText().toString());
        }
    }

    private void signIn(String pass) {
        // The third argument is passed to SetPasswordActivity.passwordRequest exactly as written.
        JSONObject j = SetPasswordActivity.passwordRequest(mobile, pass, "1");

        new NetworkRequest(mContext, j, Constants.SERVER_HOST + Constants.VERIFY_PASSWORD) {
            @Override
            public String resultObserver(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("statusCode").equals("200")) {
                        SetPasswordActivity.storeProfile(mSharedPrefs, jsonObject);
                        startActivity(new Intent(mContext, NavigationSlider.class));
                        // Finishing removes this screen, so Back from home does not return to the
                        // password form.
                        finish();
                    } else {
                        Snackbar.make(signInBtn, jsonObject.getString("message"), Snackbar.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A failed network call delivers an empty string, which lands here and shows
                    // "Api Error" rather than a server message.
                    e.printStackTrace();
                    Snackbar.make(signInBtn, "Api Error", Snackbar.LENGTH_SHORT).show();
                }
                return null;
            }
        }.execute();
    }
}
