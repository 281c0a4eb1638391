/*
 * Keeps isLightTheme true and the base backgrounds, with a deep pink for navigation, home bottom,
 * focus text and dialogs, a cream card color, a white logo and a teal button tint. Its button,
 * dialog-top, highlight and accent values match TiffanyTheme.
 */
package app.theme;

import android.content.Context;
import android.graphics.Color;

import com.lib.valneria.R;

import valneria.utils.ShapeUtils;

public class PinkTheme extends BaseTheme
{
    public final int pinkColor = Color.rgb(191, 63, 101);

    public PinkTheme(Context context)
    {
        super(context);

        focusTextColor = pinkColor;

        cardBgColor = Color.rgb(0xFC, 0xFC, 0xF2);

        logoRes = R.drawable.img_logo_valneria_white;
        homeNavigationColor = pinkColor;

        titleTextColor = Color.WHITE;
        homeTopGroupColor = Color.DKGRAY;

        homeBannerRes = R.drawable.home_banner6;
        homeBottomBgColor = pinkColor;
        // Clears the header line that the base theme turns on.
        showHeaderLine = false;

        calendarRes = R.drawable.select_calendar_light;
        todayCalendarRes = R.drawable.select_today_calendar_magenta;

        navigationColor = pinkColor;

        buttonTintColor = Color.rgb(86, 204, 194);
        highlightColor = Color.rgb(255, 240, 170);
        dialogTopBackground = R.drawable.cus_dlg_top_bg_pink;
        dialogColor = pinkColor;
        accentColor = Color.rgb(89, 186, 155);

        buttonStyleRes = R.drawable.home_add_record_tiffiny;

        buttonGradientBg = R.drawable.gradient_button_bg_pink;
        // Needs buttonTintColor set first; gradientButtonTextColor then reuses the same teal.
        gradientDrawable = ShapeUtils.createRoundedDrawable(Color.TRANSPARENT,
                buttonTintColor, 5.0F);
        gradientButtonTextColor = buttonTintColor;
    }
}
