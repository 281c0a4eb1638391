/*
 * Sets the default palette, drawable ids and flags that every theme subclass starts from, because
 * each subclass constructor runs this one first and then overwrites chosen public fields.
 * ThemeManager reads the fields directly when it colors views. A field left unset here and in the
 * subclass stays 0, which is a fully transparent color or no resource id, and gradientDrawable
 * stays null.
 */
package app.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.lib.valneria.R;

public class BaseTheme
{
    public Context context;

    /**
     * Read by ThemeManager to choose the light or dark keypad background for edit texts, and a
     * menu count of 5 or 4.
     */
    public boolean isLightTheme = true;
    public boolean showHeaderLine = true;

    /* Main background color */
    public int mainBgColor;
    public int subBgColor;
    public int bottomBgColor;
    public int cardBgColor;

    /* Text colors */
    public int normalTextColor;
    public int listTextColor;
    public int hintTextColor;
    public int focusTextColor;
    public int titleTextColor;

    /* Money colors */
    public int moneyOutColor;
    public int moneyInColor;

    /* Button */
    public int buttonTextColor;
    public int buttonStyleRes;

    public int highlightColor;
    public int accentColor;

    /* Home: Banner, Group logo */
    public int logoRes;
    public int homeBannerRes;
    public int homeTopGroupColor;
    public int homeNavigationColor;
    public int homeBottomBgColor;
    public int navigationColor;

    public int calendarRes;
    public int todayCalendarRes;
    public int buttonTintColor;

    public int dialogTopBackground;
    public int dialogColor;

    public int buttonGradientBg;
    public GradientDrawable gradientDrawable;
    public int gradientButtonTextColor;

    public int lineColor;
    public int navigationTintColor;

    public BaseTheme(Context context)
    {
        this.context = context;

        mainBgColor = Color.rgb(249, 249, 249);
        // Copies the int value, so a subclass that changes mainBgColor must set cardBgColor again
        // to keep them equal.
        cardBgColor = mainBgColor;

        logoRes = R.drawable.img_logo_valneria_light_theme;

        normalTextColor = Color.DKGRAY;
        buttonTextColor = Color.WHITE;
        // Alpha 221 of 255 is about 87 percent opacity; the hint color's 100 is about 39 percent.
        listTextColor = Color.argb(221, 0, 0, 0);
        hintTextColor = Color.argb(100, 0, 0, 0);

        moneyOutColor = Color.argb(221, 235, 48, 48);
        moneyInColor = Color.argb(221, 80, 103, 216); // #5067D8

        subBgColor = Color.WHITE;

        homeTopGroupColor = Color.argb(221, 255, 255, 255);
        calendarRes = R.drawable.select_calendar;

        bottomBgColor = Color.rgb(240, 240, 240); // #F0F0F0

        navigationTintColor = Color.argb(221, 255, 255, 255);
        lineColor = Color.rgb(234, 234, 234); // #EAEAEA
    }
}
