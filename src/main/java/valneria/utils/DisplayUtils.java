/*
 * Converts dp to pixels using the display density and reads the screen size from the display
 * metrics. The dialog width is built on the screen width.
 */
package valneria.utils;

import android.content.Context;

/**
 * Density conversions and screen sizes in pixels.
 */
public class DisplayUtils {

    public static int dpToPx(Context context, int dp) {
        // Rounds rather than truncates: at density 2.625, 1 dp gives 3.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Dialogs take 85% of the screen width. */
    public static int getDialogWidth(Context context) {
        // The cast truncates: a 1080 px wide screen gives 918.
        return (int) (getScreenWidth(context) * 0.85f);
    }
}
