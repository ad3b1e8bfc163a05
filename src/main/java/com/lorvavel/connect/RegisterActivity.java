/*
 * Runs the sign-up screen. onCreate builds the form and terms links, warns when offline, and gets
 * READ_PHONE_STATE before reading a device id. The permission is requested at runtime on API 23
 * and above, and read directly below that. On submit, getRegister checks the form and fetches the
 * Firebase token, then checkUsername posts the username. Only a "200" reply leads to
 * getRegisterUser, which posts the full account, copies the returned profile into SharedPrefs and
 * opens LandingActivity. The form values live in fields, so getRegisterUser sends what the last
 * getRegister read.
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
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.utils.Constants;
import com.utils.NetworkRequest;
import com.utils.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends CommonActivity implements View.OnClickListener {
    private Context mContext;
    private EditText et_email, et_username, et_fullname, et_password;
    private Button bt_submit;
    private TextView tcTv;
    /**
     * Set by getRegister from the form, Firebase and SharedPrefs, then read by getRegisterUser
     * once the username check passes; they hold the last submitted values.
     */
    private String email, password, username, fullname, refreshedToken, mobile;
    private SharedPrefs mSharedPrefs;
    private WebView webView;
    /**
     * Starts empty so getDeviceDetails can test it for emptiness and fall back to ANDROID_ID.
     */
    private String imei = "";
    private String userId = "";
    private boolean deviceRegister = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        mContext = this;
        mSharedPrefs = new SharedPrefs(mContext);

        initUI();

        // Only a warning: setup continues, and the submit button checks the network again.
        if (!isNetworkAvailable()) {
            showSnackbar(getString(R.string.internet_alert));
        }
        // From API 23 the phone-state permission is granted at runtime, so the device id is read
        // only after onRequestPermissionsResult reports a grant; older versions grant it at
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkSelfPermissions();
        } else {
            getDeviceDetails();
        }

    }

    private void initUI() {
        et_email = (EditText) findViewById(R.id.et_email);
        et_username = (EditText) findViewById(R.id.username);
        et_fullname = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.password);
        bt_submit = (Button) findViewById(R.id.bt_submit);

        // The Terms and Policy link targets come from URLs kept in SharedPrefs under the keys
        // SB_TC and SB_POLICY.
        String htmlStr = "<p style='font-size:10px'>By clicking Sign Up, you agree to our <a href='" + mSharedPrefs.getAppUrl("SB_TC") + "'>Terms</a> and <a href='" + mSharedPrefs.getAppUrl("SB_POLICY") + "'>Policy</a>. You can opt out at any time.</p>";
        webView = (WebView) findViewById(R.id.tcWebview);
        // A null base URL loads the HTML string as is; the links are absolute URLs from
        // SharedPrefs.
        webView.loadDataWithBaseURL(null, htmlStr, "text/html", "utf-8", null);

        bt_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bt_submit) {
            // Connectivity is checked again at click time, since it can change after onCreate.
            if (!isNetworkAvailable()) {
                showSnackbar(getString(R.string.internet_alert));
            } else {
                getRegister();
            }
        }
    }

    public void showSnackbar(String message) {
        Snackbar.make(bt_submit, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Reads all four fields and checks them in order: none empty, then email format, then a
     * Firebase token. Only when all three pass does it continue to checkUsername; each failure
     * shows its own snackbar and stops.
     */
    private void getRegister() {
        username = et_username.getText().toString();
        email = et_email.getText().toString();
        fullname = et_fullname.getText().toString();
        password = et_password.getText().toString();

        // Only the empty string is rejected, so a field holding just spaces, such as "  ", passes
        // this check.
        if(!username.equals("") && !email.equals("") && !fullname.equals("") && !password.equals("")){
            if (!validateEmail(email)) {
                showSnackbar(getString(R.string.email_not_valid));
            } else {
                refreshedToken = FirebaseInstanceId.getInstance().getToken();
                // Registration stops here without a token, because getRegisterUser sends it as
                // device_token.
                if (refreshedToken == null || TextUtils.isEmpty(refreshedToken)) {
                    showSnackbar(getString(R.string.device_token_not_get));
                } else {
                    // The mobile number is not on this form; it is read from SharedPrefs under the
                    // key "mobile".
                    mobile = mSharedPrefs.getMobile("mobile");
                    checkUsername();
                }
            }

        }else{
            showSnackbar(getString(R.string.all_fields_required));
        }
    }

    /**
     * Posts {"username": ...} to the username-check endpoint. A statusCode of "200" moves on to
     * getRegisterUser. Any other code shows the server's message if one is present. A reply with
     * no statusCode does nothing, and a reply that cannot be parsed shows "Api Error".
     */
    private void checkUsername() {
        JSONObject j = new JSONObject();
        try {
            j.put("username", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new NetworkRequest(mContext, j, Constants.SERVER_HOST + Constants.CHECK_USERNAME) {
            @Override
            public String resultObserver(String result) {
                try {
                    Log.e("RESPONSE", result);

                    JSONObject rootObject = new JSONObject(result);
                    if (rootObject.has("statusCode")) {
                        // getString also turns a numeric 200 into "200", so the server may send
                        // the code as a number or a string.
                        if (rootObject.getString("statusCode").equals("200")) {
                            getRegisterUser();
                        } else {
                            if (rootObject.has("message")) {
                                String message = rootObject.getString("message");
                                showSnackbar(message);
                            }

                        }
                    }
                } catch (JSONException e) {
                    showSnackbar("Api Error");
                }

                return null;

            }
        }.execute();
    }

    /**
     * Sends mobile, email, full name, username, password, Firebase token and a fixed device_type
     * of "android" to the account-creation endpoint. The reply is handled in two stages: profile
     * data first, then the status code.
     */
    private void getRegisterUser() {
        JSONObject j = new JSONObject();
        try {

            j.put("mobile", mobile);
            j.put("email", email);
            j.put("full_name", fullname);
            j.put("username", username);
            j.put("password", password);
            j.put("device_token", refreshedToken);
            j.put("device_type", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new NetworkRequest(mContext, j, Constants.SERVER_HOST + Constants.CREATE_ACCOUNT) {
            @Override
            public String resultObserver(String result) {
                try {
                    JSONObject rootObject = new JSONObject(result);
                    // The profile fields are copied into SharedPrefs before statusCode is checked,
                    // so a non-200 reply that carries a data object still updates them.
                    if (rootObject.has("data")) {
                        JSONObject dataObject = rootObject.getJSONObject("data");
                        if (dataObject.has("phone_number")) {
                            mSharedPrefs.setMobile(dataObject.getString("phone_number"));
                        }
                        if (dataObject.has("email")) {
                            mSharedPrefs.setemail(dataObject.getString("email"));
                        }
                        if (dataObject.has("full_name")) {
                            mSharedPrefs.setfname(dataObject.getString("full_name"));
                        }
                        if (dataObject.has("auth_token")) {
                            // The account token is read from "auth_token" here, while
                            // SetPasswordActivity.storeProfile reads "api_token".
                            mSharedPrefs.setToken(dataObject.getString("auth_token"));
                        }
                        if (dataObject.has("id")) {
                            mSharedPrefs.setUserId(dataObject.getString("id"));
                        }
                        if (dataObject.has("image")) {
                            mSharedPrefs.setProfileImage(dataObject.getString("image"));
                        }
                        if (dataObject.has("status")) {
                            dataObject.getString("status");
                        }
                        if (dataObject.has("phone_verify")) {
                            dataObject.getString("phone_verify");
                        }
                    }
                    if (rootObject.has("statusCode")) {
                        if (rootObject.getString("statusCode").equals("200")) {
                            // finish removes the sign-up screen, so Back from LandingActivity does
                            // not return to it.
                            startActivity(new Intent(RegisterActivity.this, LandingActivity.class));
                            finish();
                        } else {
                            if (rootObject.has("message")) {
                                String message = rootObject.getString("message");
                                showSnackbar(message);
                            }

                        }
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed here, with no snackbar, unlike in
                    // checkUsername.
                    e.printStackTrace();
                }

                return null;
            }
        }.execute();
    }

    /**
     * Returns true when READ_PHONE_STATE is already held. Otherwise it starts a request and
     * returns false, and the outcome arrives in onRequestPermissionsResult under
     * PERMISSION_READ_PHONE_STATE.
     */
    private boolean checkSelfPermissions() {
        return checkSelfPermission(Manifest.permission.READ_PHONE_STATE,
                Constants.PERMISSION_READ_PHONE_STATE);
    }

    /**
     * Returns true if the permission is already granted. Otherwise it asks for it with the given
     * request code and returns false at once, before the user has answered.
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this,
                permission)
                != PackageManager.PERMISSION_GRANTED) {

            // Requesting the permission
            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    requestCode);
            return false;
        } else {
            return true;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only PERMISSION_READ_PHONE_STATE is handled; other request codes fall through with no
        // action.
        switch (requestCode) {
            case Constants.PERMISSION_READ_PHONE_STATE:
                // The results array is empty when the permission prompt is cancelled, so the
                // length check comes before reading index 0.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getDeviceDetails();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // A rationale is offered only while the system still allows asking.
                        // Pressing OK asks again, which can repeat the dialog on the next denial.
                        // When the user has chosen not to be asked again, this is false and
                        // nothing happens.
                        if (shouldShowRequestPermissionRationale(android.Manifest.permission.READ_PHONE_STATE)) {
                            showMessageOKCancel("You need to allow Permissions to Get App Notifications.",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                                                        Constants.PERMISSION_READ_PHONE_STATE);
                                            }
                                        }
                                    }
                            );
                            return;
                        }
                    }

                }
                break;
        }
    }

    /**
     * Pressing OK runs okListener; Cancel has no listener and just dismisses the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(RegisterActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * The lint warning is suppressed because callers reach this method either below API 23, where
     * the permission is granted at install, or after a READ_PHONE_STATE grant.
     */
    @SuppressLint("MissingPermission")
    private void getDeviceDetails() {
        TelephonyManager mTelephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (isSimSupport(mContext)) {

                imei = mTelephonyManager.getDeviceId();
            }
            // When no SIM is present, or the telephony id comes back empty, the device id falls
            // back to Settings.Secure.ANDROID_ID.
            if (imei.equalsIgnoreCase("")) {
                imei = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true for every SIM state except SIM_STATE_ABSENT, so locked or unknown SIM states
     * count as present.
     */
    public static boolean isSimSupport(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
        return !(telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT);

    }

}
