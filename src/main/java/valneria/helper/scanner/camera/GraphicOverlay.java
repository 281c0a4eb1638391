package valneria.helper.scanner.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * A view which renders a series of custom graphics to be overlaid on top of an associated preview
 * (i.e., the camera preview).  The creator can add graphics objects, update the objects, and remove
 * them, triggering the appropriate drawing and invalidation within the view.
 *
 * <p>Supports scaling and mirroring of the graphics relative the camera's preview properties.  The
 * idea is that detection items are expressed in terms of a preview size, but need to be scaled up
 * to the full view size, and also mirrored horizontally when the facing is set to 1.
 *
 * <p>Associated {@link Graphic} items should use the following methods to convert to view
 * coordinates for the graphics that are drawn:
 *
 * <ol>
 * <li>{@link Graphic#scaleByWidth(float)} and {@link Graphic#scaleByHeight(float)} adjust the size of the
 * supplied value from the preview scale to the view scale.
 * <li>{@link Graphic#translateX(float)} and {@link Graphic#scaleHeight(float)} adjust the
 * coordinate from the preview's coordinate system to the view coordinate system.
 * </ol>
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {
    /**
     * Guards graphics, the preview size, facing and the scale factors computed in onDraw.
     */
    public final Object lock = new Object();
    public int previewWidth;
    public float widthScale = 1.0f;
    public int previewHeight;
    public float heightScale = 1.0f;
    /**
     * A value of 1 mirrors x coordinates, and any other value leaves them as they are.
     */
    public int facing = 0;
    /**
     * A set keeps one copy of a graphic added twice. The drawing order is not defined.
     */
    public Set<T> graphics = new HashSet<>();

    /**
     * Base class for a custom graphics object to be rendered within the graphic overlay.  Subclass
     * this and implement the {@link Graphic#draw(Canvas)} method to define the
     * graphics element.  Add instances to the overlay using {@link GraphicOverlay#addGraphic(Graphic)}.
     */
    public static abstract class Graphic {
        public GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        /**
         * Draw the graphic on the supplied canvas.  Drawing should use the following methods to
         * convert to view coordinates for the graphics that are drawn:
         * <ol>
         * <li>{@link Graphic#scaleByWidth(float)} and {@link Graphic#scaleByHeight(float)} adjust the size of
         * the supplied value from the preview scale to the view scale.
         * <li>{@link Graphic#translateX(float)} and {@link Graphic#scaleHeight(float)} adjust the
         * coordinate from the preview's coordinate system to the view coordinate system.
         * </ol>
         *
         * @param canvas drawing canvas
         */
        public abstract void draw(Canvas canvas);

        public float scaleByWidth(float horizontal) {
            return horizontal * overlay.widthScale;
        }

        public float scaleByHeight(float vertical) {
            return vertical * overlay.heightScale;
        }

        /**
         * Mirrors when facing is 1. For example, with view width 1080, scale 2 and x 100, the
         * result is 1080 - 200 = 880.
         */
        public float translateX(float horizontal) {
            if (overlay.facing == 1)
                return overlay.getWidth() - scaleByWidth(horizontal);
            else
                return scaleByWidth(horizontal);
        }

        /**
         * There is no vertical flip, so this equals scaleByHeight.
         */
        public float scaleHeight(float vertical) {
            return scaleByHeight(vertical);
        }

        /**
         * Requests a redraw and can be called from any thread.
         */
        public void postInvalidate2() {
            overlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Removes all graphics from the overlay.
     */
    public void clearGraphics() {
        synchronized (lock) {
            graphics.clear();
        }
        // Invalidation happens outside the lock, so these methods work from background threads
        // without blocking the draw.
        postInvalidate();
    }

    /**
     * Adds a graphic to the overlay.
     */
    public void addGraphic(T graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    /**
     * Removes a graphic from the overlay.
     */
    public void removeGraphic(T graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    /**
     * Returns a list of all the graphics within the overlay.
     */
    public List<T> getGraphics() {
        synchronized (lock) {
            // Returns a copy, so callers can iterate it without the lock while graphics change.
            return new Vector<T>(graphics);
        }
    }

    /**
     * Returns the horizontal scale factor.
     */
    public float getWidthScaleFactor() {
        // Scales are recomputed only in onDraw, so they stay at 1.0, or at old values, until the
        // first draw after setPreviewSize.
        return widthScale;
    }

    /**
     * Returns the vertical scale factor.
     */
    public float getHeightScaleFactor() {
        return heightScale;
    }

    /**
     * Sets the camera attributes for size and facing direction, which informs how to transform image
     * coordinates later.
     */
    public void setPreviewSize(int width, int height, int facing) {
        synchronized (lock) {
            this.previewWidth = width;
            this.previewHeight = height;
            this.facing = facing;
        }
        postInvalidate();
    }

    /**
     * Draws the overlay with its associated graphic objects.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        synchronized (lock) {
            // A zero preview size skips this step to avoid infinite scales, and the previous
            // scales are kept. For example, a 1080x1920 canvas over a 480x640 preview gives 2.25
            // and 3.0.
            if ((previewWidth != 0) && (previewHeight != 0)) {
                widthScale = canvas.getWidth() / (float) previewWidth;
                heightScale = canvas.getHeight() / (float) previewHeight;
            }

            // Drawing holds the lock, so add and remove calls from other threads wait until the
            // frame is drawn.
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
