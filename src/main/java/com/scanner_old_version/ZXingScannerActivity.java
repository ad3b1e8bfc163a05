/*
 * Opens the camera in onResume and releases it in onPause. Once the surface exists, the preview is
 * attached to it, and each preview frame goes to a ZXing QR reader. The first frame that decodes
 * sets scanned and calls onCodeScanned, which subclasses override to handle the code another way.
 */
package com.scanner_old_version;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorvavel.connect.CommonActivity;
import com.lorvavel.connect.R;

import java.io.IOException;

/**
 * QR scanner: shows the camera preview and decodes its frames until one holds a QR code, then
 * hands on that code; this one returns it as "SCAN_RESULT" to the screen that started it.
 */
public class ZXingScannerActivity extends CommonActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    /**
     * Never reset, so each activity instance hands on at most one code, even after a pause and
     * resume.
     */
    private boolean scanned = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        ((SurfaceView) findViewById(R.id.sv_camera)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open opens the first back-facing camera. When the camera is busy or absent
            // the call throws, the toast is shown and the screen closes.
            camera = Camera.open();
            camera.setPreviewCallback(this);
        } catch (RuntimeException e) {
            toastMsg("Rear Facing Camera Unavailable");
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // camera is null when opening failed, so there is nothing to release.
        if (camera != null) {
            // The frame callback is cleared before release, so no frame arrives for a camera that
            // has already been released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The preview starts only if the camera was already opened in onResume; otherwise nothing
        // is attached.
        if (camera != null) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera previewCamera) {
        if (scanned) {
            return;
        }
        Camera.Size size = previewCamera.getParameters().getPreviewSize();
        // Uses the whole frame, whose leading width*height bytes are read as luminance. For a
        // 640x480 preview, that is the first 307200 bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // decode throws ReaderException when the frame holds no readable QR code, and the
            // frame is then dropped.
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            // The flag is set before the hand-off, so frames that arrive while onCodeScanned runs
            // return at once.
            scanned = true;
            onCodeScanned(result.getText());
        } catch (ReaderException e) {
            // No QR code in this frame: wait for the next one.
        }
    }

    protected void onCodeScanned(String code) {
        // Returns the text to the screen that started this one, under "SCAN_RESULT", and then
        // closes.
        setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        finish();
    }
}
