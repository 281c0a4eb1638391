/*
 * The detector calls onNewItem once for a new barcode id, onUpdate for each frame in which it is
 * seen, onMissing for frames in which it is not, and onDone when it is gone. The graphic is shown
 * only from an onUpdate until the next onMissing or onDone.
 */
package tracker;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

import valneria.helper.scanner.camera.GraphicOverlay;

/**
 * Follows one barcode across frames: tells the listener when it first shows, and keeps its
 * graphic on the overlay while it is seen.
 */
public class BarcodeTracker extends Tracker<Barcode> {

    public interface Listener {
        void onBarcodeDetected(Barcode barcode);
    }

    public GraphicOverlay<BarcodeGraphic> overlay;
    public BarcodeGraphic graphic;
    public Listener listener;

    public BarcodeTracker(GraphicOverlay<BarcodeGraphic> overlay, BarcodeGraphic graphic, Listener listener) {
        this.overlay = overlay;
        this.graphic = graphic;
        this.listener = listener;
    }

    @Override
    public void onNewItem(int id, Barcode item) {
        // The listener hears of each barcode once, here, before its box is drawn; the graphic is
        // added only in onUpdate.
        graphic.setId(id);
        if (listener != null) {
            listener.onBarcodeDetected(item);
        }
    }

    @Override
    public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {
        // With a null overlay nothing is drawn, but detections still reach the listener.
        if (overlay != null) {
            overlay.addGraphic(graphic);
        }
        graphic.updateItem(item);
    }

    @Override
    public void onMissing(Detector.Detections<Barcode> detections) {
        if (overlay != null) {
            overlay.removeGraphic(graphic);
        }
    }

    @Override
    public void onDone() {
        if (overlay != null) {
            overlay.removeGraphic(graphic);
        }
    }
}
