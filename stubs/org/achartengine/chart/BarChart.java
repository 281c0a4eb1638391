// Stand-in for AChartEngine 1.1.0 (org.achartengine), which Maven Central does not serve: bars of
// each series at their x values, with the renderer's text labels under them and value labels on
// the Y axis; the visible X range pans sideways.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BarChart extends AbstractChart {
    public enum Type {
        DEFAULT, STACKED
    }

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Type type;
    /** Bars of the last draw with their series and point index, for taps. */
    private final List<RectF> bars = new ArrayList<>();
    private final List<int[]> barIndexes = new ArrayList<>();
    private float xPixelsPerUnit;

    public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
        this.dataset = dataset;
        this.renderer = renderer;
        this.type = type;
    }

    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        if (renderer.isApplyBackgroundColor()) {
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(x, y, x + width, y + height, paint);
        }
        int seriesCount = dataset.getSeriesCount();
        String[] titles = new String[seriesCount];
        double dataMinX = Double.MAX_VALUE, dataMaxX = -Double.MAX_VALUE;
        double dataMinY = 0, dataMaxY = 0;
        for (int s = 0; s < seriesCount; s++) {
            XYSeries series = dataset.getSeriesAt(s);
            titles[s] = series.getTitle();
            for (int i = 0; i < series.getItemCount(); i++) {
                dataMinX = Math.min(dataMinX, series.getX(i));
                dataMaxX = Math.max(dataMaxX, series.getX(i));
                dataMinY = Math.min(dataMinY, series.getY(i));
                dataMaxY = Math.max(dataMaxY, series.getY(i));
            }
        }
        float labelSize = renderer.getLabelsTextSize();
        int legendHeight = drawLegend(canvas, renderer, titles, x, y, width, height, paint);
        float left = x + labelSize * 3;
        float right = x + width - labelSize;
        float top = y + labelSize;
        float bottom = y + height - legendHeight - labelSize * 2;
        if (right <= left || bottom <= top) {
            return;
        }
        double minX = Double.isNaN(renderer.getXAxisMin()) ? dataMinX - 1 : renderer.getXAxisMin();
        double maxX = Double.isNaN(renderer.getXAxisMax()) ? dataMaxX + 1 : renderer.getXAxisMax();
        // A set Y minimum never hides data here, because the lower of it and the data minimum is
        // used; the library takes the set value as is.
        double minY = Double.isNaN(renderer.getYAxisMin()) ? dataMinY : Math.min(renderer.getYAxisMin(), dataMinY);
        // The top of the Y range always follows the data here, since this renderer keeps no Y
        // maximum.
        double maxY = dataMaxY;
        if (maxX <= minX) {
            maxX = minX + 1;
        }
        if (maxY <= minY) {
            maxY = minY + 1;
        }
        xPixelsPerUnit = (float) ((right - left) / (maxX - minX));
        float yPixelsPerUnit = (float) ((bottom - top) / (maxY - minY));
        float zeroY = (float) (bottom - (0 - minY) * yPixelsPerUnit);

        if (renderer.getMarginsColor() != 0) {
            paint.setColor(renderer.getMarginsColor());
            canvas.drawRect(x, y, x + width, top, paint);
            canvas.drawRect(x, bottom, x + width, y + height, paint);
        }
        // value labels (and grid lines) on the Y axis
        paint.setTextSize(labelSize);
        int yLabels = Math.max(1, renderer.getYLabels());
        for (int i = 0; i <= yLabels; i++) {
            double value = minY + i * (maxY - minY) / yLabels;
            float py = (float) (bottom - (value - minY) * yPixelsPerUnit);
            if (renderer.isShowGrid()) {
                paint.setColor(renderer.getGridColor());
                canvas.drawLine(left, py, right, py, paint);
            }
            paint.setColor(renderer.getYLabelsColor());
            paint.setTextAlign(renderer.getYLabelsAlign());
            String text = Math.abs(value) >= 10 ? Long.toString(Math.round(value)) : String.format("%.1f", value);
            float tx = renderer.getYLabelsAlign() == Paint.Align.LEFT ? x + 2 : left - 4;
            canvas.drawText(text, tx, py + labelSize / 3, paint);
        }
        // Only text labels are drawn under the X axis, never numeric X labels, and the renderer's
        // X label count is not read.
        if (renderer.isShowAxes()) {
            paint.setColor(renderer.getAxesColor());
            canvas.drawLine(left, zeroY, right, zeroY, paint);
            canvas.drawLine(left, top, left, bottom, paint);
        }

        canvas.save();
        canvas.clipRect(left, top, right, y + height - legendHeight);
        // text labels under their x values
        paint.setColor(renderer.getXLabelsColor());
        paint.setTextAlign(Paint.Align.CENTER);
        for (Map.Entry<Double, String> label : renderer.getTextLabels().entrySet()) {
            if (label.getKey() >= minX && label.getKey() <= maxX) {
                float px = (float) (left + (label.getKey() - minX) * xPixelsPerUnit);
                canvas.drawText(label.getValue(), px, bottom + labelSize * 1.4f, paint);
            }
        }
        // the bars: side by side for several series (DEFAULT), one on the other (STACKED)
        bars.clear();
        barIndexes.clear();
        float slot = (float) (xPixelsPerUnit / (1 + renderer.getBarSpacing()));
        // Only DEFAULT and STACKED exist, and bars always stand upright whatever orientation the
        // renderer holds.
        int lanes = type == Type.STACKED ? 1 : Math.max(1, seriesCount);
        float barWidth = slot / lanes;
        for (int s = 0; s < seriesCount; s++) {
            XYSeries series = dataset.getSeriesAt(s);
            paint.setColor(renderer.getSeriesRendererAt(s % renderer.getSeriesRendererCount()).getColor());
            for (int i = 0; i < series.getItemCount(); i++) {
                float center = (float) (left + (series.getX(i) - minX) * xPixelsPerUnit);
                float barLeft = center - slot / 2 + (type == Type.STACKED ? 0 : s * barWidth);
                float valueY = (float) (bottom - (series.getY(i) - minY) * yPixelsPerUnit);
                RectF bar = new RectF(barLeft, Math.min(valueY, zeroY), barLeft + barWidth, Math.max(valueY, zeroY));
                canvas.drawRect(bar, paint);
                bars.add(bar);
                barIndexes.add(new int[]{s, i});
            }
        }
        canvas.restore();
    }

    @Override
    public SeriesSelection getSeriesAndPointForScreenCoordinate(float x, float y) {
        for (int i = bars.size() - 1; i >= 0; i--) {
            RectF bar = bars.get(i);
            if (x >= bar.left && x <= bar.right && y >= bar.top && y <= bar.bottom) {
                return new SeriesSelection(barIndexes.get(i)[0], barIndexes.get(i)[1]);
            }
        }
        return null;
    }

    @Override
    public boolean pan(float dx) {
        if (!renderer.isPanEnabled() || !renderer.isPanXEnabled() || xPixelsPerUnit <= 0
                || Double.isNaN(renderer.getXAxisMin()) || Double.isNaN(renderer.getXAxisMax())) {
            return false;
        }
        double shift = -dx / xPixelsPerUnit;
        double maxCount = 0;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            maxCount = Math.max(maxCount, dataset.getSeriesAt(s).getItemCount());
        }
        double range = renderer.getXAxisMax() - renderer.getXAxisMin();
        // keeps the bars (at x = 1 .. count) in reach: no panning past either end
        double min = Math.max(0, Math.min(renderer.getXAxisMin() + shift, maxCount + 1 - range));
        if (min == renderer.getXAxisMin()) {
            return false;
        }
        renderer.setXAxisMin(min);
        renderer.setXAxisMax(min + range);
        return true;
    }
}
