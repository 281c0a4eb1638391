// Stand-in for AChartEngine 1.1.0 (org.achartengine), which Maven Central does not serve: makes
// the view of a bar chart.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
                                                XYMultipleSeriesRenderer renderer, BarChart.Type type) {
        if (dataset.getSeriesCount() != renderer.getSeriesRendererCount()) {
            throw new IllegalArgumentException("Dataset and renderer should have the same number of series");
        }
        return new GraphicalView(context, new BarChart(dataset, renderer, type));
    }
}
