/*
 * A ViewGroup that hosts a SurfaceView and starts a CameraSource on it only once a start has been
 * requested and the surface exists. start records the source and sets startRequested; the surface
 * callback sets surfaceReady; start, surface creation and onLayout each call startIfReady, which
 * starts the camera, sizes the optional GraphicOverlay to the preview and clears the request.
 * Start failures reach a CameraErrorListener through notifyError. stopCamera stops the source but
 * keeps it, while release frees it and drops the reference.
 */
package valneria.helper.scanner.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Preview the camera image in the screen.
 */
public class CameraSourcePreview extends ViewGroup {
    public Context context;
    public SurfaceView surfaceView;
    /**
     * Cleared only after a successful start, so later layouts do not restart the camera.
     */
    public boolean startRequested;
    /**
     * Set and cleared by the surface callback; while false, startIfReady waits for a new surface.
     */
    public boolean surfaceReady;
    public CameraSource cameraSource;
    public GraphicOverlay graphicOverlay;

    public interface CameraErrorListener {
        void onError(Exception ex);
    }
    public CameraErrorListener errorListener;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        startRequested = false;
        surfaceReady = false;

        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        this.addView(surfaceView);
    }

    public void setOnCameraErrorListener(CameraErrorListener l) {
        errorListener = l;
    }

    public final void notifyError(Exception ex) {
        if (errorListener != null)
            errorListener.onError(ex);
    }

    /**
     * A null source stops the current camera and is then stored, so nothing starts; exceptions
     * from this overload reach the caller.
     */
    public void start(CameraSource cameraSource) throws IOException, SecurityException {
        if (cameraSource == null) {
            stopCamera();
        }

        this.cameraSource = cameraSource;

        if (this.cameraSource != null) {
            startRequested = true;
            startIfReady();
        }
    }

    /**
     * The overlay is set before starting so startIfReady can size it; exceptions go to the
     * listener instead of the caller.
     */
    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException, SecurityException {
        graphicOverlay = overlay;
        try {
            start(cameraSource);
        } catch (Exception ex) {
            notifyError(ex);
        }
    }

    public void stopCamera() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    public void release() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    /**
     * Example: a 1280x720 preview gives the overlay 720x1280 in portrait and 1280x720 in
     * landscape.
     */
    public final void startIfReady() throws IOException, SecurityException {
        if (startRequested && surfaceReady) {
            cameraSource.start(surfaceView.getHolder());

            if (graphicOverlay != null) {
                com.google.android.gms.common.images.Size size = cameraSource.getPreviewSize();
                // Using min and max with the device orientation gives the overlay the screen's
                // orientation whatever the camera's orientation. Facing 0 means the overlay is never mirrored.
                int min = Math.min(size.getHeight(), size.getWidth());
                int max = Math.max(size.getHeight(), size.getWidth());
                if (isPortrait()) {
                    graphicOverlay.setPreviewSize(min, max, 0);
                } else {
                    graphicOverlay.setPreviewSize(max, min, 0);
                }
                graphicOverlay.clearGraphics();
            }
            // On an exception this is skipped and the request stays pending, so the next layout or
            // surface creation retries.
            startRequested = false;
        }
    }

    public class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            // Set before the start attempt so startIfReady sees both flags true.
            surfaceReady = true;
            try {
                tryStartCamera(CameraSourcePreview.this);
            } catch (SecurityException se) {
                reportError(CameraSourcePreview.this, se);
            } catch (IOException ioe) {
                reportError(CameraSourcePreview.this, ioe);
            } catch (RuntimeException re) {
                // Every start failure reaches the listener.
                reportError(CameraSourcePreview.this, re);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            // The camera is not stopped here; only future starts wait for a new surface.
            surfaceReady = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    public static void tryStartCamera(CameraSourcePreview preview) throws IOException, SecurityException {
        preview.startIfReady();
    }

    public static void reportError(CameraSourcePreview preview, Exception e) {
        preview.notifyError(e);
    }

    /**
     * Every child is stretched to the full view bounds whatever the preview aspect ratio, and then
     * a pending start is retried with errors sent to the listener.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The preview size and orientation are read but do not affect the layout.
        if (cameraSource != null) {
            com.google.android.gms.common.images.Size size = cameraSource.getPreviewSize();
            if (size != null) {
                size.getHeight();
                size.getWidth();
            }
        }
        isPortrait();

        int layoutWidth = right - left;
        int layoutHeight = bottom - top;
        for (int i = 0; i < getChildCount(); ++i)
            getChildAt(i).layout(0, 0, layoutWidth, layoutHeight);

        try {
            startIfReady();
        } catch (SecurityException se) {
            notifyError(se);
        } catch (IOException ioe) {
            notifyError(ioe);
        } catch (RuntimeException re) {
            notifyError(re);
        }
    }

    public final boolean isPortrait() {
        // Any orientation other than landscape, including undefined, counts as portrait.
        return (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE);
    }
}
