/*
 * Drives the home screen's drawer under Robolectric through the HomeActivityTest helpers.
 * startAgreed opens the home screen, openDrawer returns the menu list, and tapRow taps the row of
 * an EAction and returns the activity it started for result, or null when it started none. Each
 * test writes its ledger rows with record before starting home, so the screens read them when they
 * first draw. The tests check where each row leads, that the database group opens and closes and
 * keeps exports behind VIP, and that a coupon redeemed through the in-process MemberStore and
 * AppApiHost lifts that gate.
 */
package adapters;

import static com.lib.valneria.HomeActivityTest.dialogTitled;
import static com.lib.valneria.HomeActivityTest.openDrawer;
import static com.lib.valneria.HomeActivityTest.record;
import static com.lib.valneria.HomeActivityTest.startAgreed;
import static com.lib.valneria.HomeActivityTest.tapDatabaseHeader;
import static com.lib.valneria.HomeActivityTest.tapRow;
import static com.lib.valneria.HomeActivityTest.text;
import static com.lib.valneria.HomeActivityTest.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.lib.valneria.AppDriver;
import com.lib.valneria.HomeActivity;
import com.lib.valneria.R;
import com.lib.valneria.main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.settings.Servers;
import server.AppApiHost;
import server.MemberStore;
import valneria.helper.cloud.CWCloudManager;
import valneria.helper.database.DBMethod;
import valneria.helper.database.DatabaseHelper;
import valneria.model.DataExpandModel.EAction;
import valneria.viewcontroller.AchieveStoreActivity;
import valneria.viewcontroller.CycleActivity;
import valneria.viewcontroller.LoginActivity;
import valneria.viewcontroller.SettingActivity;
import valneria.viewcontroller.WebViewController;

/** The home screen's drawer, opened from the launcher's home: each row, the database group and its gates. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SlidingMenuAdapterTest {
    /**
     * Application context that record and startAgreed share; setUp sets it again for each test.
     */
    Context ctx;
    String today;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Today in yyyy/MM/dd, passed to record so that entries fall on the day whose totals the
        // home page shows.
        today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        main.lastTime = 1; // no backup reminder over the screens under test
        // Without this, getTextOfLatestToast could return a toast left over from an earlier test.
        ShadowToast.reset();
    }

    @Test
    public void drawerRowsOpenTheirScreens() throws Exception {
        HomeActivity home = startAgreed(ctx);
        ListView menu = openDrawer(home);
        // Nine rows while the database group is closed; the second test shows that one header tap
        // adds its five entries.
        assertEquals(9, menu.getCount());

        // No member is signed in, so Pay opens login with request 9002 and a toast that gives the
        // reason.
        IntentForResult r = tapRow(home, EAction.Pay);
        assertEquals(LoginActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(9002, r.requestCode);
        assertEquals("請先登入後才可使用繳費功能～", ShadowToast.getTextOfLatestToast());
        // Store and Achievement open the same screen and differ only by the viewMode extra, 0 or
        // 1.
        r = tapRow(home, EAction.Store);
        assertEquals(AchieveStoreActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(0, r.intent.getIntExtra("viewMode", -1));
        assertEquals(700, r.requestCode);
        r = tapRow(home, EAction.Achievement);
        assertEquals(AchieveStoreActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(1, r.intent.getIntExtra("viewMode", -1));
        r = tapRow(home, EAction.CyclePay);
        assertEquals(CycleActivity.class.getName(), r.intent.getComponent().getClassName());
        r = tapRow(home, EAction.BankExchangeRates);
        assertEquals(WebViewController.class.getName(), r.intent.getComponent().getClassName());
        assertEquals("匯率試算小工具", r.intent.getStringExtra("KEYS_TITLE"));
        // The check uses startsWith because the URL may carry more after the base that Servers.url
        // resolves.
        assertTrue(r.intent.getStringExtra("KEYS_URL").startsWith(Servers.url("https://www.portal.example/fisc/currency-bank")));
        r = tapRow(home, EAction.COUPON);
        assertEquals(LoginActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals("請先登入後才可輸入序號～", ShadowToast.getTextOfLatestToast());
        r = tapRow(home, EAction.FAQ);
        assertEquals(Servers.url("https://www.portal.example/faqs/qa-light"), r.intent.getStringExtra("KEYS_URL"));
        r = tapRow(home, EAction.Setting);
        assertEquals(SettingActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(4001, r.requestCode);
        // The drawer closes with an animation, so frames is run before isDrawerOpen is read.
        frames(home);
        assertFalse("a row closes the drawer", ((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }

    @Test
    public void databaseGroupBacksUpRestoresAndGatesExports() throws Exception {
        // A single 120 expense today, so the backup taken below holds one record.
        record(ctx, today, 1, "120", 1, 2, "lunch");
        HomeActivity home = startAgreed(ctx);
        ListView menu = openDrawer(home);
        // Each header tap toggles the group: open, then closed, then open again for the row taps
        // that follow.
        tapDatabaseHeader(menu);
        assertTrue(AppDriver.texts(menu).containsAll(List.of(home.getString(R.string.main_menu4_7),
                home.getString(R.string.main_menu4_5), home.getString(R.string.main_menu4_6),
                home.getString(R.string.main_menu4_3), home.getString(R.string.main_menu4_4))));
        tapDatabaseHeader(menu);
        assertFalse(AppDriver.texts(menu).contains(home.getString(R.string.main_menu4_5)));
        tapDatabaseHeader(menu);

        // The first tap asks for storage; once allowed, the tap backs the ledger up.
        tapRow(home, EAction.BackupDB);
        // Until storage is granted, the first BackupDB tap only requests the permission and writes
        // no file.
        assertTrue(List.of(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tapRow(home, EAction.BackupDB);
        // Exactly one backup file is expected, named with the database name, then "_", and ending
        // in .iDB.
        String[] backups = DBMethod.getBackupFolder().list();
        assertEquals(1, backups.length);
        assertTrue(backups[0].startsWith(DatabaseHelper.databaseName + "_") && backups[0].endsWith(".iDB"));

        // 900 is added after the backup, so today's total is 120 + 900 = NT$1,020 until the
        // restore brings it back to NT$120.
        record(ctx, today, 1, "900", 1, 3, "dinner");
        home.refreshFragments();
        assertEquals("NT$1,020", text(home, R.id.text_money_center1));
        // The restore dialog lists backups by file name. Choosing item 0 and pressing OK restores
        // that file, and idle lets the page refresh before the total is read.
        tapRow(home, EAction.RestoreDB);
        AlertDialog choose = dialogTitled(home.getString(R.string.main_restore));
        assertEquals(backups[0], choose.getListView().getAdapter().getItem(0));
        shadowOf(choose).clickOnItem(0);
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals("NT$120", text(home, R.id.text_money_center1));

        // Without VIP neither export may write a file: the export folder is either missing or
        // empty, and a dialog is showing instead.
        tapRow(home, EAction.ExportCSV);
        tapRow(home, EAction.ExportExcel);
        assertFalse("exports stay behind the VIP gate", DBMethod.getExportFolder().exists()
                && DBMethod.getExportFolder().list().length > 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // The cloud row opens a chooser titled main_menu7_title.
        tapRow(home, EAction.CWCloud);
        assertNotNull("cloud backup chooser", dialogTitled(home.getString(R.string.main_menu7_title)));
    }

    @Test
    public void couponMakesTheMemberVipAndOpensTheExports() throws Exception {
        // nanoTime makes the address new for each run, so register always gets a fresh member.
        String email = "b5-" + System.nanoTime() + "@mail.example";
        MemberStore.register(email, "secret");
        String token = MemberStore.login(email, "secret");
        // Saving the token and user id signs the app in, so COUPON opens the code dialog instead
        // of the login screen.
        CWCloudManager.saveCredentials(ctx, token, MemberStore.byToken(token).userId);
        AppApiHost.addCoupon("HOME-B5", 30);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        record(ctx, today, 1, "120", 1, 2, "lunch");
        HomeActivity home = startAgreed(ctx);
        openDrawer(home);

        // While signed in, the coupon row starts no activity, so tapRow returns null and the 請輸入序號
        // dialog shows instead.
        assertNull(tapRow(home, EAction.COUPON));
        AlertDialog input = dialogTitled("請輸入序號");
        ((EditText) shadowOf(input).getView()).setText("HOME-B5");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idleUntil idles the looper for up to 5000 ms until the latest dialog's text contains
        // 兌換成功.
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("兌換成功"), 5000));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // After OK, the VIP icon being shown is the sign that the member is now VIP.
        assertTrue(AppDriver.idleUntil(() -> home.findViewById(R.id.icon_main_vip).isShown(), 5000));

        // The drawer is reopened and the database group expanded, so that ExportCSV is tapped with
        // VIP in place.
        openDrawer(home);
        tapDatabaseHeader(home.findViewById(R.id.listview_menu));
        tapRow(home, EAction.ExportCSV);
        // One export file is expected, and its UTF-8 text must contain the remark of the lunch
        // record.
        File[] exports = DBMethod.getExportFolder().listFiles();
        assertEquals(1, exports.length);
        assertTrue(new String(java.nio.file.Files.readAllBytes(exports[0].toPath()), "UTF-8").contains("lunch"));
    }
}
