/*
 * Checks that ThemeManager colours the tagged views from the keyBG preference. The first test
 * reads the home page's colours under LightTheme. It then goes drawer, settings, keyBG, second
 * item and back, hands the settings result to home by hand, and expects the same views in
 * DarkNavyTheme colours. The second test inflates fragment_home, sets keyBG from 0 to 7, runs
 * initTheme and applyTheme, and checks the theme class and the background colours.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lib.valneria.AppDriver;
import com.lib.valneria.HomeActivity;
import com.lib.valneria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import valneria.model.DataExpandModel;
import valneria.viewcontroller.SettingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Switching the theme (keyBG) changes the colours applyTheme gives the screens' tagged views.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    /**
     * Works only where the background is a plain ColorDrawable; any other drawable throws
     * ClassCastException.
     */
    private static int background(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void themeChosenInSettingsRecoloursTheHomeScreen() throws Exception {
        ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class, AppDriver.launchIntent()).setup();
        AppDriver.idle();
        HomeActivity home = homeController.get();
        View page = home.pagerAdapter.getItem(0).getView();
        // The bottom bar is taken as the parent of the scan button group.
        View bottomBar = (View) page.findViewById(R.id.group_btn_scan).getParent();
        TextView dateText = page.findViewById(R.id.text_date);
        RecyclerView rows = page.findViewById(R.id.listview);
        BaseTheme light = new LightTheme(home);
        assertEquals(light.mainBgColor, background(page));
        assertEquals(light.homeBottomBgColor, background(bottomBar));
        assertEquals(light.homeTopGroupColor, dateText.getCurrentTextColor());
        // Requires the list to have laid out at least one row; otherwise getChildAt(0) is null.
        assertEquals(light.listTextColor, ((TextView) rows.getChildAt(0).findViewById(R.id.text_title)).getCurrentTextColor());

        // Drawer -> settings -> 主題 -> the second theme -> back.
        home.findViewById(R.id.rl_menu).performClick();
        ListView menu = home.findViewById(R.id.listview_menu);
        // The Setting row is found by its action, not its position, so the row order does not
        // matter.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((DataExpandModel) menu.getAdapter().getItem(i)).action == DataExpandModel.EAction.Setting) {
                menu.performItemClick(null, i, i);
            }
        }
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(4001, request.requestCode);
        ActivityController<SettingActivity> settingsController = Robolectric.buildActivity(SettingActivity.class, request.intent).setup();
        // Robolectric does not run one activity's lifecycle because another started, so the test
        // stops home here and restarts it after the result.
        homeController.pause().stop();
        SettingActivity settings = settingsController.get();
        ListView prefs = settings.getListView();
        for (int i = 0; i < prefs.getAdapter().getCount(); i++) {
            if (prefs.getAdapter().getItem(i) == settings.findPreference("keyBG")) {
                prefs.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Item 1 of the keyBG list; the second test shows that key 1 gives DarkNavyTheme.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Back finishes settings; its result code and intent are then delivered to home with
        // receiveResult.
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(settings.isFinishing());
        settingsController.pause();
        shadowOf(home).receiveResult(request.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // Home is restarted and resumed, and idle runs before the new colours are read.
        homeController.restart().resume();
        settingsController.stop().destroy();
        AppDriver.idle();

        BaseTheme navy = new DarkNavyTheme(home);
        assertEquals(navy.mainBgColor, background(page));
        // The activity's body must take the new background too, not only the page.
        assertEquals(navy.mainBgColor, background(home.findViewById(R.id.body)));
        assertEquals(navy.homeBottomBgColor, background(bottomBar));
        assertEquals(navy.homeTopGroupColor, dateText.getCurrentTextColor());
        assertEquals(navy.listTextColor, ((TextView) rows.getChildAt(0).findViewById(R.id.text_title)).getCurrentTextColor());
    }

    @Test
    public void eachKeyBgHasItsOwnColours() {
        Context context = RuntimeEnvironment.getApplication();
        View screen = LayoutInflater.from(context).inflate(R.layout.fragment_home, null);
        View bottomBar = (View) screen.findViewById(R.id.group_btn_scan).getParent();
        // The index is the keyBG value; key 7 is also expected to give LightTheme.
        List<Class<?>> themes = Arrays.asList(LightTheme.class, DarkNavyTheme.class, TiffanyTheme.class,
                GreenTheme.class, DarkGreyTheme.class, PinkTheme.class, OceanBlueTheme.class, LightTheme.class);
        Set<Integer> bottomColours = new HashSet<>();
        for (int key = 0; key < themes.size(); key++) {
            // commit writes at once, so initTheme reads the new value.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("keyBG", String.valueOf(key)).commit();
            ThemeManager.initTheme();
            ThemeManager.applyTheme(screen);

            BaseTheme theme = ThemeManager.getCurrentTheme();
            assertEquals(themes.get(key), theme.getClass());
            assertEquals(theme.mainBgColor, background(screen));
            assertEquals(theme.homeBottomBgColor, background(bottomBar));
            bottomColours.add(background(bottomBar));
        }
        // Eight keys but only seven colours, because keys 0 and 7 share LightTheme while the other
        // six each differ.
        assertEquals(7, bottomColours.size());
    }
}
