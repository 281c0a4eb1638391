/*
 * Handed to a MultiProcessor, which calls create for each new barcode. Every tracked barcode
 * therefore gets its own tracker and graphic, while all of them share one overlay and one
 * listener.
 */
package tracker;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

import valneria.helper.scanner.camera.GraphicOverlay;

/**
 * Makes a tracker with its own graphic for each barcode the detector finds.
 */
public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    public GraphicOverlay<BarcodeGraphic> overlay;
    public BarcodeTracker.Listener listener;

    public BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> overlay, BarcodeTracker.Listener listener) {
        this.overlay = overlay;
        this.listener = listener;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        return new BarcodeTracker(overlay, new BarcodeGraphic(overlay), listener);
    }
}
