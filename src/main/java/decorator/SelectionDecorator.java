package decorator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.content.ContextCompat;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Date;

import app.theme.BaseTheme;
import app.theme.ThemeManager;

/**
 * Gives the home calendar the current theme's selection drawable, which the calendar draws
 * behind the selected day.
 */
public class SelectionDecorator implements DayViewDecorator {

    public Drawable selection;
    public CalendarDay selectedDay = CalendarDay.today();

    public SelectionDecorator(Context context) {
        applyTheme(context);
    }

    public void applyTheme(Context context) {
        BaseTheme theme = ThemeManager.getCurrentTheme();
        Drawable drawable = (theme != null && theme.calendarRes != 0)
                ? ContextCompat.getDrawable(context, theme.calendarRes) : null;
        if (drawable == null) {
            selection = null;
            return;
        }
        // The calendar uses the drawable as each day's background: it must show only when the
        // day is checked (selected).
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_checked}, drawable);
        states.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        selection = states;
    }

    /**
     * The day the page shows as selected, e.g. today after a return to today.
     */
    public void setSelectedDate(Date date) {
        selectedDay = CalendarDay.from(date);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // The selection drawable only shows on the day the calendar has selected, so every day
        // carries it and the calendar's own selection moves it.
        return true;
    }

    @Override
    public void decorate(DayViewFacade view) {
        if (selection != null) {
            view.setSelectionDrawable(selection);
        }
    }
}
