// Stand-in for AChartEngine 1.1.0 (org.achartengine), which Maven Central does not serve: the slice
// or bar found under a tap.
package org.achartengine.model;

public class SeriesSelection {
    private final int seriesIndex;
    private final int pointIndex;

    public SeriesSelection(int seriesIndex, int pointIndex) {
        this.seriesIndex = seriesIndex;
        this.pointIndex = pointIndex;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    public int getPointIndex() {
        return pointIndex;
    }
}
