/*
 * Builds the one dark theme: it clears isLightTheme and replaces the base palette with navy
 * backgrounds, white-based text and orange accents. Fields are assigned in dependency order,
 * because several of them copy or derive from values set earlier in this constructor.
 */
package app.theme;

import android.content.Context;
import android.graphics.Color;

import com.lib.valneria.R;

import valneria.utils.ShapeUtils;

public class DarkNavyTheme extends BaseTheme
{
    public final int navyColor = Color.rgb(0x2C, 0x2C, 0x3A);

    public DarkNavyTheme(Context context)
    {
        super(context);
        // Makes ThemeManager give edit texts the dark keypad background and report 4 menu items.
        isLightTheme = false;

        focusTextColor = Color.WHITE;

        normalTextColor = Color.argb(221, 255, 255, 255);

        moneyOutColor = Color.argb(221, 255, 0x37, 0x3C);
        moneyInColor = Color.argb(221, 0x66, 0x80, 0xFF);

        listTextColor = Color.argb(221, 255, 255, 255);
        hintTextColor = Color.argb(142, 255, 255, 255);

        mainBgColor = Color.rgb(0x1F, 0x1F, 0x30);
        subBgColor = navyColor;
        // Reassigned because the base constructor copied its light gray into cardBgColor.
        cardBgColor = mainBgColor;

        logoRes = R.drawable.img_logo_valneria_dark_theme;
        homeNavigationColor = navyColor;

        titleTextColor = Color.WHITE;

        homeBannerRes = R.drawable.home_banner2;
        homeBottomBgColor = Color.rgb(0x3A, 0x3A, 0x49);

        todayCalendarRes = R.drawable.select_today_calendar_dark;

        navigationColor = navyColor;
        bottomBgColor = navyColor;

        buttonTintColor = Color.argb(221, 255, 255, 255);
        highlightColor = Color.rgb(255, 171, 44);
        accentColor = highlightColor;

        dialogTopBackground = R.drawable.cus_dlg_top_bg_dark;
        // Copies homeBottomBgColor, so this must stay after that assignment.
        dialogColor = homeBottomBgColor;

        buttonStyleRes = R.drawable.home_add_record;

        buttonGradientBg = R.drawable.gradient_button_bg;
        // Built from accentColor, so this must follow its assignment; any earlier, accentColor
        // would still be 0, a transparent color.
        gradientDrawable = ShapeUtils.createRoundedDrawable(Color.TRANSPARENT, accentColor, 5.0F);
        gradientButtonTextColor = highlightColor;

        lineColor = Color.rgb(0x97, 0x97, 0x97);
    }
}
