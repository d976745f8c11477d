/*
 * Drives QRCodeMainActivity's scan button through the camera permission request, the start of
 * CaptureActivity for a result, and the return of the decoded text into txt_result. qrImage uses
 * zxing to encode a string into a 200x200 PNG in the cache directory and returns its file Uri.
 * That Uri is handed as data to a real CaptureActivity, whose result is then fed back to the
 * activity. A cancelled scan leaves the text view as it was.
 */
package com.galtevik.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalvarel.lordevex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics make Bitmap pixels and PNG compression real, so the saved image can actually be
 * decoded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeMainActivityTest {

    /**
     * JUnit creates a new instance for each test method, so every test gets its own activity.
     */
    private final QRCodeMainActivity activity = Robolectric.buildActivity(QRCodeMainActivity.class).setup().get();

    private TextView result() {
        return activity.findViewById(R.id.txt_result);
    }

    private Uri qrImage(String text) throws Exception {
        // The matrix is 200x200 like the bitmap, so each matrix cell maps to one pixel, with true
        // drawn as black.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = new File(activity.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void scanAsksForTheCameraStartsTheScannerAndShowsTheDecodedText() throws Exception {
        activity.findViewById(R.id.btn_qrcode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the CAMERA permission is asked for.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);

        // Granting in the shadow as well as reporting GRANTED keeps any later permission check
        // consistent with the result.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        // The scanner reads the QR image it is handed and returns its text.
        Intent handed = new Intent(scan.intent).setData(qrImage("lordevex://course/7"));
        // setup() runs the scanner's creation, in which it finishes with a result that can be read
        // from its shadow.
        ShadowActivity scanner = shadowOf(Robolectric.buildActivity(CaptureActivity.class, handed).setup().get());
        assertEquals(Activity.RESULT_OK, scanner.getResultCode());
        // receiveResult routes the result as if it answered the earlier request, matched through
        // scan.intent.
        shadowOf(activity).receiveResult(scan.intent, scanner.getResultCode(), scanner.getResultIntent());

        assertEquals("lordevex://course/7", result().getText().toString());
    }

    @Test
    public void aCancelledScanLeavesTheTextUnchanged() {
        // Permission is granted up front, so the click starts the scanner straight away with no
        // request step.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        result().setText("earlier");
        activity.findViewById(R.id.btn_qrcode).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScanConstants.REQUEST_CODE_SCAN, scan.requestCode);

        // A cancelled result with no data intent must not touch txt_result.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);

        assertEquals("earlier", result().getText().toString());
    }
}
