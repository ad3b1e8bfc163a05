/*
 * Gives the app's screens shared helpers: a connectivity check, an email format check, a short
 * toast and a single loader dialog. The loader is held in a field, so showLoader and stopLoader
 * must be called on the same activity instance.
 */
package com.lorvavel.connect;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

/**
 * Base of the app's screens: the network check, e-mail check, loader dialog and toast they share.
 */
public class CommonActivity extends AppCompatActivity {

    private Dialog loader;

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, and that counts as
        // offline. A network that exists but is not yet connected is offline as well.
        return networkInfo != null && networkInfo.isConnected();
    }

    public boolean validateEmail(String email) {
        // A null or empty address fails at isEmpty before the pattern is tried.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Shows a loader that cannot be cancelled, until stopLoader.
     */
    public void showLoader(Context context) {
        // Any earlier loader is dismissed first, so a second showLoader call cannot leave a dialog
        // on screen that the field no longer references.
        stopLoader();
        loader = new Dialog(context);
        if (loader.getWindow() != null) {
            loader.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        loader.setContentView(R.layout.dialog_loader);
        loader.setCancelable(false);
        loader.show();
    }

    public void stopLoader() {
        if (loader != null && loader.isShowing()) {
            loader.dismiss();
        }
        // Clearing the field means stopLoader has no effect if it is called twice, or before any
        // showLoader.
        loader = null;
    }

    public void toastMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
