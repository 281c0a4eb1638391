/*
 * Drives the settings screen through Robolectric the way a user reaches it. startHome launches the
 * home with first use already set, and openSettings taps the drawer row and builds the settings
 * activity from the intent the home produced. tap and choose click rows and pick dialog entries,
 * and backToHome hands the settings result back to the home before bringing it to the front. Tests
 * then check what the home shows, or what the default SharedPreferences and main's static fields
 * hold, which is the state shared between the two screens.
 */
package valneria.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ListView;

import com.lib.valneria.AppDriver;
import com.lib.valneria.HomeActivity;
import com.lib.valneria.HomeActivityTest;
import com.lib.valneria.R;
import com.lib.valneria.main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.calendar.CalendarFragment;
import app.calendar.CalendarFragmentTest;
import app.settings.Servers;
import valneria.helper.cloud.CWCloudManagerTest;
import valneria.helper.database.DBMethod;
import valneria.helper.database.DatabaseHelper;
import valneria.model.DataExpandModel.EAction;

/** The settings screen from the drawer's row: the lists take effect where the app reads them, and the other rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingActivityTest {
    Context ctx;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        // Robolectric gives each test its own application, so preferences written by one test do
        // not carry into the next.
        ctx = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // main.lastTime is a static field, which outlives a test, so it is reset to a fixed value
        // before each one.
        main.lastTime = 1;
        // Clears the recorded toasts so that getTextOfLatestToast only sees toasts raised by this
        // test.
        ShadowToast.reset();
    }

    /** Taps the row of that key, as a finger does. */
    static void tap(SettingActivity settings, String key) {
        // A ListView only holds child views for visible rows, so the row is scrolled into view
        // before its child is fetched.
        ListView list = settings.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows that are not Preference objects, such as headers, are skipped; only a row whose
            // key matches exactly is tapped.
            if (list.getItemAtPosition(i) instanceof Preference && key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                list.setSelection(i);
                AppDriver.idle();
                // getChildAt is indexed from the first visible row: for example, row 12 with first
                // visible position 10 is child 2.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                AppDriver.idle();
                return;
            }
        }
        // Fails loudly if no row has that key, so a renamed or removed preference stops the test
        // here rather than at a later assertion.
        throw new AssertionError("no row " + key);
    }

    /** Taps the list row of that key and picks the entry shown with that text. */
    static void choose(SettingActivity settings, String key, String entry) {
        tap(settings, key);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The index comes from the dialog list's texts, so the entry must match the shown text
        // exactly.
        shadowOf(dialog).clickOnItem(AppDriver.texts(dialog.getListView()).indexOf(entry));
        AppDriver.idle();
    }

    static String summary(SettingActivity settings, String key) {
        // String.valueOf turns a null summary into the text "null" rather than throwing.
        return String.valueOf(settings.findPreference(key).getSummary());
    }

    /** Starts the app from the launcher, first use already agreed. */
    static ActivityController<HomeActivity> startHome(Context ctx) {
        // commit writes synchronously, so the flag is stored before the home activity is built and
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("Pref_FirstUse", 1).commit();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, AppDriver.launchIntent()).setup();
        AppDriver.idle();
        HomeActivityTest.drainStarted(home.get());
        return home;
    }

    /** Taps the drawer's settings row and shows the screen it asked for, as Android does (the home pauses, then stops). */
    static ActivityController<SettingActivity> openSettings(ActivityController<HomeActivity> home) {
        HomeActivityTest.openDrawer(home.get());
        Intent open = HomeActivityTest.tapRow(home.get(), EAction.Setting).intent;
        // Pausing the home before the settings activity is created, and stopping it only after,
        // follows the order Android uses when one activity covers another.
        home.pause();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, open).setup();
        home.stop();
        return settings;
    }

    /** Back on the settings screen: it returns its result to the home, which comes to the front again. */
    static void backToHome(ActivityController<SettingActivity> settingsController, ActivityController<HomeActivity> homeController) {
        SettingActivity settings = settingsController.get();
        // The back key lets the settings screen set its result and finish on its own, as it would
        // on a device.
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settingsController.pause();
        // Delivers the result with the intent that opened the screen, so the home's result handler
        // sees the same request it sent.
        shadowOf(homeController.get()).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // The home restarts and resumes before the settings screen is destroyed, matching the
        // order of a real back navigation.
        homeController.restart().resume();
        settingsController.stop().destroy();
        AppDriver.idle();
    }

    @Test
    public void listsChosenInSettingsTakeEffectOnHome() throws Exception {
        // Uses the same date pattern the record helper stores, so the record falls on today.
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        HomeActivityTest.record(ctx, today, 1, "120", 1, 2, "lunch");
        ActivityController<HomeActivity> homeController = startHome(ctx);
        HomeActivity home = homeController.get();
        // Before any change the amount shows with the default NT$ sign.
        assertEquals("NT$120", HomeActivityTest.text(home, R.id.text_money_center1));

        ActivityController<SettingActivity> settingsController = openSettings(homeController);
        SettingActivity settings = settingsController.get();
        assertEquals("繁體中文（台灣）", summary(settings, "keyLang"));

        choose(settings, "keySign", "US$");
        choose(settings, "keyOutInSign", "支出 / 收入");
        choose(settings, "keyMonthStart", "25 日");
        choose(settings, "keyVibList", "長");
        choose(settings, "keyLang", "English");
        // Changing the language raises a toast carrying the soft_lang text.
        assertEquals(ctx.getString(R.string.soft_lang), ShadowToast.getTextOfLatestToast());
        // Automatic cloud backup needs a cloud account and a cloud backup done: refused, the value stays.
        choose(settings, "keyAutoBackupDB", "每天");
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(AppDriver.texts(refused.getWindow().getDecorView()).contains(ctx.getString(R.string.pref_msg_autobackup)));
        // "3" is the value held before the refused choice, which proves the rejection left the
        // stored value untouched.
        assertEquals("3", prefs.getString("keyAutoBackupDB", null));
        assertEquals("每 3 天", summary(settings, "keyAutoBackupDB"));
        assertEquals("US$", summary(settings, "keySign"));

        backToHome(settingsController, homeController);

        // After returning, the home has reloaded its settings and the same 120 now carries the US$
        // sign.
        assertEquals("US$120", HomeActivityTest.text(home, R.id.text_money_center1));
        // With the month starting on the 25th, the period containing today is computed. If today
        // is the 10th of March, it runs from 25 February to 24 March. If today is the 28th of
        // March, it runs from 25 March to 24 April.
        Calendar start = Calendar.getInstance();
        if (start.get(Calendar.DAY_OF_MONTH) < 25) {
            start.add(Calendar.MONTH, -1);
        }
        start.set(Calendar.DAY_OF_MONTH, 25);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MONTH, 1);
        end.add(Calendar.DAY_OF_MONTH, -1);
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
        java.util.List<String> rows = AppDriver.texts(home.findViewById(R.id.listview));
        int month = rows.indexOf(day.format(start.getTime()) + "~" + day.format(end.getTime()));
        // month > 0 requires the range row to exist and not be the first row. The two rows after
        // it show expense and income in the order and with the sign chosen above.
        assertTrue(rows.toString(), month > 0 && rows.get(month + 1).equals("支出US$120") && rows.get(month + 2).equals("收入US$0"));

        home.findViewById(R.id.text_date).performClick();
        AppDriver.idle();
        // The vibration length chosen in the list gives a 100 ms vibration when the date text is
        // tapped.
        assertEquals(100, shadowOf((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // English: the drawer drops the rows offered in Traditional Chinese only.
        HomeActivityTest.openDrawer(home);
        java.util.List<String> menu = AppDriver.texts(home.findViewById(R.id.listview_menu));
        assertTrue(menu.toString(), menu.contains(ctx.getString(R.string.menu_pay_center)) && !menu.contains("點數商城"));
        homeController.pause().stop().destroy();
    }

    @Test
    public void calendarAmountsAndMondayWeeksChosenInSettingsTakeEffect() throws Exception {
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        HomeActivityTest.record(ctx, today, 1, "120", 1, 2, "lunch");
        ActivityController<HomeActivity> homeController = startHome(ctx);
        HomeActivity home = homeController.get();
        ActivityController<SettingActivity> settingsController = openSettings(homeController);
        SettingActivity settings = settingsController.get();
        // Switches calendar cells to show amounts; the two taps that follow toggle the
        // Monday-start and hide-balance checkboxes.
        choose(settings, "keyCalendarDisplay", "金額");
        tap(settings, "keyStartMonday");
        tap(settings, "keyHideBalance");
        backToHome(settingsController, homeController);

        Calendar monday = Calendar.getInstance();
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so (d+5)%7 is the number of days since
        // Monday. Monday 2 gives 0, Wednesday 4 gives 2 and Sunday 1 gives 6.
        monday.add(Calendar.DAY_OF_MONTH, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        java.util.List<String> rows = AppDriver.texts(home.findViewById(R.id.listview));
        // With Monday weeks, some list row starts with this week's Monday date followed by "~".
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.startsWith(new SimpleDateFormat("yyyy/MM/dd").format(monday.getTime()) + "~")));
        assertEquals(Calendar.MONDAY, ((valneria.viewcontroller.fragment.HomeFragment) home.pagerAdapter.getItem(0)).widget.getFirstDayOfWeek());
        assertTrue(main.hideBalance);
        // Swipes to the calendar page, which is page 1 of the home pager.
        CalendarFragmentTest.swipe(home, true);
        CalendarFragment page = (CalendarFragment) home.pagerAdapter.getItem(1);
        // substring(8) takes the day of month from a yyyy/MM/dd date, which identifies today's
        // calendar cell. That cell shows the expense as a signed amount.
        assertTrue(AppDriver.texts(CalendarFragmentTest.cell(page, today.substring(8))).contains("-NT$120"));
        homeController.pause().stop().destroy();
    }

    @Test
    public void autoBackupDaysAreTakenWithACloudBackupAndOffAlways() throws Exception {
        // Automatic backup needs both a signed-in cloud account and a recorded successful backup,
        // so both are set up first.
        CWCloudManagerTest.signIn("settings13@example.com");
        prefs.edit().putBoolean("keyIsBackupSuccess", true).commit();
        ActivityController<HomeActivity> home = startHome(ctx);
        ActivityController<SettingActivity> controller = openSettings(home);
        SettingActivity settings = controller.get();
        choose(settings, "keyAutoBackupDB", "每 7 天");
        assertEquals("7", prefs.getString("keyAutoBackupDB", null));
        assertEquals("每 7 天", summary(settings, "keyAutoBackupDB"));
        // loadSettings copies the stored preference into main's static fields, where the chosen
        // interval becomes the number 7.
        main.loadSettings(ctx);
        assertEquals(7, main.autoBackupDbCount);

        // Clears both conditions to show that turning automatic backup off is accepted even
        // without them.
        prefs.edit().putBoolean("keyIsBackupSuccess", false).putString("key_token", "").commit();
        main.loadSettings(ctx);
        choose(settings, "keyAutoBackupDB", "關閉");
        assertEquals("0", prefs.getString("keyAutoBackupDB", null));
        controller.pause().stop().destroy();
        // The home was already paused and stopped by openSettings, so only destroy remains.
        home.destroy();
    }

    @Test
    public void otherRowsOpenTheirScreensAndTheHiddenFullBackup() throws Exception {
        // Built directly from its own intent, with no home behind it, since these rows do not
        // return a result to the home.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class,
                new Intent(ctx, SettingActivity.class)).setup();
        SettingActivity settings = controller.get();

        tap(settings, "keyCyclePay");
        // getNextStartedActivity removes the intent it returns, so each later check sees only the
        // activity started by the next tap.
        assertEquals(CycleActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tap(settings, "keyInvoice");
        AlertDialog prizes = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prizes.isShowing() && prizes.findViewById(R.id.inv_Term) != null);
        prizes.dismiss();

        tap(settings, "keyMarket");
        assertEquals("market://details?id=com.lib.valneria", shadowOf(settings).getNextStartedActivity().getDataString());
        tap(settings, "keyPolicy");
        Intent policy = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        // The policy page opens from the server the setting valneria.server names (the stand-in here).
        assertEquals(System.getProperty(Servers.PROPERTY) + "/www.vendor.example/copyright", policy.getDataString());
        tap(settings, "keyEmail");
        // The mail intent arrives wrapped in a chooser, so the actual ACTION_SENDTO intent is read
        // from EXTRA_INTENT.
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Spaces in the app name are encoded as %20 in the mailto subject.
        assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:?subject=" + ctx.getString(R.string.app_name).replace(" ", "%20")));

        // About: the first two taps show the intro with the store link, the third offers the hidden full backup.
        tap(settings, "keyAbout");
        AlertDialog intro = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ctx.getString(R.string.soft_intro), String.valueOf(shadowOf(intro).getMessage()));
        // The positive button of the intro opens the store page, while the negative button used on
        // the second tap only closes it.
        intro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals("market://details?id=com.lib.valneria", shadowOf(settings).getNextStartedActivity().getDataString());
        tap(settings, "keyAbout");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        tap(settings, "keyAbout");
        AlertDialog hidden = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(AppDriver.texts(hidden.getWindow().getDecorView()).contains(ctx.getString(R.string.sys_hide_function1)));
        // Opening the database makes sure its file exists before the full backup copies it.
        new DatabaseHelper(ctx).getDatabase();
        File folder = DBMethod.getBackupFolder();
        // listFiles returns null when the folder does not exist yet, which the count below treats
        // as zero files.
        File[] before = folder.listFiles();
        hidden.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        File[] after = folder.listFiles();
        // One full backup adds exactly two files to the backup folder.
        assertEquals((before == null ? 0 : before.length) + 2, after.length);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(ctx.getString(R.string.db_backup_ok, folder.getPath() + "/")));
        controller.pause().stop().destroy();
    }
}
