/*
 * Checks the QR scanner with pictures handed in as camera results. In the first test the home
 * screen starts the scanner for a result. The scanner decodes a generated QR code, and its result
 * intent is returned to home, which toasts the decoded text. In the second test a blank picture
 * produces the NO_CODE toast and leaves the scanner open. photograph runs the scanner's take-photo
 * step. qrCode renders text into a black-and-white Bitmap with ZXing.
 */
package com.raltafen.yunhis_patient.activity.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ScannerActivityTest extends ServerTest {

    @Test
    public void scanReturnsTheCodesTextToTheHomeTab() throws Exception {
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        TextView dept = home.findViewById(R.id.dept_text_0);
        // Waits for the home tab to finish loading before tapping the scan button.
        Screen.until(() -> dept.getText().length() > 0);
        home.findViewById(R.id.scanBtn).performClick();
        // The scanner is built from the very intent home started, so it sees home's request.
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();

        ScannerActivity scanner = photograph(scan.intent, qrCode("https://www.example.org/doctor/doc1"));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // Home receives the scanner's own result intent, as if returning from it.
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("https://www.example.org/doctor/doc1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPictureWithoutACodeSaysSoAndStays() throws Exception {
        // An all-white 200×200 picture contains no code to decode.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // An empty intent stands for a scanner opened with no calling screen.
        ScannerActivity scanner = photograph(new Intent(), blank);
        assertEquals(ScannerActivity.NO_CODE, ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());
    }

    /** Opens the scanner, takes a photo with the camera and hands it this picture. */
    private ScannerActivity photograph(Intent intent, Bitmap picture) {
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, intent).setup().get();
        scanner.findViewById(R.id.takePhotoBtn).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The picture goes in the "data" extra, where a camera capture result carries its
        // thumbnail.
        shadowOf(scanner).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        return scanner;
    }

    private static Bitmap qrCode(String text) throws Exception {
        // A 240×240 module matrix in which a true cell is drawn black and a false cell white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Row-major indexing. On a width of 240, cell x=3, y=2 lands at 2×240+3 = 483.
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
    }
}
