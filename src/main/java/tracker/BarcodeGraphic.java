/*
 * Keeps the latest detection of one barcode and draws its bounding box as a green outline on the
 * overlay. The tracker feeds it through updateItem, and the overlay calls draw.
 */
package tracker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.vision.barcode.Barcode;

import valneria.helper.scanner.camera.GraphicOverlay;

/**
 * Draws the box of one tracked barcode over the camera preview.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {
    public int id;
    public Paint rectPaint;
    /**
     * The field is volatile because updateItem writes it and draw reads it, possibly on different
     * threads. draw reads it once into a local, so a single frame uses one detection.
     */
    public volatile Barcode barcode;

    public BarcodeGraphic(GraphicOverlay overlay) {
        super(overlay);
        rectPaint = new Paint();
        rectPaint.setColor(Color.GREEN);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(4.0f);
    }

    public void setId(int id) {
        this.id = id;
    }

    public Barcode getBarcode() {
        return barcode;
    }

    /** Takes the latest detection of the barcode and redraws. */
    public void updateItem(Barcode barcode) {
        this.barcode = barcode;
        postInvalidate2();
    }

    @Override
    public void draw(Canvas canvas) {
        Barcode current = barcode;
        if (current == null) {
            return;
        }
        // The box is in detector coordinates. Its horizontal edges go through translateX and its
        // vertical edges through scaleHeight before drawing.
        RectF rect = new RectF(current.getBoundingBox());
        rect.left = translateX(rect.left);
        rect.top = scaleHeight(rect.top);
        rect.right = translateX(rect.right);
        rect.bottom = scaleHeight(rect.bottom);
        canvas.drawRect(rect, rectPaint);
    }
}
