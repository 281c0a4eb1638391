/*
 * Keeps isLightTheme true and the base palette, adding a rose pink for navigation, home bottom,
 * focus text and dialogs, with teal buttons and accents. It shares PinkTheme's button and gradient
 * resources.
 */
package app.theme;

import android.content.Context;
import android.graphics.Color;

import com.lib.valneria.R;

import valneria.utils.ShapeUtils;

public class TiffanyTheme extends BaseTheme
{
    public final int rosePinkColor = Color.rgb(252, 107, 153);

    public TiffanyTheme(Context context)
    {
        super(context);

        focusTextColor = rosePinkColor;

        logoRes = R.drawable.img_logo_valneria_dark_theme;
        homeNavigationColor = rosePinkColor;

        titleTextColor = Color.WHITE;

        homeBannerRes = R.drawable.home_banner3;
        homeBottomBgColor = rosePinkColor;

        // calendarRes is not set here, so the base select_calendar stays.
        todayCalendarRes = R.drawable.select_today_calendar_tiffiny;

        navigationColor = rosePinkColor;

        buttonTintColor = Color.rgb(86, 204, 194);
        highlightColor = Color.rgb(255, 240, 170);
        dialogTopBackground = R.drawable.cus_dlg_top_bg_pink;
        dialogColor = rosePinkColor;
        accentColor = Color.rgb(89, 186, 155);

        buttonStyleRes = R.drawable.home_add_record_tiffiny;

        buttonGradientBg = R.drawable.gradient_button_bg_pink;
        // Uses buttonTintColor, so this must stay after that assignment or the drawable would get
        // color 0.
        gradientDrawable = ShapeUtils.createRoundedDrawable(Color.TRANSPARENT,
                buttonTintColor, 5.0F);
        gradientButtonTextColor = buttonTintColor;
    }
}
