/*
 * Robolectric tests of product verification and of the scanners that feed it. verdict waits for
 * the verification dialog to show a given message. Each verification test opens ProductVerify,
 * directly or through the drawer, with a product code, then checks the message, its colour and
 * where the dialog's icon leads. The scanner tests paint a QR code into one camera preview frame
 * through showQr and read what the scanner passes on, either as a started intent or as its result.
 * The last test counts the image pages the product detail pager keeps.
 */
package com.lorvavel.connect;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.adapter.SuperDuperImageAdapter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.scanner_old_version.ZXingScannerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ProductTest extends AppTestBase {

    private static Dialog verdict(String message) throws Exception {
        // The wait ends only when the latest dialog's verify text equals the message; a dialog
        // with other text keeps it waiting.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_product_verify)).getText().toString()));
        return ShadowDialog.getLatestDialog();
    }

    private static int colour(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_product_verify)).getCurrentTextColor();
    }

    /** Shows the QR code of the text to the camera of a scanner, as one preview frame (NV21). */
    private static void showQr(ZXingScannerActivity scanner, String text) throws Exception {
        // The scanner's camera is a private field, read by reflection so the frame can be sized to
        // its preview and delivered through its shadow.
        Field field = ZXingScannerActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The matrix is encoded at the preview size, so it has one entry for each luma pixel.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds a full luma plane followed by interleaved chroma at a quarter size each, 1.5
        // bytes a pixel; a 640×480 preview needs 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so the chroma half left at this value makes a grey-scale picture.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules become luma 0 and light ones 255, written row by row into the first
                // width × height bytes.
                frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void aKnownCodeIsVerifiedAndItsIconOpensHome() throws Exception {
        ProductVerify verify = open(ProductVerify.class, "productCode", "PRD-R1-0001");

        Dialog dialog = verdict("Road Helmet R1 is a genuine product");
        // A known code shows the product's name in the green colour, and the dialog's icon opens
        // Home.
        assertEquals(verify.getResources().getColor(R.color.app_green_color), colour(dialog));
        dialog.findViewById(R.id.iv_product_verify).performClick();

        assertEquals("HomeFragment", next(verify).getStringExtra("activity"));
    }

    @Test
    public void anUnknownCodeIsNotVerified() throws Exception {
        ProductVerify verify = open(ProductVerify.class, "productCode", "FAKE-1");

        Dialog dialog = verdict("This product is not genuine");
        // An unknown code gets the red colour, and its icon starts nothing.
        assertEquals(verify.getResources().getColor(R.color.app_red_color), colour(dialog));
        dialog.findViewById(R.id.iv_product_verify).performClick();
        assertNull(shadowOf(verify).getNextStartedActivity());
    }

    @Test
    public void theNotFoundMarkerSendsNothing() throws Exception {
        open(ProductVerify.class, "productCode", "notFoundLorvavelQR");
        // About half a second of looper runs, after which no dialog may have appeared for this
        // code.
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theDrawerChecksTheCodeItIsGiven() throws Exception {
        // The drawer's ProductVerify extra with a product code leads to the same check and dialog.
        open(NavigationSlider.class, "activity", "ProductVerify", "productCode", "PRD-K3-0003");

        verdict("Kids Helmet K3 is a genuine product");
    }

    @Test
    public void aScannedQrCodeOfAProductEndsVerified() throws Exception {
        // The camera permission is granted first so that the scan button starts QRActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ProductVerify verify = open(ProductVerify.class);
        click(verify, R.id.bt_scan_code);
        Intent scan = next(verify);
        assertEquals(QRActivity.class.getName(), scan.getComponent().getClassName());

        QRActivity scanner = Robolectric.buildActivity(QRActivity.class, scan).setup().get();
        // QRActivity is passed where a ZXingScannerActivity is expected, so showQr reads the same
        // camera field.
        showQr(scanner, "PRD-C2-0002");
        // The decoded text travels on as the productCode extra; building ProductVerify from that
        // intent completes the check.
        Intent checked = next(scanner);

        assertEquals("PRD-C2-0002", checked.getStringExtra("productCode"));
        Robolectric.buildActivity(ProductVerify.class, checked).setup();
        verdict("City Helmet C2 is a genuine product");
    }

    @Test
    public void theOlderScannerReturnsTheCode() throws Exception {
        ZXingScannerActivity scanner = Robolectric.buildActivity(ZXingScannerActivity.class).setup().get();

        showQr(scanner, "PRD-R1-0001");

        // The older scanner reports RESULT_OK with the decoded text under SCAN_RESULT.
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("PRD-R1-0001", shadowOf(scanner).getResultIntent().getStringExtra("SCAN_RESULT"));
    }

    @Test
    public void scanningWithoutTheCameraPermissionAsksForIt() {
        ProductVerify verify = open(ProductVerify.class);

        // Without a granted camera permission, the scan button requests exactly that one
        // permission.
        click(verify, R.id.bt_scan_code);

        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(verify).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void productDetailPagesShowOneImageEachUpToTheLast() {
        ProductDetail detail = Robolectric.buildActivity(ProductDetail.class).setup().get();
        ViewPager pager = new ViewPager(detail);
        // A bare ViewPager replaces the screen's layout, so only the image adapter is under test.
        detail.setContentView(pager);
        ArrayList<String> urls = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            urls.add("https://img.example/" + i + ".png");
        }

        pager.setAdapter(new SuperDuperImageAdapter(detail, urls));
        for (int page = 0; page < urls.size(); page++) {
            pager.setCurrentItem(page, false);
            shadowOf(getMainLooper()).idle();
            // The pager keeps the page shown and one on each side of it.
            assertEquals(Math.min(page + 1, urls.size() - 1) - Math.max(page - 1, 0) + 1, pager.getChildCount());
            for (int child = 0; child < pager.getChildCount(); child++) {
                // Every page is an ImageView scaled with FIT_XY.
                assertEquals(ImageView.ScaleType.FIT_XY, ((ImageView) pager.getChildAt(child)).getScaleType());
            }
        }
    }
}
