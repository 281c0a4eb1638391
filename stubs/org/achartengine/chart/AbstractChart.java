// Stand-in for AChartEngine 1.1.0 (org.achartengine), which Maven Central does not serve: a chart
// that draws itself into a rectangle of a canvas and finds the item under a point.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;

public abstract class AbstractChart {

    public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);

    /** The series and point drawn under (x, y) at the last draw, or null. */
    public abstract SeriesSelection getSeriesAndPointForScreenCoordinate(float x, float y);

    /** Moves the visible range by a horizontal drag of dx pixels; true if anything moved. */
    public boolean pan(float dx) {
        return false;
    }

    /** Draws the legend (a colour box and a title per entry) along the bottom; returns its height. */
    protected int drawLegend(Canvas canvas, DefaultRenderer renderer, String[] titles, int x, int y,
                             int width, int height, Paint paint) {
        if (!renderer.isShowLegend() || titles.length == 0) {
            return 0;
        }
        float size = renderer.getLegendTextSize();
        int legendHeight = renderer.getLegendHeight() > 0 ? renderer.getLegendHeight() : (int) (size * 2);
        float top = y + height - legendHeight;
        float left = x + size;
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < titles.length; i++) {
            paint.setColor(renderer.getSeriesRendererAt(i % renderer.getSeriesRendererCount()).getColor());
            canvas.drawRect(left, top + size / 2, left + size, top + size * 1.5f, paint);
            paint.setColor(renderer.getLabelsColor());
            String title = titles[i] == null ? "" : titles[i];
            canvas.drawText(title, left + size * 1.5f, top + size * 1.4f, paint);
            left += size * 3 + paint.measureText(title);
        }
        return legendHeight;
    }
}
