/*
 * Keeps isLightTheme true and the base backgrounds, adding an ocean blue for navigation, home
 * bottom, focus text and dialog, a pale cyan card color and a lime button tint. Its accent and
 * highlight values and its skyblue dialog top match GreenTheme.
 */
package app.theme;

import android.content.Context;
import android.graphics.Color;

import com.lib.valneria.R;

import valneria.utils.ShapeUtils;

public class OceanBlueTheme extends BaseTheme
{
    public final int oceanBlueColor = Color.rgb(16, 152, 191);

    public OceanBlueTheme(Context context)
    {
        super(context);

        focusTextColor = oceanBlueColor;
        cardBgColor = Color.rgb(0xD4, 0xF5, 0xF6);

        logoRes = R.drawable.img_logo_valneria_dark_theme;
        homeNavigationColor = oceanBlueColor;

        titleTextColor = Color.WHITE;
        homeTopGroupColor = Color.DKGRAY;

        homeBannerRes = R.drawable.home_banner7;
        homeBottomBgColor = oceanBlueColor;
        showHeaderLine = false;

        calendarRes = R.drawable.select_calendar_light;
        todayCalendarRes = R.drawable.select_today_calendar_oceanblue;

        navigationColor = oceanBlueColor;

        buttonTintColor = Color.rgb(185, 212, 51);
        highlightColor = Color.rgb(213, 239, 38);
        dialogTopBackground = R.drawable.cus_dlg_top_bg_skyblue;
        // Takes the ocean blue through homeBottomBgColor, so this must follow that assignment.
        dialogColor = homeBottomBgColor;
        accentColor = Color.rgb(72, 181, 61);

        buttonStyleRes = R.drawable.home_add_record_oceanblue;

        buttonGradientBg = R.drawable.gradient_button_bg_oceanblue;
        // Uses buttonTintColor, so the tint assignment must come first; the gradient buttons' text
        // below reuses the same color.
        gradientDrawable = ShapeUtils.createRoundedDrawable(Color.TRANSPARENT,
                buttonTintColor, 5.0F);
        gradientButtonTextColor = buttonTintColor;
    }
}
