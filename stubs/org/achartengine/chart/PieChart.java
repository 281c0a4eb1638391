// Stand-in for AChartEngine 1.1.0 (org.achartengine), which Maven Central does not serve: one slice
// per value, in proportion to the sum, from the start angle clockwise; a highlighted slice is drawn
// pulled out, and each slice gets its category as a label outside the pie.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class PieChart extends AbstractChart {
    private final CategorySeries series;
    private final DefaultRenderer renderer;
    /** Centre, radius and slice start angles of the last draw, for taps. */
    private float centerX, centerY, radius;
    private float[] startAngles = new float[0];
    private float[] sweepAngles = new float[0];

    public PieChart(CategorySeries series, DefaultRenderer renderer) {
        this.series = series;
        this.renderer = renderer;
    }

    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        if (renderer.isApplyBackgroundColor()) {
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(x, y, x + width, y + height, paint);
        }
        int count = series.getItemCount();
        String[] titles = new String[count];
        double total = 0;
        for (int i = 0; i < count; i++) {
            titles[i] = series.getCategory(i);
            total += series.getValue(i);
        }
        int legendHeight = drawLegend(canvas, renderer, titles, x, y, width, height, paint);
        height -= legendHeight;
        centerX = x + width / 2f;
        centerY = y + height / 2f;
        radius = Math.min(width, height) * 0.35f * renderer.getScale();
        startAngles = new float[count];
        sweepAngles = new float[count];
        if (total <= 0 || radius <= 0) {
            return;
        }
        float labelSize = renderer.getLabelsTextSize();
        paint.setTextSize(labelSize);
        float angle = renderer.getStartAngle();
        // Labels are always drawn outside the slices; this renderer has no switch to hide them.
        for (int i = 0; i < count; i++) {
            float sweep = (float) (series.getValue(i) / total * 360);
            startAngles[i] = angle;
            sweepAngles[i] = sweep;
            SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(i % renderer.getSeriesRendererCount());
            double middle = Math.toRadians(angle + sweep / 2);
            float cx = centerX, cy = centerY;
            if (seriesRenderer.isHighlighted()) {
                cx += (float) (radius * 0.1f * Math.cos(middle));
                cy += (float) (radius * 0.1f * Math.sin(middle));
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(seriesRenderer.getColor());
            canvas.drawArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), angle, sweep, true, paint);

            // the label outside the slice, joined to it by a short line
            float edgeX = (float) (cx + radius * Math.cos(middle)), edgeY = (float) (cy + radius * Math.sin(middle));
            float textX = (float) (cx + radius * 1.2f * Math.cos(middle)), textY = (float) (cy + radius * 1.2f * Math.sin(middle));
            paint.setColor(renderer.getLabelsColor());
            canvas.drawLine(edgeX, edgeY, textX, textY, paint);
            paint.setTextAlign(Math.cos(middle) >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
            canvas.drawText(titles[i] == null ? "" : titles[i], textX, textY + labelSize / 3, paint);
            angle += sweep;
        }
    }

    @Override
    public SeriesSelection getSeriesAndPointForScreenCoordinate(float x, float y) {
        double dx = x - centerX, dy = y - centerY;
        if (radius <= 0 || Math.hypot(dx, dy) > radius * 1.1f) {
            return null;
        }
        double angle = Math.toDegrees(Math.atan2(dy, dx));
        for (int i = 0; i < startAngles.length; i++) {
            double from = ((angle - startAngles[i]) % 360 + 360) % 360;
            if (sweepAngles[i] > 0 && from <= sweepAngles[i]) {
                return new SeriesSelection(0, i);
            }
        }
        return null;
    }
}
