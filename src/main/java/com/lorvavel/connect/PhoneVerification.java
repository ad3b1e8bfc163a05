/*
 * Checks a one-time code the user types against the server and, on success, moves them to the next
 * screen. On creation it warns when offline and gathers a device identifier. From Android 6.0 on
 * it first asks for the phone-state permission, and the answer comes back through
 * onRequestPermissionsResult, which calls getDeviceDetails on a grant or offers to ask again.
 * Tapping verify checks the typed code, the mobile number held in SharedPrefs and the Firebase
 * device token, then getVerifyOTP posts all three. The reply writes the returned profile fields
 * into SharedPrefs and starts NavigationSlider or RegisterActivity, or clears the field and shows
 * the server's message.
 */
package com.lorvavel.connect;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.utils.Constants;
import com.utils.NetworkRequest;
import com.utils.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneVerification extends CommonActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate; used for SharedPrefs, the SIM check and the Intents
     * started after verification.
     */
    private Context mContext;
    private SharedPrefs mSharedPrefs;

    private EditText et_otp;
    private Button bt_verify;

    /**
     * Firebase token read again on each verify tap; a request is sent only when it is non-empty.
     */
    private String refreshedToken;
    private boolean deviceRegister = false;
    /**
     * Starts empty so getDeviceDetails can tell whether the telephony id was found before it falls
     * back to the Android ID.
     */
    private String imei = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_verification);

        mContext = PhoneVerification.this;
        mSharedPrefs = new SharedPrefs(mContext);

        // initUI has to run before any showSnackbar call, since snackbars anchor on bt_verify and
        // the offline warning just below already uses one.
        initUI();

        if (!isNetworkAvailable()) {
            showSnackbar(getString(R.string.internet_alert));
        }

        // Below Android 6.0 the permission is granted at install, so the details are read at once;
        // from 6.0 on, checkSelfPermissions asks for the permission when it is not held, and
        // getDeviceDetails is reached from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkSelfPermissions();
        } else {
            getDeviceDetails();
        }
    }

    private void initUI() {

        et_otp = (EditText) findViewById(R.id.et_otp);
        bt_verify = (Button) findViewById(R.id.bt_verify);

        bt_verify.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Checks run in order: network, non-empty code, stored mobile number, device token. The
        // first failure shows its snackbar and nothing is sent.
        if (v.getId() == R.id.bt_verify) {

            if (!isNetworkAvailable()) {
                showSnackbar(getString(R.string.internet_alert));
            } else {

                String otp = et_otp.getText().toString();
                // The number must already be in SharedPrefs under the "mobile" key; if it is
                // empty, the request is not sent.
                String mobile = mSharedPrefs.getMobile("mobile");

                if (TextUtils.isEmpty(otp)) {
                    showSnackbar(getString(R.string.enter_otp_here));
                } else if (TextUtils.isEmpty(mobile)) {
                    showSnackbar(getString(R.string.mobile_n_not_available));
                } else {

                    // getToken can return null while Firebase has not yet produced a token, so the
                    // null and empty cases both stop the request.
                    refreshedToken = FirebaseInstanceId.getInstance().getToken();

                    if (refreshedToken == null || TextUtils.isEmpty(refreshedToken)) {
                        showSnackbar(getString(R.string.device_token_not_get));
                    } else {
                        getVerifyOTP(mobile,otp,refreshedToken);
                    }
                }
            }
        }
    }

    /**
     * Anchored on bt_verify, so it only works after initUI has run.
     */
    public void showSnackbar(String msg) {
        Snackbar.make(bt_verify, msg, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Uses request code PERMISSION_READ_PHONE_STATE, which onRequestPermissionsResult matches to
     * call getDeviceDetails.
     */
    private boolean checkSelfPermissions() {
        return checkSelfPermission(Manifest.permission.READ_PHONE_STATE, Constants.PERMISSION_READ_PHONE_STATE);
    }

    /**
     * Returns true when the permission is already held. Otherwise it starts the system request
     * with requestCode and returns false, and the user's answer arrives later in
     * onRequestPermissionsResult.
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(PhoneVerification.this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(PhoneVerification.this, new String[]{permission}, requestCode);
            return false;
        }
        return true;
    }

    /**
     * Fills imei from TelephonyManager when a SIM is reported, then from
     * Settings.Secure.ANDROID_ID if that left it empty. Any exception, such as the
     * SecurityException getDeviceId throws without the phone-state permission, is printed, and
     * imei stays unchanged.
     */
    private void getDeviceDetails() {

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        try {

            if (isSimSupport(mContext)) {
                imei = telephonyManager.getDeviceId();
            }

            // Fall back to the Android ID when no device id is available
            if (TextUtils.isEmpty(imei)) {
                imei = Settings.Secure.getString(this.getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts every SIM state except SIM_STATE_ABSENT as a SIM, so unknown or PIN-locked states
     * also return true.
     */
    public static boolean isSimSupport(Context context) {

        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE));
        boolean sim = false;
        int SIM_STATE = telephonyManager.getSimState();
        if (SIM_STATE != TelephonyManager.SIM_STATE_ABSENT) {
            sim = true;
        }
        return sim;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == Constants.PERMISSION_READ_PHONE_STATE) {

            // An empty grantResults means the request was cancelled, and it is treated like a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                getDeviceDetails();

            } else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // The rationale appears only when the system says to show one. OK repeats the
                    // same request, which comes back to this method; Cancel just closes the
                    // dialog; without a rationale nothing happens.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {

                        showMessageOKCancel(getString(R.string.need_to_allow_permissions_runtime),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                                                    Constants.PERMISSION_READ_PHONE_STATE);
                                        }
                                    }
                                });
                        return;
                    }
                }
            }
        }
    }

    /**
     * The Cancel button has no listener, so it only dismisses the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(PhoneVerification.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Posts mobile, otp, device_token and a fixed device_type of "android" to the OTP-verify
     * endpoint. The reply is handled in resultObserver.
     */
    @SuppressLint("HandlerLeak")
    private void getVerifyOTP(String mobile, String otp, String deviceToken) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", mobile);
            jsonObject.put("otp", otp);
            jsonObject.put("device_token", deviceToken);
            jsonObject.put("device_type", "android");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetworkRequest task = new NetworkRequest(PhoneVerification.this, jsonObject, Constants.SERVER_HOST + Constants.VERIFY_OTP) {
            @Override
            public String resultObserver(String result) {

                try {

                    JSONObject jsonObject = new JSONObject(result);

                    // Profile fields are saved only when "data" is a JSON object, and each one
                    // only when its key is present, so a missing key keeps the value already
                    // stored.
                    if (jsonObject.has("data") && jsonObject.get("data") instanceof JSONObject) {
                        JSONObject jdata = jsonObject.getJSONObject("data");

                        if (jdata.has("id")) {
                            mSharedPrefs.setUserId(jdata.getString("id"));
                        }

                        if (jdata.has("email")) {
                            mSharedPrefs.setemail(jdata.getString("email"));
                        }

                        if (jdata.has("auth_token")) {
                            mSharedPrefs.setToken(jdata.getString("auth_token"));
                        }

                        String status = "0";
                        if (jdata.has("status")) {
                            status = jdata.getString("status");
                        }

                        if (jdata.has("phone_number")) {
                            mSharedPrefs.setMobile(jdata.getString("phone_number"));
                        }

                        String phone_verify = null;
                        if (jdata.has("phone_verify")) {
                            phone_verify = jdata.getString("phone_verify");
                        }

                        if (jdata.has("full_name")) {
                            mSharedPrefs.setfname(jdata.getString("full_name"));
                        }

                        if (jdata.has("image")) {
                            mSharedPrefs.setProfileImage(jdata.getString("image"));
                        }
                    }

                    // upcflag is read from the top level of the reply, not from data, and it is
                    // saved whatever the status code is.
                    if (jsonObject.has("upcflag")) {
                        mSharedPrefs.setupcFlag(jsonObject.getString("upcflag"));
                    }

                    // getString converts a numeric 200 to "200", so both forms match. A reply
                    // without statusCode throws and is only printed by the catch below, after any
                    // profile fields above have already been saved.
                    if (jsonObject.getString("statusCode").equals("200")) {

                        if (jsonObject.has("isNewUser")) {
                            String isNewUser = jsonObject.getString("isNewUser");

                            // An isNewUser of "0" opens NavigationSlider; any other value,
                            // including empty, opens RegisterActivity; if the key is missing, no
                            // screen is started.
                            if (!TextUtils.isEmpty(isNewUser) && isNewUser.equalsIgnoreCase("0")) {
                                startActivity(new Intent(mContext, NavigationSlider.class));
                            } else {
                                startActivity(new Intent(mContext, RegisterActivity.class));
                            }
                        }
                    } else {

                        // The typed code is cleared and the message shown only when the server
                        // sends a message; otherwise a failed status shows nothing.
                        if (jsonObject.has("message")) {

                            String message = jsonObject.getString("message");
                            et_otp.getText().clear();
                            showSnackbar(message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };

        task.execute();
    }
}
