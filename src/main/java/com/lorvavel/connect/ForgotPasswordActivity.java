/*
 * Takes a mobile number, asks the server to start a password reset for it, and moves to
 * SetPasswordActivity with that number on success. The click handler checks connectivity and a
 * non-empty field before getAddNumber posts {"mobile": number} to FORGOT_PASSWORD. Any other
 * status clears the field and shows the server's message, and an unreadable reply shows a fixed
 * error.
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

import com.utils.Constants;
import com.utils.NetworkRequest;
import com.utils.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends CommonActivity implements View.OnClickListener {

    private Context mContext;
    private EditText et_number;
    private Button bt_register;

    private SharedPrefs mSharedPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_password);

        mContext = ForgotPasswordActivity.this;

        mSharedPrefs = new SharedPrefs(mContext);

        initUI();

        // This is only a warning, because onClick checks the connection again before sending.
        if (!isNetworkAvailable()) {
            showSnackbar(getString(R.string.internet_alert));
        }

    }

    public void showSnackbar(String msg) {
        Snackbar.make(bt_register, msg, Snackbar.LENGTH_LONG).show();
    }

    private void initUI() {
        et_number = (EditText) findViewById(R.id.fgt_number);
        bt_register = (Button) findViewById(R.id.fgt_btn);

        bt_register.setOnClickListener(this);

        et_number.requestFocus();
    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.fgt_btn) {
            if (!isNetworkAvailable()) {
                showSnackbar(getString(R.string.internet_alert));
            } else {
                String number = et_number.getText().toString();
                // TextUtils.isEmpty checks only the length, so input made only of spaces counts as
                // filled and is sent.
                if (!TextUtils.isEmpty(number)) {
                    getAddNumber(number);
                } else {
                    showSnackbar(getString(R.string.enter_number));
                }
            }
        }

    }


    private void getAddNumber(final String number) {

        JSONObject postData = new JSONObject();
        try {
            postData.put("mobile", number);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = Constants.SERVER_HOST + Constants.FORGOT_PASSWORD;

        new NetworkRequest(mContext, postData, url) {

            @Override
            public String resultObserver(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);

                    // A reply without statusCode is ignored and nothing is shown.
                    if(jsonObject.has("statusCode")){
                        String statusCode = jsonObject.getString("statusCode");

                        // Only "200" moves on. The number is passed as the "mobile" extra, and
                        // this activity is finished so back does not return to it.
                        if(statusCode.equals("200")){
                            Intent mainIntent = new Intent(mContext,SetPasswordActivity.class);
                            mainIntent.putExtra("mobile",number);
                            startActivity(mainIntent);
                            finish();
                        }
                        else {
                            String message = jsonObject.getString("message");
                            et_number.getText().clear();
                            showSnackbar(message);
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike AddNumber, a parse failure here is shown to the user, including a
                    // reply whose code is not "200" and that has no "message".
                    showSnackbar("Api Error");
                }
                return null;
            }
        }.execute();
    }
}
