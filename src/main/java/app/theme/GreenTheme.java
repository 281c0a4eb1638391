/*
 * Keeps the base light palette and isLightTheme true, and adds sky blue navigation, home bottom
 * and focus colors with a green button tint and accent.
 */
package app.theme;

import android.content.Context;
import android.graphics.Color;

import com.lib.valneria.R;

import valneria.utils.ShapeUtils;

public class GreenTheme extends BaseTheme
{
    public final int skyBlueColor = Color.rgb(0x0F, 0x87, 0xDD);

    public GreenTheme(Context context)
    {
        super(context);

        focusTextColor = skyBlueColor;

        logoRes = R.drawable.img_logo_valneria_dark_theme;
        homeNavigationColor = skyBlueColor;

        titleTextColor = Color.WHITE;

        homeBannerRes = R.drawable.home_banner4;
        homeBottomBgColor = skyBlueColor;

        todayCalendarRes = R.drawable.select_today_calendar_green;

        navigationColor = skyBlueColor;

        buttonTintColor = Color.rgb(86, 189, 79);
        highlightColor = Color.rgb(213, 239, 38);
        dialogTopBackground = R.drawable.cus_dlg_top_bg_skyblue;
        // Copies homeBottomBgColor, so the dialog takes the sky blue; this must follow that
        // assignment.
        dialogColor = homeBottomBgColor;
        accentColor = Color.rgb(72, 181, 61);

        buttonStyleRes = R.drawable.home_add_record_green;

        buttonGradientBg = R.drawable.gradient_button_bg_skyblue;
        // Uses buttonTintColor, not accentColor, which is set only afterwards; the tint must be
        // assigned before this call or the drawable would get color 0.
        gradientDrawable = ShapeUtils.createRoundedDrawable(Color.TRANSPARENT,
                buttonTintColor, 5.0F);
        gradientButtonTextColor = buttonTintColor;
    }
}
