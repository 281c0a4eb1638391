package decorator;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.StyleSpan;

import androidx.core.content.ContextCompat;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import app.theme.BaseTheme;
import app.theme.ThemeManager;

/**
 * Marks today on the home calendar: bold text on the current theme's today background.
 */
public class TodayDecorator implements DayViewDecorator {

    public Drawable background;

    public TodayDecorator(Context context) {
        applyTheme(context);
    }

    /**
     * Takes the today background of the current theme; the calendar must invalidate its
     * decorators afterwards.
     */
    public void applyTheme(Context context) {
        BaseTheme theme = ThemeManager.getCurrentTheme();
        background = (theme != null && theme.todayCalendarRes != 0)
                ? ContextCompat.getDrawable(context, theme.todayCalendarRes) : null;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return CalendarDay.today().equals(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new StyleSpan(Typeface.BOLD));
        if (background != null) {
            view.setBackgroundDrawable(background);
        }
    }
}
