/*
 * Default theme, also chosen by ThemeManager for unknown keys and extended by DarkGreyTheme. It
 * keeps isLightTheme true and puts dark gray text and navigation on the base light backgrounds,
 * with orange buttons and accents.
 */
package app.theme;

import android.content.Context;
import android.graphics.Color;

import com.lib.valneria.R;

import valneria.utils.ShapeUtils;

public class LightTheme extends BaseTheme {
    public final int darkTextColor = Color.rgb(54, 54, 54); // #363636

    public LightTheme(Context context) {
        super(context);
        // darkTextColor is a field initializer, which runs after super() returns and before this
        // line, so its value is ready here.
        focusTextColor = darkTextColor;

        logoRes = R.drawable.img_logo_valneria_light_theme;

        homeNavigationColor = Color.rgb(249, 249, 249);

        titleTextColor = Color.DKGRAY;
        homeTopGroupColor = Color.DKGRAY;

        homeBannerRes = R.drawable.home_banner1;
        homeBottomBgColor = darkTextColor;
        // Turns off the header line that the base theme enables.
        showHeaderLine = false;

        calendarRes = R.drawable.select_calendar_light;
        todayCalendarRes = R.drawable.select_today_calendar;

        navigationColor = darkTextColor;

        buttonTintColor = Color.rgb(251, 156, 27);
        highlightColor = Color.rgb(255, 171, 44);
        accentColor = highlightColor;

        dialogTopBackground = R.drawable.cus_dlg_top_bg_light;
        dialogColor = darkTextColor;

        buttonStyleRes = R.drawable.home_add_record;
        buttonGradientBg = R.drawable.gradient_button_bg;
        // Needs accentColor already set to the orange, so this stays after that assignment.
        gradientDrawable = ShapeUtils.createRoundedDrawable(Color.TRANSPARENT,
                accentColor, 5.0F);
        gradientButtonTextColor = highlightColor;
    }
}
