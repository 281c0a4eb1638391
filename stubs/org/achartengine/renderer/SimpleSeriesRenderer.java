// Stand-in for AChartEngine 1.1.0 (org.achartengine), which Maven Central does not serve: how one
// series (a bar series or a pie slice) is painted.
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {
    private int color = Color.BLUE;
    private boolean highlighted;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isHighlighted() {
        return highlighted;
    }
}
