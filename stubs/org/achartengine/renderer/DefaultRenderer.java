// Stand-in for AChartEngine 1.1.0 (org.achartengine), which Maven Central does not serve: the
// settings every chart shares, and the series renderers in series order.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
    private final List<SimpleSeriesRenderer> renderers = new ArrayList<>();
    private float labelsTextSize = 10;
    private float legendTextSize = 12;
    private int legendHeight = 0;
    private int axesColor = Color.LTGRAY;
    private int labelsColor = Color.LTGRAY;
    private int backgroundColor = Color.BLACK;
    private boolean applyBackgroundColor;
    private boolean showAxes = true;
    private boolean showGrid;
    private boolean showLegend = true;
    private boolean panEnabled = true;
    private boolean zoomEnabled = true;
    private float scale = 1;
    private float startAngle = 0;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setLegendTextSize(float size) {
        legendTextSize = size;
    }

    public float getLegendTextSize() {
        return legendTextSize;
    }

    public void setLegendHeight(int height) {
        legendHeight = height;
    }

    public int getLegendHeight() {
        return legendHeight;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public int getAxesColor() {
        return axesColor;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public void setShowAxes(boolean show) {
        showAxes = show;
    }

    public boolean isShowAxes() {
        return showAxes;
    }

    public void setShowGrid(boolean show) {
        showGrid = show;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public void setShowLegend(boolean show) {
        showLegend = show;
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    public void setPanEnabled(boolean enabled) {
        panEnabled = enabled;
    }

    public boolean isPanEnabled() {
        return panEnabled;
    }

    /**
     * The zoom flag is stored but never read, because no chart or view here zooms. The library
     * supports pinch zoom.
     */
    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public void setStartAngle(float angle) {
        startAngle = angle;
    }

    public float getStartAngle() {
        return startAngle;
    }
}
