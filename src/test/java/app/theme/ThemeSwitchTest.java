package app.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Switching the theme (keyBG) changes the colours applyTheme gives a screen's tagged views.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeSwitchTest {

    @Test
    public void keyBgPicksTheColoursApplyThemeGives() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout screen = new LinearLayout(context);
        screen.setTag("tag_main_bg");
        TextView text = new TextView(context);
        TextView money = new TextView(context);
        money.setTag("tag_money_out");
        screen.addView(text);
        screen.addView(money);

        int[] backgrounds = new int[7];
        for (int key = 0; key <= 6; key++) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("keyBG", String.valueOf(key)).commit();
            ThemeManager.initTheme();
            ThemeManager.applyTheme(screen);

            BaseTheme theme = ThemeManager.getCurrentTheme();
            backgrounds[key] = ((ColorDrawable) screen.getBackground()).getColor();
            assertEquals(theme.mainBgColor, backgrounds[key]);
            assertEquals(theme.normalTextColor, text.getCurrentTextColor());
            assertEquals(theme.moneyOutColor, money.getCurrentTextColor());
        }
        assertNotEquals(backgrounds[0], backgrounds[1]);

        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("keyBG", "9").commit();
        ThemeManager.initTheme();
        assertTrue(ThemeManager.getCurrentTheme() instanceof LightTheme);
    }
}
