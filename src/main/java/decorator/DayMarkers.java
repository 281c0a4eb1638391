package decorator;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.HashMap;
import java.util.Locale;

/**
 * Draws the day markers of the home calendar: for each "yyyy/MM/dd" key the value holds bit 1
 * (an expense that day) and bit 2 (an income). A dot under the day number shows each bit.
 */
public class DayMarkers {

    public static final int EXPENSE_COLOR = Color.rgb(235, 48, 48);
    public static final int INCOME_COLOR = Color.rgb(80, 103, 216);

    public HashMap<String, Integer> stateDatas = new HashMap<>();
    public MaterialCalendarView widget;
    // One decorator per marker value, because a decorator draws the same way on every day it takes.
    public final MarkerDecorator[] decorators = {
            new MarkerDecorator(1), new MarkerDecorator(2), new MarkerDecorator(3)
    };

    /**
     * Shows the given markers on the calendar (the first call adds the decorators to it).
     */
    public void setStateDatas(MaterialCalendarView widget, HashMap<String, Integer> stateDatas) {
        this.stateDatas = stateDatas != null ? stateDatas : new HashMap<String, Integer>();
        if (this.widget != widget) {
            this.widget = widget;
            widget.addDecorators(decorators);
        }
        widget.invalidateDecorators();
    }

    public static String toKey(CalendarDay day) {
        return String.format(Locale.US, "%04d/%02d/%02d", day.getYear(), day.getMonth() + 1, day.getDay());
    }

    public class MarkerDecorator implements DayViewDecorator {
        public final int marker;

        public MarkerDecorator(int marker) {
            this.marker = marker;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            Integer value = stateDatas.get(toKey(day));
            return value != null && (value & 3) == marker;
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new MarkerSpan(marker));
        }
    }

    public static class MarkerSpan implements LineBackgroundSpan {
        public final int marker;

        public MarkerSpan(int marker) {
            this.marker = marker;
        }

        @Override
        public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline,
                                   int bottom, CharSequence text, int start, int end, int lineNumber) {
            float radius = Math.max(2f, (bottom - top) / 10f);
            float y = bottom + radius * 2;
            float center = (left + right) / 2f;
            int oldColor = paint.getColor();
            if (marker == 3) {
                drawDot(canvas, paint, center - radius * 1.5f, y, radius, EXPENSE_COLOR);
                drawDot(canvas, paint, center + radius * 1.5f, y, radius, INCOME_COLOR);
            } else {
                drawDot(canvas, paint, center, y, radius, marker == 1 ? EXPENSE_COLOR : INCOME_COLOR);
            }
            paint.setColor(oldColor);
        }

        public static void drawDot(Canvas canvas, Paint paint, float x, float y, float radius, int color) {
            paint.setColor(color);
            canvas.drawCircle(x, y, radius, paint);
        }
    }
}
