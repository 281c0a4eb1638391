/*
 * Tests cloud backup and restore from the home drawer, the automatic backup at start and logout
 * from the settings, against BackupHost and MemberStore. Robolectric builds ReturningUserApp,
 * which writes the first-use and version preferences before App.onCreate runs. signIn stores a
 * token, user id, email and password in the places the app reads them; tapMenu, cloudJob, money
 * and toastSays drive the drawer and read back the results. Every home screen started through
 * startHome goes into started and is destroyed after each test.
 */
package valneria.helper.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lib.valneria.App;
import com.lib.valneria.AppDriver;
import com.lib.valneria.HomeActivity;
import com.lib.valneria.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import server.BackupHost;
import server.MemberStore;
import valneria.helper.database.DatabaseHelper;
import valneria.model.DataExpandModel;
import valneria.viewcontroller.SettingActivity;

/** Cloud backup and restore from the drawer, the automatic backup at start, and logging out in the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CWCloudManagerTest.ReturningUserApp.class)
public class CWCloudManagerTest {
    /** A user who has used this version of the app before (no first-use notice, no new-version reset). */
    public static class ReturningUserApp extends App {
        @Override
        public void onCreate() {
            // Written before super.onCreate so the app's start-up already sees these values;
            // commit makes the write synchronous.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("Pref_FirstUse", 1)
                    .putString("keyAlertVer", getString(R.string.app_ver)).commit();
            super.onCreate();
        }
    }

    /** An account at the stand-in server, signed in on this device as the login screen leaves it; its user id. */
    public static String signIn(String email) {
        Context ctx = RuntimeEnvironment.getApplication();
        // Every account gets the same password. register then login returns a token that byToken
        // maps back to the account.
        MemberStore.register(email, "Secret12");
        String token = MemberStore.login(email, "Secret12");
        // The email and password are also saved, so the app can log in again when the token is
        // cleared, which autoBackupSignsInAgainWhenTheTokenIsGone relies on.
        CWCloudManager.saveCredentials(ctx, token, MemberStore.byToken(token).userId);
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("keyCWC_email", email)
                .putString("keyCWC_pass", "Secret12").commit();
        return MemberStore.byToken(token).userId;
    }

    /** Opens the drawer and taps the row of that action (the database rows after opening their header). */
    public static void tapMenu(HomeActivity home, DataExpandModel.EAction action) {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        AppDriver.idle();
        ListView menu = home.findViewById(R.id.listview_menu);
        // The cloud row is a child of the database header. If it is not among the rows, the
        // header's group1 view is clicked to expand it, which uses the header's row index directly
        // as a child index.
        if (action == DataExpandModel.EAction.CWCloud && rowOf(menu, action) < 0) {
            menu.getChildAt(rowOf(menu, DataExpandModel.EAction.DatabaseMneu)).findViewById(R.id.group1).performClick();
            AppDriver.idle();
        }
        int row = rowOf(menu, action);
        // getChildAt takes a position among the visible children, hence the first visible position
        // is subtracted.
        menu.performItemClick(menu.getChildAt(row - menu.getFirstVisiblePosition()), row, row);
        AppDriver.idle();
    }

    private static int rowOf(ListView menu, DataExpandModel.EAction action) {
        for (int i = 0; i < menu.getCount(); i++) {
            // Every item is cast to DataExpandModel; -1 means no row has the action.
            if (((DataExpandModel) menu.getItemAtPosition(i)).action == action) {
                return i;
            }
        }
        return -1;
    }

    /** The launcher's start of the home screen; the test destroys it at its end, as Android would, so no stale screen hears later events. */
    public static ActivityController<HomeActivity> startHome(List<ActivityController<?>> started) {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, AppDriver.launchIntent()).setup();
        started.add(controller);
        // Idling lets the start-up work posted by the home screen run before the test goes on.
        AppDriver.idle();
        return controller;
    }

    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void destroyScreens() {
        // Every controller added to started is destroyed here, whatever state its test left it in.
        for (ActivityController<?> controller : started) {
            controller.destroy();
        }
    }

    /** The time this many calendar days ago. */
    private static long daysAgo(int days) {
        Calendar cal = Calendar.getInstance();
        // Moves the calendar date back and keeps the time of day, so 3 gives the same clock time
        // three dates earlier.
        cal.add(Calendar.DAY_OF_MONTH, -days);
        return cal.getTimeInMillis();
    }

    /** The drawer's cloud row, then 備份至雲端 (0) or 從雲端還原 (1) in its chooser. */
    private static void cloudJob(HomeActivity home, int which) {
        tapMenu(home, DataExpandModel.EAction.CWCloud);
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // which is also the index of the chooser row that is clicked.
        choices.performItemClick(choices.getChildAt(which), which, which);
        AppDriver.idle();
    }

    private static String money() {
        // Reads i_money from the first row; each test inserts exactly one record, so this is that
        // record, and an empty table would make getString fail.
        Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getDatabase().rawQuery("SELECT i_money FROM rec_table", null);
        c.moveToFirst();
        String money = c.getString(0);
        c.close();
        return money;
    }

    private static boolean toastSays(String text) {
        // Only the latest toast counts; if there is no toast, the result is false.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backupThenRestoreBringsBackTheRecordAsItWasAtBackup() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        BackupHost.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String userId = signIn("bob@example.com");
        // yyyy/MM/dd, the same date format as the other inserted record.
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        new DatabaseHelper(ctx).getDatabase().execSQL("INSERT INTO rec_table (i_money,i_date,i_kind,i_kinds,i_account,i_remark,i_item,i_create,i_type,i_rev1,i_rate)"
                + " VALUES ('120',?,'1','2','1','lunch','1',?,'1','0','1')", new Object[]{today, today});
        HomeActivity home = startHome(started).get();

        cloudJob(home, 0);
        // Waits for both the upload and the success toast; the toast only has to start with the
        // message. String.valueOf turns a missing toast into "null" instead of throwing.
        assertTrue(AppDriver.idleUntil(() -> BackupHost.lastBackup(userId) != null
                && String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(ctx.getString(R.string.cwc_backup_ok)), 15000));
        // An SQLite database file begins with the 15 characters "SQLite format 3", so the upload
        // is the database file itself.
        assertEquals("SQLite format 3", new String(BackupHost.lastBackup(userId).data, 0, 15));
        // Closes the dialog shown after the backup.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Changed after the backup, so the restore can be seen bringing back 120.
        new DatabaseHelper(ctx).getDatabase().execSQL("UPDATE rec_table SET i_money='999'");
        home.refreshFragments();
        AppDriver.idle();
        assertTrue(AppDriver.texts(home.findViewById(R.id.body)).contains("- NT$ 999"));

        cloudJob(home, 1);
        assertTrue(AppDriver.idleUntil(() -> toastSays(ctx.getString(R.string.cwc_restore_ok)), 15000));
        // The restore replaced the value in the database, and the screen shows it as well.
        assertEquals("120", money());
        assertTrue(AppDriver.texts(home.findViewById(R.id.body)).contains("- NT$ 120"));
    }

    @Test
    public void restoreWithNoBackupLeavesTheLedgerAsItIs() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        BackupHost.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signIn("ann@example.com");
        new DatabaseHelper(ctx).getDatabase().execSQL("INSERT INTO rec_table (i_money,i_date,i_kind,i_kinds,i_account,i_type,i_rev1,i_rate)"
                + " VALUES ('75','2026/01/02','1','2','1','1','0','1')");
        HomeActivity home = startHome(started).get();

        cloudJob(home, 1);
        assertTrue(AppDriver.idleUntil(() -> toastSays(ctx.getString(R.string.cwc_restore_fail)), 15000));
        // With no backup on the server, the restore reports failure and the record keeps 75.
        assertEquals("75", money());
    }

    @Test
    public void autoBackupRunsWhenItsDaysHavePassed() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        BackupHost.reset();
        String userId = signIn("cat@example.com");
        // A backup every 3 days, with the last one 2 days ago, is not due, so no upload arrives
        // within 2 seconds of idling.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("keyAutoBackupDB", "3")
                .putBoolean("keyIsBackupSuccess", true).putLong("keyBackupTime", daysAgo(2)).commit();
        startHome(started);
        assertFalse(AppDriver.idleUntil(() -> BackupHost.lastBackup(userId) != null, 2000));

        // Three days ago makes the backup due on the next start, and the saved time must move past
        // this value afterwards.
        long due = daysAgo(3);
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putLong("keyBackupTime", due).commit();
        startHome(started);
        assertTrue(AppDriver.idleUntil(() -> BackupHost.lastBackup(userId) != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 15000));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(ctx).getLong("keyBackupTime", 0) > due);
        // The positive button closes the result dialog before the analytics event is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertTrue(FirebaseAnalytics.getInstance(ctx).getLoggedEvents().toString().contains("自動雲端備份成功"));
    }

    @Test
    public void autoBackupSignsInAgainWhenTheTokenIsGone() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        BackupHost.reset();
        String userId = signIn("dan@example.com");
        // An empty token, with the email and password still stored, makes the auto backup log in
        // again before it uploads.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("key_token", "").putString("keyAutoBackupDB", "3")
                .putBoolean("keyIsBackupSuccess", true).putLong("keyBackupTime", daysAgo(5)).commit();
        startHome(started);
        assertTrue(AppDriver.idleUntil(() -> BackupHost.lastBackup(userId) != null, 15000));
        assertTrue(CWCloudManager.isLoggedIn(ctx));
    }

    @Test
    public void logoutFromTheSettingsShowsTheHomeLoggedOut() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        signIn("eve@example.com");
        ActivityController<HomeActivity> homeController = startHome(started);
        HomeActivity home = homeController.get();
        // The top bar shows the part of the email before the @.
        assertTrue(AppDriver.texts(home.findViewById(R.id.menu_topbar)).contains("eve"));

        tapMenu(home, DataExpandModel.EAction.Setting);
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // Home is paused and stopped before the settings screen is built, as when one activity
        // covers another.
        homeController.pause().stop();
        ActivityController<SettingActivity> settingsController = Robolectric.buildActivity(SettingActivity.class, request.intent).setup();
        started.add(settingsController);
        SettingActivity settings = settingsController.get();
        ListView list = settings.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // The logout preference is matched by identity; a null view is enough for this click.
            if (list.getItemAtPosition(i) == settings.findPreference("keyCWCloudLogout")) {
                list.performItemClick(null, i, i);
            }
        }
        AppDriver.idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(AppDriver.texts(confirm.getWindow().getDecorView()).toString().contains("eve@example.com"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Advances the main looper clock by one second, so tasks posted with a delay up to that
        // long run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ctx.getString(R.string.str_logout_success), ShadowToast.getTextOfLatestToast());
        assertFalse(settings.findPreference("keyCWCloudLogout").isEnabled());
        // The token is set to an empty string, not removed; a removed key would have returned the
        // null default.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(ctx).getString("key_token", null));

        settingsController.pause();
        // The settings result is handed to home by hand, then home restarts and resumes as on
        // coming back.
        shadowOf(home).receiveResult(request.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        homeController.restart().resume();
        AppDriver.idle();
        assertTrue(AppDriver.texts(home.findViewById(R.id.menu_topbar)).contains(ctx.getString(R.string.menu_login)));
        // Logged out, the text_point view is not shown.
        assertFalse(home.findViewById(R.id.text_point).isShown());
    }
}
