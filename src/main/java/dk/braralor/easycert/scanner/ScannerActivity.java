/*
 * Shows the back camera's preview on a full-screen SurfaceView and hands its frames to ZXing until
 * one holds a QR code. The camera is opened in onResume, once the CAMERA permission is granted,
 * and released in onPause. The preview can only start when both the camera is open and the surface
 * exists. These two events can come in either order, so startCamera and surfaceCreated each check
 * the other's state through mCamera and mSurfaceReady, and whichever comes second calls
 * startPreview. Every preview frame reaches onPreviewFrame, and the first frame that decodes sets
 * the result and finishes the activity.
 */
package dk.braralor.easycert.scanner;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import dk.braralor.easycert.BaseActivity;

import java.io.IOException;

/**
 * Shows the camera's preview and decodes QR codes from its frames. The first decoded text is
 * returned with RESULT_OK under "ActivityResultBarcode"; Back cancels.
 */
public class ScannerActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Lets onRequestPermissionsResult tell the answer to this activity's camera request apart from
     * others.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;

    private SurfaceView mPreview;
    private Camera mCamera;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed, so startCamera knows whether it can
     * attach the preview now or must leave that to surfaceCreated.
     */
    private boolean mSurfaceReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPreview = new SurfaceView(this);
        // Registering before the view is shown makes sure surfaceCreated and surfaceDestroyed
        // reach this activity for the whole life of the surface.
        mPreview.getHolder().addCallback(this);
        setContentView(mPreview);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This is checked on every resume, because onPause gave the camera up. After a denial,
        // onRequestPermissionsResult finishes the activity. After a grant it does nothing, and the
        // camera starts in the onResume that follows once the permission screen closes.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    protected void onPause() {
        if (mCamera != null) {
            // The callback is cleared before stopping, so no frame reaches onPreviewFrame for a
            // camera being released. Setting the field to null lets startCamera open it again on
            // the next resume.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Without the camera there is nothing to scan: the scan counts as cancelled.
        if (requestCode == REQUEST_CAMERA_PERMISSION
                && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            finish();
        }
    }

    private void startCamera() {
        // A camera already held is kept, so it is never opened twice.
        if (mCamera != null) {
            return;
        }
        // With no argument, Camera.open opens the first back-facing camera and returns null when
        // there is none.
        mCamera = Camera.open();
        if (mCamera == null) {
            // The device has no back-facing camera.
            finish();
            return;
        }
        // The app is held in portrait, the camera's frames are landscape.
        mCamera.setDisplayOrientation(90);
        mCamera.setPreviewCallback(this);
        // If the surface is not created yet, surfaceCreated starts the preview later instead.
        if (mSurfaceReady) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            // setPreviewDisplay needs an existing surface, which is why this is only reached once
            // both the camera and the surface are ready.
            mCamera.setPreviewDisplay(mPreview.getHolder());
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e("EasyCert", "Camera preview could not start", e);
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        mSurfaceReady = true;
        // The camera may still be unopened, for example while permission is pending, and then
        // startCamera starts the preview.
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        mSurfaceReady = false;
    }

    /**
     * Preview frames come in the camera's default NV21 format, whose first width * height bytes
     * are the luminance that ZXing reads.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read on every frame, so the luminance source always matches the frame's
        // actual dimensions.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop covers the whole frame: it starts at left 0, top 0 and uses the full width and
        // height, without mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // decode throws a ReaderException subclass when it finds no readable code, so only a
            // successful frame gets past this line.
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            Intent intent = new Intent();
            intent.putExtra("ActivityResultBarcode", result.getText());
            setResult(RESULT_OK, intent);
            finish();
        } catch (ReaderException e) {
            // No code in this frame: wait for the next one.
        }
    }
}
