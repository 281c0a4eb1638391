// Stand-in for the camera (the Vision sample's CameraSource over android.hardware.Camera): there
// is no camera here. While a source is started, a code shown to it with showCode(text) becomes a
// camera frame (the code drawn as a QR image, NV21) that goes to the detector as a real frame does.
package valneria.helper.scanner.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class CameraSource {
    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    private static final List<CameraSource> STARTED = new ArrayList<>();

    private Detector<?> detector;
    private int facing = CAMERA_FACING_BACK;
    private int requestedWidth = 1024;
    private int requestedHeight = 768;
    private float requestedFps = 30.0f;
    private String focusMode;
    private String flashMode;
    private int frameId;

    private CameraSource() {
    }

    /** Shows a code to every started camera: each sends one frame holding it to its detector. */
    public static void showCode(String text) {
        List<CameraSource> sources;
        synchronized (STARTED) {
            sources = new ArrayList<>(STARTED);
        }
        for (CameraSource source : sources) {
            source.sendFrame(text);
        }
    }

    private void sendFrame(String text) {
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, StandardCharsets.UTF_8.name());
            hints.put(EncodeHintType.MARGIN, 4);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, hints);
            int scale = 3;
            int width = matrix.getWidth() * scale;
            int height = matrix.getHeight() * scale;
            byte[] nv21 = new byte[width * height * 3 / 2];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    nv21[y * width + x] = matrix.get(x / scale, y / scale) ? (byte) 16 : (byte) 235;
                }
            }
            for (int i = width * height; i < nv21.length; i++) {
                nv21[i] = (byte) 128;
            }
            Frame frame = new Frame.Builder()
                    .setImageData(ByteBuffer.wrap(nv21), width, height, ImageFormat.NV21)
                    .setId(++frameId)
                    .setTimestampMillis(System.currentTimeMillis())
                    .build();
            detector.receiveFrame(frame);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens no camera and ignores the surface holder, unlike the Vision sample, which opens the
     * camera and starts its preview here; starting only lets showCode reach this source.
     */
    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        synchronized (STARTED) {
            if (!STARTED.contains(this)) {
                STARTED.add(this);
            }
        }
        return this;
    }

    public void stop() {
        synchronized (STARTED) {
            STARTED.remove(this);
        }
    }

    public void release() {
        stop();
        detector.release();
    }

    /**
     * Returns the requested size, while the sample returns the size the camera actually chose once
     * started.
     */
    public Size getPreviewSize() {
        return new Size(requestedWidth, requestedHeight);
    }

    public static class Builder {
        private final CameraSource source = new CameraSource();

        public Builder(Context context, Detector<?> detector) {
            if (context == null || detector == null) {
                throw new IllegalArgumentException("No context or detector supplied.");
            }
            source.detector = detector;
        }

        public Builder setFacing(int facing) {
            source.facing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            // A width or height of zero or less is silently ignored here, where the sample throws
            // IllegalArgumentException.
            if (width > 0 && height > 0) {
                source.requestedWidth = width;
                source.requestedHeight = height;
            }
            return this;
        }

        public Builder setRequestedFps(float fps) {
            source.requestedFps = fps;
            return this;
        }

        public Builder setFocusMode(String mode) {
            source.focusMode = mode;
            return this;
        }

        public Builder setFlashMode(String mode) {
            source.flashMode = mode;
            return this;
        }

        public CameraSource build() {
            return source;
        }
    }
}
