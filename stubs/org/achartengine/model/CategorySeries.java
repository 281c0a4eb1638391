// Stand-in for AChartEngine 1.1.0 (org.achartengine), which Maven Central does not serve: named
// values, one per slice or bar.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {
    private final String title;
    private final List<String> categories = new ArrayList<>();
    private final List<Double> values = new ArrayList<>();

    public CategorySeries(String title) {
        this.title = title;
    }

    public void add(double value) {
        add(categories.size() + "", value);
    }

    public void add(String category, double value) {
        categories.add(category);
        values.add(value);
    }

    public int getItemCount() {
        return values.size();
    }

    public String getCategory(int index) {
        return categories.get(index);
    }

    public double getValue(int index) {
        return values.get(index);
    }

    /** The values as points at x = 1, 2, 3 ... */
    public XYSeries toXYSeries() {
        XYSeries xySeries = new XYSeries(title);
        for (int i = 0; i < values.size(); i++) {
            xySeries.add(i + 1, values.get(i));
        }
        return xySeries;
    }
}
