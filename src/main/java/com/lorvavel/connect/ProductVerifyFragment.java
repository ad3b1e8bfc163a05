/*
 * Fragment counterpart of ProductVerify: the same request and result dialog, but with messages
 * shown as snackbars on the scan button. A code passed in the "productCode" argument is verified
 * as soon as the view is created. From Android 6.0 on, the scan button opens QRActivity and
 * finishes the hosting activity once the camera permission is held. Below 6.0 the in-app ZXing
 * scanner starts, and its result arrives in onActivityResult. After a verified result, tapping the
 * dialog's icon starts NavigationSlider on its home fragment.
 */
package com.lorvavel.connect;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ProductVerifyFragment extends Fragment implements View.OnClickListener {

    /**
     * The hosting activity, taken in onCreateView; used for the request, dialogs, Intents and the
     * camera check.
     */
    private Context mContext;
    /**
     * Anchor for every snackbar, so showSnackbar works only after initUIView.
     */
    private Button bt_scan_code;

    static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    private static final int ZXING_QR_SCANNER_REQUEST = 1;
    private static final int PERMISSION_REQUEST_CODE = 100;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.product_verification, container, false);

        mContext = getActivity();

        // initUIView runs before the argument check, so a failing request can already anchor its
        // snackbar on the button.
        initUIView(view);

        if (getArguments() != null) {
            String productCode = getArguments().getString("productCode");

            // "notFoundLorvavelQR" marks a scan that did not yield a product code
            if (productCode != null && !productCode.equalsIgnoreCase("")) {
                if (!productCode.equalsIgnoreCase("notFoundLorvavelQR")) {
                    getVerifyProductCode(productCode);
                }
            }
        }

        return view;
    }


    public void showSnackbar(String msg) {
        Snackbar.make(bt_scan_code, msg, Snackbar.LENGTH_LONG).show();
    }

    @SuppressLint("HandlerLeak")
    private void getVerifyProductCode(String code) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetworkRequest task = new NetworkRequest(mContext, jsonObject, Constants.SERVER_HOST + Constants.PRODUCT_VERIFY) {
            @Override
            public String resultObserver(String result) {

                try {

                    JSONObject jsonObject = new JSONObject(result);

                    if (jsonObject.has("statusCode")) {

                        // Status "200" becomes code "0" (green, verified) and anything else "1"
                        // (red). A reply without statusCode or message shows nothing.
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
                    // Reached when the reply is not JSON or a read key is missing; the snackbar
                    // needs bt_scan_code to be set.
                    showSnackbar("Api Error");
                }
                return null;
            }
        };

        task.execute();
    }

    private void initUIView(View view) {
        bt_scan_code = (Button) view.findViewById(R.id.bt_scan_code);
        bt_scan_code.setOnClickListener(this);
    }

    public void toastMsg(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(mContext)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    public boolean isCameraAvailable() {
        PackageManager pm = mContext.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.bt_scan_code) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                scanQR();
            } else {
                if (checkPermissionValues()) {
                    // The hosting activity is finished after QRActivity starts, so it is no longer
                    // on the back stack.
                    startActivity(new Intent(mContext, QRActivity.class));
                    getActivity().finish();
                } else {
                    requestPermission();
                }
            }
        }
    }

    private boolean checkPermissionValues() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Fragment.requestPermissions sends the answer to this fragment's onRequestPermissionsResult
     * under PERMISSION_REQUEST_CODE.
     */
    private void requestPermission() {
        requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
    }

    public void getProductVerifyAlert(final String code, String message) {
        final Dialog dialog = new Dialog(mContext);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.product_verify_alert);

        ImageView iv_product_verify = (ImageView) dialog.findViewById(R.id.iv_product_verify);
        TextView tv_product_verify = (TextView) dialog.findViewById(R.id.tv_product_verify);

        // "0" means verified (green icon and text); any other code gets the red not-verified look.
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

                // Cancelling first closes the dialog; only a verified result then opens the home
                // fragment.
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
     * Fragment.startActivityForResult sends the scanner's result to this fragment's
     * onActivityResult under ZXING_QR_SCANNER_REQUEST.
     */
    public void scanQR() {
        if (isCameraAvailable()) {
            Intent intent = new Intent(mContext, ZXingScannerActivity.class);
            intent.putExtra("SCAN_FORMATS", BarcodeFormat.QR_CODE.toString());
            startActivityForResult(intent, ZXING_QR_SCANNER_REQUEST);
        } else {
            showSnackbar("Rear Facing Camera Unavailable");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty grantResults, from a cancelled request, does nothing.
            if (grantResults.length > 0) {
                boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (cameraAccepted) {
                    startActivity(new Intent(mContext, QRActivity.class));
                    getActivity().finish();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // With a rationale, OK asks again through the fragment and the answer
                        // returns here; without one, a denial ends silently.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (requestCode == ZXING_QR_SCANNER_REQUEST) {

            // Activity.RESULT_OK is written out in full because a fragment does not inherit the
            // activity constants.
            if (resultCode == Activity.RESULT_OK) {

                String productCode = intent.getStringExtra("SCAN_RESULT");

                // Null or empty scan text only shows a snackbar and sends no request.
                if (productCode == null || productCode.equalsIgnoreCase("")) {
                    showSnackbar("No data found on Scanning!");
                } else {
                    getVerifyProductCode(productCode);
                }
            }
        }
    }
}
