package com.lorvavel.connect;

import android.content.Intent;

import com.scanner_old_version.ZXingScannerActivity;

/**
 * The QR scanner that opens ProductVerify on the code it reads.
 */
public class QRActivity extends ZXingScannerActivity {

    @Override
    protected void onCodeScanned(String code) {
        Intent intent = new Intent(this, ProductVerify.class);
        intent.putExtra("productCode", code);
        startActivity(intent);
        // Finishing the scanner means Back from ProductVerify skips it.
        finish();
    }
}
