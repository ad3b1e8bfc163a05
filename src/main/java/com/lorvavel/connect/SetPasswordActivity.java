/*
 * Sets a password for a mobile number using a one-time code. The number arrives in the launching
 * intent's "mobile" extra. The save button checks that all three fields are filled and that both
 * passwords match, then setPassword builds the body with passwordRequest marked "0", adds the otp
 * and posts it. On a "200" reply, storeProfile copies the profile into SharedPrefs and
 * LandingActivity replaces this screen.
 */
package com.lorvavel.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.utils.Constants;
import com.utils.NetworkRequest;
import com.utils.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordActivity extends AppCompatActivity {

    EditText password, confPassword, Otp;
    Button saveBtn;
    /**
     * Taken from the intent extra; it is null when the launcher supplies none, and JSONObject.put
     * with a null value leaves the "mobile" key out of the request.
     */
    String mobile;
    private SharedPrefs mSharedPrefs;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Window features must be requested before setContentView, or the framework throws; the
        // title bar is removed and the window made fullscreen first for that reason.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_set_password);

        mContext = this;
        mSharedPrefs = new SharedPrefs(mContext);

        initUI();
    }

    private void initUI() {

        mobile = getIntent().getStringExtra("mobile");

        password = (EditText) findViewById(R.id.passwordLytPassword);
        confPassword = (EditText) findViewById(R.id.passwordLytCnfPassword);
        Otp = (EditText) findViewById(R.id.passwordLytOtp);
        saveBtn = (Button)findViewById(R.id.passwordLytSaveBtn);

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only empty text is rejected; whitespace-only input passes.
                if (!password.getText().toString().equals("")
                        && !confPassword.getText().toString().equals("")
                        && !Otp.getText().toString().equals("")) {
                    // An exact, case-sensitive comparison: "Abc" and "abc" count as a mismatch.
                    if (!password.getText().toString().equals(confPassword.getText().toString())){
                        Snackbar.make(saveBtn,"Password not matched",Snackbar.LENGTH_SHORT).show();
                    }else {
                        setPassword(mobile,password.getText().toString(),Otp.getText().toString());
                    }

                } else {
                    Snackbar.make(saveBtn,"Please fill all fields",Snackbar.LENGTH_SHORT).show();
                }

            }
        });
    }

    private void setPassword(String mobile, String password, String otp) {
        // "0" marks this as setting a password rather than checking one, and the otp is added only
        // for this case.
        JSONObject j = passwordRequest(mobile, password, "0");
        try {
            j.put("otp", otp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new NetworkRequest(mContext, j, Constants.SERVER_HOST + Constants.VERIFY_PASSWORD) {
            @Override
            public String resultObserver(String result) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("statusCode")) {

                        String statusCode = jsonObject.getString("statusCode");
                        if (statusCode.equals("200")) {

                            // storeProfile throws when the reply has no "data" key; the catch
                            // below then shows "Api Error", and LandingActivity is not opened.
                            storeProfile(mSharedPrefs, jsonObject);

                            Intent intent = new Intent(SetPasswordActivity.this, LandingActivity.class);
                            startActivity(intent);
                            finish();

                        } else {

                            // A non-200 reply without a "message" key makes getString throw, which
                            // also ends in the "Api Error" snackbar.
                            String message = jsonObject.getString("message");

                            Snackbar.make(saveBtn,message,Snackbar.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Snackbar.make(saveBtn,"Api Error",Snackbar.LENGTH_SHORT).show();
                }
                return null;
            }
        }.execute();
    }

    /**
     * The verify-pass request that sets ("0", with the OTP added) or checks ("1") a password;
     * VerifyPasswordActivity signs in with it too.
     */
    static JSONObject passwordRequest(String mobile, String password, String isPasswordSet) {
        // The Firebase token is added as device_token only when one is available; otherwise the
        // key is left out and the request is sent without it.
        JSONObject j = new JSONObject();
        try {

            j.put("mobile", mobile);
            j.put("password", password);
            j.put("is_password_set", isPasswordSet);
            j.put("device_type", "android");
            String refreshToken = FirebaseInstanceId.getInstance().getToken();
            if (refreshToken != null && !TextUtils.isEmpty(refreshToken)) {
                j.put("device_token", refreshToken);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return j;
    }

    /**
     * Stores the profile fields of a verify-pass reply; VerifyPasswordActivity signs in with it too.
     */
    static void storeProfile(SharedPrefs mSharedPrefs, JSONObject jsonObject) throws JSONException {
        // get("data") throws JSONException when the key is missing, and that error reaches the
        // caller. When "data" is present but not an object, such as an array or string, nothing is
        // stored and no error is raised.
        if (jsonObject.get("data") instanceof JSONObject) {
            JSONObject jsonDataObject = jsonObject.getJSONObject("data");
            if (jsonDataObject.has("id")) {
                mSharedPrefs.setUserId(jsonDataObject.getString("id"));
            }
            if (jsonDataObject.has("email")) {
                mSharedPrefs.setemail(jsonDataObject.getString("email"));
            }
            if (jsonDataObject.has("api_token")) {
                mSharedPrefs.setToken(jsonDataObject.getString("api_token"));
            }
            if (jsonDataObject.has("status")) {
                jsonDataObject.getString("status");
            }
            if (jsonDataObject.has("phone_number")) {
                mSharedPrefs.setMobile(jsonDataObject.getString("phone_number"));
            }
            if (jsonDataObject.has("phone_verify")) {
                jsonDataObject.getString("phone_verify");
            }
            if (jsonDataObject.has("full_name")) {
                mSharedPrefs.setfname(jsonDataObject.getString("full_name"));
            }
            // Username is stored only from this reply; RegisterActivity's create-account handling
            // does not save it.
            if (jsonDataObject.has("username")) {
                mSharedPrefs.setUsername(jsonDataObject.getString("username"));
            }
            if (jsonDataObject.has("image")) {
                mSharedPrefs.setProfileImage(jsonDataObject.getString("image"));
            }
        }
    }
}
