/*
 * Shows the camera preview on a SurfaceView, scans each preview frame with ZBar and returns the
 * text of the first code it reads as the activity result. The hint text depends on the boolean
 * "SYNC_CONTENT" extra: true gives the transfer hint, and anything else gives the family hint.
 * startCamera is called from onResume, surfaceCreated and a granted permission, and it does
 * nothing unless all three conditions hold, so whichever call comes last opens the camera.
 * stopCamera runs on pause, when the surface goes away, when opening fails and when a code is
 * read.
 */
package sandbox.art.sandbox.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

import java.io.IOException;

import app.callbacks.ThemedActivity;
import app.core.DeferredAction;
import sandbox.art.sandbox.R;

/**
 * Reads a QR code with the camera and returns its text in {@link #EXTRA_CODE}: the code of a
 * picture transfer ("SYNC_CONTENT") or of a family member.
 */
public class QRCodeScannerActivity extends ThemedActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final String EXTRA_CODE = "qr_code";
    public static final int REQUEST_CAMERA = 1;

    public final ImageScanner scanner = new ImageScanner();
    public SurfaceView preview;
    public View overlay;
    public Camera camera;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scanner);
        preview = findViewById(R.id.preview);
        overlay = findViewById(R.id.overlay);
        ((TextView) findViewById(R.id.text)).setText(getIntent().getBooleanExtra("SYNC_CONTENT", false)
                ? R.string.qr_scanner_sync_hint : R.string.qr_scanner_family_hint);
        preview.getHolder().addCallback(this);
        // The frame and the hint fade in once the camera had a moment to start.
        overlay.postDelayed(new DeferredAction(this, 3), 300L);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which Android passes when the request is interrupted, ends the
        // screen the same way a denial does.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopCamera();
    }

    /**
     * It returns early while a camera is already held, so repeated calls open only one. It also
     * waits until the surface is valid and camera permission is granted.
     */
    public final void startCamera() {
        if (camera != null || !preview.getHolder().getSurface().isValid()
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            camera = Camera.open();
            // Turns the preview a quarter turn clockwise for display; the frames passed to
            // onPreviewFrame keep the sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(preview.getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // Releases a camera that opened but failed later, so the field is null again and a
            // later startCamera can retry.
            stopCamera();
            showErrorMessage(getString(R.string.qr_scanner_camera_error));
        }
    }

    public final void stopCamera() {
        if (camera != null) {
            // The callback is cleared before release so that no frame reaches onPreviewFrame for a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Scans each preview frame; the first code read ends the screen with its text. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // "Y800" is 8-bit grey. Preview frames start with their luma plane, so ZBar reads the
        // first width × height bytes, for example 307200 bytes of a 640 × 480 frame.
        Image image = new Image(size.width, size.height, "Y800");
        image.setData(data);
        // scanImage returns the number of symbols found, and 0 leaves the frame unused.
        if (scanner.scanImage(image) == 0) {
            return;
        }
        for (Symbol symbol : scanner.getResults()) {
            // The camera stops before the result is set, so later frames cannot deliver a second
            // code.
            stopCamera();
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_CODE, symbol.getData()));
            finish();
            return;
        }
    }
}
