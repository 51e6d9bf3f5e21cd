/*
 * Checks that ScannerActivity, set up under Robolectric with camera permission, finishes with
 * RESULT_OK and the decoded text once a preview frame holds a QR code, and stays open with
 * RESULT_CANCELED for a blank frame. Each test builds a fresh activity, takes the camera it
 * opened, and pushes a synthetic NV21 frame through that camera's shadow preview callback.
 */
package dk.braralor.easycert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import dk.braralor.easycert.scanner.ScannerActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    private ScannerActivity scanner;
    private Camera camera;

    @Before
    public void openScanner() {
        // Granted before the activity is built, so the permission is already in place while it
        // sets up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        // The tests feed frames to this same camera, which is read from the activity's private
        // field.
        camera = ReflectionHelpers.getField(scanner, "mCamera");
    }

    /** An NV21 preview frame of the camera's preview size, white, with the text's QR code in it. */
    private byte[] frame(String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 is a full-size luma plane followed by interleaved chroma at a quarter of the size,
        // so a 640x480 preview needs 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // Chroma 128 means no colour, so the frame is plain grey-scale, white until the code is
        // drawn.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        // Only luma is written, with the 300x300 code placed 100 columns right and
                        // 50 rows down, so the preview must be at least 400 wide and 350 high.
                        frame[(y + 50) * size.width + x + 100] = 0;
                    }
                }
            }
        }
        return frame;
    }

    @Test
    public void frameWithQrCodeReturnsItsText() throws Exception {
        String url = "https://example.invalid/?q=tools%3A4711";
        shadowOf(camera).invokePreviewCallback(frame(url));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals(url, shadowOf(scanner).getResultIntent().getStringExtra("ActivityResultBarcode"));
    }

    @Test
    public void frameWithoutCodeIsIgnored() throws Exception {
        shadowOf(camera).invokePreviewCallback(frame(null));
        assertFalse(scanner.isFinishing());
        // With no setResult call, the activity keeps its default RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
    }
}
