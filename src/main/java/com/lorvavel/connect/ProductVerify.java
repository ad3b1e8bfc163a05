/*
 * Checks a product code with the server and shows the outcome in a custom dialog. A code can
 * arrive as the "productCode" extra of the starting Intent. Below Android 6.0 it can also come
 * from the in-app ZXing scanner through onActivityResult. From 6.0 on, the scan button opens
 * QRActivity once the camera permission is held. getVerifyProductCode posts the code and passes
 * the reply to getProductVerifyAlert, and after a verified result the dialog's icon leads to
 * NavigationSlider's home fragment, as does Back.
 */
package com.lorvavel.connect;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.scanner_old_version.ZXingScannerActivity;
import com.utils.Constants;
import com.utils.NetworkRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductVerify extends AppCompatActivity implements View.OnClickListener {
    private Context mContext;

    static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    /**
     * Request code that onActivityResult matches to pick out the scanner's result.
     */
    private static final int ZXING_QR_SCANNER_REQUEST = 1;
    /**
     * Request code shared by requestPermission, the rationale retry and
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_verification);

        mContext = ProductVerify.this;

        // A usable code in the Intent is verified right away; null, empty and the marker value are
        // skipped, which leaves only the scan button.
        Intent intent = getIntent();
        String productCode = intent.getStringExtra("productCode");


        // "notFoundLorvavelQR" marks a scan that did not yield a product code
        if (productCode != null && !productCode.equalsIgnoreCase("")) {
            if (!productCode.equalsIgnoreCase("notFoundLorvavelQR")) {
                getVerifyProductCode(productCode);
            }
        }

        Button bt_scan_code = (Button) findViewById(R.id.bt_scan_code);
        bt_scan_code.setOnClickListener(this);
    }

    public void toastMsg(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.bt_scan_code) {

            // Below Android 6.0 the camera permission comes with install, so the in-app scanner
            // starts directly. From 6.0 on, QRActivity opens when the permission is held;
            // otherwise it is requested, and onRequestPermissionsResult opens QRActivity on a
            // grant.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                scanQR();
            } else {
                if (checkPermissionValues()) {
                    startActivity(new Intent(ProductVerify.this, QRActivity.class));
                } else {
                    requestPermission();
                }
            }
        }
    }

    private boolean checkPermissionValues() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(ProductVerify.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty grantResults, which comes from a cancelled request, does nothing.
            if (grantResults.length > 0) {
                boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (cameraAccepted) {
                    startActivity(new Intent(ProductVerify.this, QRActivity.class));
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // When the system asks for a rationale, OK repeats the camera request and
                        // the answer returns here; without a rationale a denial ends silently.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                            showMessageOKCancel("You need to allow Permissions to Get App Notifications.",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                requestPermissions(new String[]{Manifest.permission.CAMERA},
                                                        PERMISSION_REQUEST_CODE);
                                            }
                                        }
                                    });
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows a green or red result dialog from the server's reply; a reply without "statusCode" or
     * "message" shows nothing, and one that is not JSON shows "Api Error".
     */
    @SuppressLint("HandlerLeak")
    private void getVerifyProductCode(String code) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetworkRequest task = new NetworkRequest(ProductVerify.this, jsonObject, Constants.SERVER_HOST + Constants.PRODUCT_VERIFY) {
            @Override
            public String resultObserver(String result) {

                try {

                    JSONObject jsonObject = new JSONObject(result);

                    if (jsonObject.has("statusCode")) {

                        // Status "200" maps to code "0" (verified, green) and any other status to
                        // "1" (not verified, red). getString turns a numeric 200 into "200", so it
                        // matches too.
                        if (jsonObject.getString("statusCode").equals("200")) {

                            if (jsonObject.has("message")) {
                                String message = jsonObject.getString("message");
                                getProductVerifyAlert("0", message);
                            }
                        } else {

                            if (jsonObject.has("message")) {
                                String message = jsonObject.getString("message");
                                getProductVerifyAlert("1", message);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    toastMsg("Api Error");
                }
                return null;
            }
        };

        task.execute();
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(ProductVerify.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * FEATURE_CAMERA refers to the rear-facing camera, which is why scanQR reports the rear camera
     * as unavailable when this is false.
     */
    public boolean isCameraAvailable() {
        PackageManager pm = getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * super.onBackPressed runs first, then NavigationSlider is started with the "activity" extra
     * set to "HomeFragment".
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(mContext, NavigationSlider.class);
        intent.putExtra("activity", "HomeFragment");
        startActivity(intent);
    }

    /**
     * Any code other than "0" (compared without case) gets the red not-verified look. The dialog
     * has no buttons: tapping the icon cancels it, and only for "0" does it go on to the home
     * fragment.
     */
    public void getProductVerifyAlert(final String code, String message) {
        final Dialog dialog = new Dialog(mContext);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature has to come before setContentView, so the title is removed before
        // the layout is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.product_verify_alert);

        ImageView iv_product_verify = (ImageView) dialog.findViewById(R.id.iv_product_verify);
        TextView tv_product_verify = (TextView) dialog.findViewById(R.id.tv_product_verify);

        if (code.equalsIgnoreCase("0")) {
            iv_product_verify.setImageResource(R.drawable.verify_icon);
            tv_product_verify.setText(message);
            tv_product_verify.setTextColor(getResources().getColor(R.color.app_green_color));
        } else {
            iv_product_verify.setImageResource(R.drawable.not_verify);
            tv_product_verify.setText(message);
            tv_product_verify.setTextColor(getResources().getColor(R.color.app_red_color));
        }

        iv_product_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.cancel();

                if (code.equalsIgnoreCase("0")) {
                    Intent intent = new Intent(mContext, NavigationSlider.class);
                    intent.putExtra("activity", "HomeFragment");
                    startActivity(intent);
                }
            }
        });

        dialog.show();
    }

    /**
     * Limits the scanner to QR codes through the SCAN_FORMATS extra; its result comes back to
     * onActivityResult under ZXING_QR_SCANNER_REQUEST.
     */
    public void scanQR() {
        if (isCameraAvailable()) {
            Intent intent = new Intent(this, ZXingScannerActivity.class);
            intent.putExtra("SCAN_FORMATS", BarcodeFormat.QR_CODE.toString());
            startActivityForResult(intent, ZXING_QR_SCANNER_REQUEST);
        } else {
            Toast.makeText(this, "Rear Facing Camera Unavailable", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (requestCode == ZXING_QR_SCANNER_REQUEST) {

            // A cancelled scan, or any result code other than RESULT_OK, is ignored without a
            // message.
            if (resultCode == RESULT_OK) {

                String productCode = intent.getStringExtra("SCAN_RESULT");

                if (productCode == null || productCode.equalsIgnoreCase("")) {
                    toastMsg("No data found on Scanning!");
                } else {
                    getVerifyProductCode(productCode);
                }
            }
        }
    }
}
