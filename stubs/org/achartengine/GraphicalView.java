// Stand-in for AChartEngine 1.1.0 (org.achartengine), which Maven Central does not serve: the view
// that shows a chart, pans it by a sideways drag and, after a tap, tells which item was under it.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.achartengine.chart.AbstractChart;
import org.achartengine.model.SeriesSelection;

public class GraphicalView extends View {
    private final AbstractChart chart;
    private final Paint paint = new Paint();
    private final int touchSlop;
    private float downX, lastX;
    private boolean moved;
    /** Where the last tap was, in view coordinates; -1 before any. */
    private float tapX = -1, tapY = -1;

    public GraphicalView(Context context, AbstractChart chart) {
        super(context);
        this.chart = chart;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        chart.draw(canvas, 0, 0, getWidth(), getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    moved = true;
                }
                if (moved && chart.pan(event.getX() - lastX)) {
                    invalidate();
                }
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    tapX = event.getX();
                    tapY = event.getY();
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** The series and point under the last tap, or null when it hit no bar or slice. */
    public SeriesSelection getCurrentSeriesAndPoint() {
        return chart.getSeriesAndPointForScreenCoordinate(tapX, tapY);
    }

    public void repaint() {
        postInvalidate();
    }
}
