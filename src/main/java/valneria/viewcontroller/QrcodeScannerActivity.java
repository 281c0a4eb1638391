/*
 * Scans a QR code with the camera and returns its text to the calling activity. If Google Play is
 * available per PrefUtils, onCreate wires the preview and overlay and calls setupCamera. Otherwise
 * it calls setupFallbackMode when fallback is enabled, or finishes at once. setupCamera builds a
 * QR-only detector whose multi-processor makes a tracker per barcode; trackers report through
 * onBarcodeDetected, which hands the raw value to handleBarcodeValue. The camera source is built
 * only after the first layout pass, then stopped in onPause, restarted in onResume and released in
 * onDestroy.
 */
package valneria.viewcontroller;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.lib.valneria.R;

import valneria.helper.scanner.camera.CameraSource;
import valneria.helper.scanner.camera.CameraSourcePreview;
import valneria.helper.scanner.camera.GraphicOverlay;
import valneria.utils.PrefUtils;

import analytics.Analytics;

import tracker.BarcodeGraphic;
import tracker.BarcodeTracker;
import tracker.BarcodeTrackerFactory;

import java.io.IOException;

public final class QrcodeScannerActivity extends AppCompatActivity implements
        BarcodeTracker.Listener {

    /**
     * Null until the anchor view's first global layout, and set back to null if starting the
     * preview throws IOException; onResume skips restarting while it is null.
     */
    public CameraSource cameraSource;
    public CameraSourcePreview preview;
    public GraphicOverlay<BarcodeGraphic> graphicOverlay;

    public GestureDetector gestureDetector;

    /**
     * Guards handleBarcodeValue so a result is set and finish is called at most once, even when
     * the tracker reports several detections.
     */
    public boolean barcodeHandled = false;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_qrcode_scanner);
        Analytics.logScreen(this, "掃描發票頁面");

        View topView = findViewById(R.id.topLayout);
        barcodeHandled = false;

        // preview and graphicOverlay are assigned only in this branch and stay null otherwise,
        // which is why the lifecycle methods check preview for null.
        if (PrefUtils.isGooglePlayAvailable(this)) {
            preview = (CameraSourcePreview) findViewById(R.id.preview);
            preview.setOnCameraErrorListener(ex -> {
                Log.e("QrcodeScannerActivity", "Unable to start camera source.", ex);
                Toast.makeText(QrcodeScannerActivity.this, R.string.error_scan_engine_fail, Toast.LENGTH_LONG).show();
            });
            graphicOverlay = (GraphicOverlay<BarcodeGraphic>) findViewById(R.id.graphicOverlay);
            setupCamera(topView);
        }
        else if (PrefUtils.isFallbackEnabled(this)) {
            setupFallbackMode(icicle);
        }
        else {
            // 兩個都沒開
            finish();
        }

        // Created in every branch, including the one that called finish, because onTouchEvent uses
        // it without a null check.
        gestureDetector = new GestureDetector(this, new TapListener());
    }

    /**
     * Builds the detector immediately but defers the camera source until anchor is laid out,
     * because the requested preview size is anchor's measured width and height, which are zero
     * before layout.
     */
    @SuppressLint("InlinedApi")
    public final void setupCamera(final View anchor) {
        Context context = getApplicationContext();

        // A barcode detector is created to track barcodes.  An associated multi-processor instance
        // is set to receive the barcode detection results, track the barcodes, and maintain
        // graphics for each barcode on screen.  The factory is used by the multi-processor to
        // create a separate tracker instance for each barcode.
        BarcodeDetector detector = new BarcodeDetector.Builder(context)
                .setBarcodeFormats(Barcode.QR_CODE).build();

        BarcodeTrackerFactory factory = new BarcodeTrackerFactory(graphicOverlay, this);
        MultiProcessor<Barcode> multiProcessor = new MultiProcessor.Builder<>(factory).build();

        detector.setProcessor(multiProcessor);

        // Registering a null receiver only reads the sticky ACTION_DEVICE_STORAGE_LOW broadcast,
        // so a non-null result means storage is currently low and a second, more specific toast
        // and event follow. The camera is still set up afterwards.
        if (!detector.isOperational()) {
            IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            boolean hasLowStorage = registerReceiver(null, lowStorageFilter) != null;

            Toast.makeText(QrcodeScannerActivity.this, R.string.error_scan_engine_fail, Toast.LENGTH_LONG).show();
            Analytics.logEvent(this, "記一筆-掃描發票-載入Google Vision失敗");
            if (hasLowStorage) {
                Analytics.logEvent(this, "記一筆-掃描發票-載入Google Vision失敗-儲存空間過少");
                Toast.makeText(QrcodeScannerActivity.this, R.string.low_storage_error, Toast.LENGTH_LONG).show();
            }
        }

        anchor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call so the camera source is built
                // once; below JELLY_BEAN only the older removeGlobalOnLayoutListener name exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    anchor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                CameraSource.Builder builder = new CameraSource.Builder(QrcodeScannerActivity.this, detector)
                        .setFacing(0)
                        .setRequestedPreviewSize(anchor.getMeasuredWidth(), anchor.getMeasuredHeight())
                        .setRequestedFps(30.0F)
                        .setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                cameraSource = builder.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF).build();

                startCameraPreviewSafely();
            }
        });
    }

    /**
     * When Play services report an error code, their error dialog is shown, but starting the
     * preview is still attempted. An IOException from start releases the camera source and nulls
     * it, so later onResume calls skip it.
     */
    public final void startCameraPreviewSafely() throws SecurityException {
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, 9001);
            dlg.show();
        }

        if (cameraSource != null) {
            try {
                preview.start(cameraSource, graphicOverlay);
            } catch (IOException e) {
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    public final boolean handleTap(float rawX, float rawY) {
        return false;
    }

    public final void setupFallbackMode(Bundle bundle) {
    }

    public void handleBarcodeValue(String value) {
        // Values shorter than three characters, or whose first three characters contain "**", are
        // ignored. For example, "**abc" is dropped, while "A1*B" passes because "A1*" holds only
        // one asterisk.
        if (value.length() < 3 || value.substring(0, 3).contains("**")) {
            return;
        }

        // finish only schedules the close, so detections can still arrive afterwards; the flag
        // turns them into no-ops.
        if (!barcodeHandled) {
            Intent data = new Intent();
            data.putExtra("content", value);
            setResult(RESULT_OK, data);
            finish();
            barcodeHandled = true;
        }
    }

    public class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A tap counts as consumed only if handleTap claims it; otherwise the default listener
            // decides.
            return handleTap(e.getRawX(), e.getRawY()) || super.onSingleTapConfirmed(e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Every touch goes to the gesture detector first so single taps reach TapListener; the
        // activity's own handling is used when the detector does not consume the event.
        boolean handled = gestureDetector.onTouchEvent(e);
        return handled || super.onTouchEvent(e);
    }

    @Override
    public void onBarcodeDetected(Barcode barcode) {
        String format = "format : " + barcode.format;
        String barCodeValue = barcode.rawValue;
        handleBarcodeValue(barCodeValue);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause stopped the camera; a camera built earlier starts again.
        if (preview != null && cameraSource != null) startCameraPreviewSafely();
    }

    @Override
    public void onPause() {
        super.onPause();
        // preview is null when Google Play was unavailable, so only a wired preview is stopped
        // here and released in onDestroy.
        if (preview != null) {
            preview.stopCamera();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (preview != null) {
            preview.release();
        }
    }
}
