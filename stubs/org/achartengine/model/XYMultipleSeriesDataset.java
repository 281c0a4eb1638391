// Stand-in for AChartEngine 1.1.0 (org.achartengine), which Maven Central does not serve: the
// series an XY chart draws.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
    private final List<XYSeries> series = new ArrayList<>();

    public void addSeries(XYSeries xySeries) {
        series.add(xySeries);
    }

    public int getSeriesCount() {
        return series.size();
    }

    public XYSeries getSeriesAt(int index) {
        return series.get(index);
    }
}
