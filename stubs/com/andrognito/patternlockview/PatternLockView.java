// Stand-in for the pattern-lock view of com.andrognito.patternlockview (1.0), which no registry
// here serves: a working 3x3 pattern view with the calls the app makes.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid is fixed at three dots per side and drawn in two fixed colors, unlike the library,
 * which takes its dot count and its normal, correct and wrong colors from layout attributes.
 */
public class PatternLockView extends View {

    /** View modes (an int, as in the library). */
    public @interface PatternViewMode {
        int CORRECT = 0;
        int AUTO_DRAW = 1;
        int WRONG = 2;
    }

    /** One dot of the grid. */
    public static class Dot {
        private final int row;
        private final int column;

        private Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Makes a new Dot on each call with no range check, unlike the library, which hands out
         * cached dots and throws IllegalArgumentException for a row or column outside the grid.
         */
        public static Dot of(int row, int column) {
            return new Dot(row, column);
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        public int getId() {
            return row * 3 + column;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Dot && ((Dot) o).row == row && ((Dot) o).column == column;
        }

        @Override
        public int hashCode() {
            return getId();
        }
    }

    private final int dotCount = 3;
    private final List<Dot> pattern = new ArrayList<>();
    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean hapticFeedback = true;
    private int viewMode = PatternViewMode.CORRECT;

    public PatternLockView(Context context) {
        super(context);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getDotCount() {
        return dotCount;
    }

    public void setEnableHapticFeedback(boolean enable) {
        hapticFeedback = enable;
    }

    /**
     * AUTO_DRAW is only stored here and drawn like CORRECT, while the library animates the pattern
     * in that mode.
     */
    public void setViewMode(int mode) {
        viewMode = mode;
        invalidate();
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public void clearPattern() {
        pattern.clear();
        viewMode = PatternViewMode.CORRECT;
        invalidate();
        for (PatternLockViewListener l : new ArrayList<>(listeners)) {
            l.onCleared();
        }
    }

    /** The dot under (x, y), or null: each dot answers within a third of its cell. */
    private Dot dotAt(float x, float y) {
        float cw = getWidth() / (float) dotCount;
        float ch = getHeight() / (float) dotCount;
        if (cw <= 0 || ch <= 0) {
            return null;
        }
        int column = (int) (x / cw);
        int row = (int) (y / ch);
        if (row < 0 || row >= dotCount || column < 0 || column >= dotCount) {
            return null;
        }
        float dx = x - (column + 0.5f) * cw;
        float dy = y - (row + 0.5f) * ch;
        float r = Math.min(cw, ch) / 3f;
        return dx * dx + dy * dy <= r * r ? Dot.of(row, column) : null;
    }

    private void addDot(Dot dot) {
        if (dot == null || pattern.contains(dot)) {
            return;
        }
        pattern.add(dot);
        if (hapticFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        for (PatternLockViewListener l : new ArrayList<>(listeners)) {
            l.onProgress(new ArrayList<>(pattern));
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                viewMode = PatternViewMode.CORRECT;
                for (PatternLockViewListener l : new ArrayList<>(listeners)) {
                    l.onStarted();
                }
                addDot(dotAt(event.getX(), event.getY()));
                return true;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addDot(dotAt(event.getHistoricalX(i), event.getHistoricalY(i)));
                }
                addDot(dotAt(event.getX(), event.getY()));
                return true;
            case MotionEvent.ACTION_UP:
                addDot(dotAt(event.getX(), event.getY()));
                if (pattern.isEmpty()) {
                    clearPattern();
                } else {
                    for (PatternLockViewListener l : new ArrayList<>(listeners)) {
                        l.onComplete(new ArrayList<>(pattern));
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cw = getWidth() / (float) dotCount;
        float ch = getHeight() / (float) dotCount;
        float r = Math.min(cw, ch) / 8f;
        int lineColor = viewMode == PatternViewMode.WRONG ? Color.rgb(0xE5, 0x39, 0x35) : Color.rgb(0x1E, 0x88, 0xE5);
        paint.setStrokeWidth(r / 2f);
        paint.setColor(lineColor);
        for (int i = 1; i < pattern.size(); i++) {
            Dot a = pattern.get(i - 1);
            Dot b = pattern.get(i);
            canvas.drawLine((a.column + 0.5f) * cw, (a.row + 0.5f) * ch, (b.column + 0.5f) * cw, (b.row + 0.5f) * ch, paint);
        }
        for (int row = 0; row < dotCount; row++) {
            for (int column = 0; column < dotCount; column++) {
                paint.setColor(pattern.contains(Dot.of(row, column)) ? lineColor : Color.GRAY);
                canvas.drawCircle((column + 0.5f) * cw, (row + 0.5f) * ch, r, paint);
            }
        }
    }
}
