/*
 * Builds on LightTheme, so it keeps all the light values, isLightTheme true included, and only
 * swaps in charcoal navigation and home bottom colors plus its own card, title, logo and banner.
 */
package app.theme;

import android.content.Context;
import android.graphics.Color;

import com.lib.valneria.R;

public class DarkGreyTheme extends LightTheme
{
    public final int charcoalColor = Color.rgb(50, 50, 50); // #323232

    public DarkGreyTheme(Context context)
    {
        super(context);

        cardBgColor = Color.rgb(245, 245, 245);

        logoRes = R.drawable.img_logo_valneria_dark_theme;
        homeNavigationColor = charcoalColor;

        titleTextColor = Color.rgb(0xDE, 0xDE, 0xDE);

        homeBannerRes = R.drawable.home_banner5;
        homeBottomBgColor = charcoalColor;

        navigationColor = charcoalColor;
    }
}
