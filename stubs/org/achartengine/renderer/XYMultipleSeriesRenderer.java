// Stand-in for AChartEngine 1.1.0 (org.achartengine), which Maven Central does not serve: the
// settings of an XY (bar) chart: visible axis ranges, labels, colours and bar spacing.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.LinkedHashMap;
import java.util.Map;

public class XYMultipleSeriesRenderer extends DefaultRenderer {
    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    private final Map<Double, String> textLabels = new LinkedHashMap<>();
    private Orientation orientation = Orientation.HORIZONTAL;
    private double xAxisMin = Double.NaN, xAxisMax = Double.NaN, yAxisMin = Double.NaN;
    private int xLabels = 5, yLabels = 5;
    private Paint.Align yLabelsAlign = Paint.Align.CENTER;
    private float chartValuesTextSize = 10;
    private float axisTitleTextSize = 12;
    private int gridColor = Color.argb(75, 200, 200, 200);
    private int marginsColor = 0;
    private int xLabelsColor = Color.LTGRAY, yLabelsColor = Color.LTGRAY;
    private double barSpacing = 0;
    private boolean panX = true, panY = true, zoomX = true, zoomY = true;

    public void addTextLabel(double x, String text) {
        textLabels.put(x, text);
    }

    public Map<Double, String> getTextLabels() {
        return textLabels;
    }

    /**
     * Orientation is stored but never read; BarChart always draws upright bars.
     */
    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setZoomEnabled(boolean x, boolean y) {
        zoomX = x;
        zoomY = y;
    }

    public void setPanEnabled(boolean x, boolean y) {
        panX = x;
        panY = y;
    }

    public boolean isPanXEnabled() {
        return panX;
    }

    /**
     * The X label count, value text size, axis title size, Y pan flag and zoom flags are stored
     * but never read by the charts here.
     */
    public void setXLabels(int count) {
        xLabels = count;
    }

    public void setYLabels(int count) {
        yLabels = count;
    }

    public int getYLabels() {
        return yLabels;
    }

    public void setXAxisMin(double min) {
        xAxisMin = min;
    }

    public double getXAxisMin() {
        return xAxisMin;
    }

    public void setXAxisMax(double max) {
        xAxisMax = max;
    }

    public double getXAxisMax() {
        return xAxisMax;
    }

    public void setYAxisMin(double min) {
        yAxisMin = min;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public void setYLabelsAlign(Paint.Align align) {
        yLabelsAlign = align;
    }

    public Paint.Align getYLabelsAlign() {
        return yLabelsAlign;
    }

    public void setChartValuesTextSize(float size) {
        chartValuesTextSize = size;
    }

    public void setAxisTitleTextSize(float size) {
        axisTitleTextSize = size;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public void setBarSpacing(double spacing) {
        barSpacing = spacing;
    }

    public double getBarSpacing() {
        return barSpacing;
    }

    public void setXLabelsColor(int color) {
        xLabelsColor = color;
    }

    public int getXLabelsColor() {
        return xLabelsColor;
    }

    /** Only scale 0 (one Y axis) is drawn. */
    public void setYLabelsColor(int scale, int color) {
        yLabelsColor = color;
    }

    public int getYLabelsColor() {
        return yLabelsColor;
    }
}
