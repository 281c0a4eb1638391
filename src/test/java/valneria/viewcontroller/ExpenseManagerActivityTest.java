/*
 * Drives the record entry screen ExpenseManagerActivity as a user reaches it, and checks both the
 * widgets and the database rows it leaves. Static helpers cover two sides: user actions (home,
 * opened, keys, choose, chooseShown, addFrom, press, later) and direct storage reads (account,
 * balance, stored, rows, itemOf). Each test starts from prepare(), and its steps build on one
 * another: balances and stored() indexes depend on every earlier save in the same test. Pager
 * pages are addressed by index. Opened from the home screen, 1 is the expense page and 2 is the
 * income page; opened from a record row, the only page is 0.
 */
package valneria.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.canhub.cropper.CropImage;
import com.lib.valneria.AppDriver;
import com.lib.valneria.HomeActivity;
import com.lib.valneria.R;
import com.lib.valneria.ShortCut;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import adapters.RecordPagerAdapter;
import app.theme.ThemeManager;
import valneria.helper.database.DBMethod;
import valneria.helper.database.DatabaseHelper;
import valneria.model.DataAccount;
import valneria.view.CWSpinner;
import valneria.viewcontroller.fragment.ExpenseFragment;

/**
 * The record entry screen (記一筆) as the home screen's add button, a record row and the launcher shortcut open it:
 * an expense or an income by the keypad and the pickers, editing and deleting a record, a kind, sub-kind or item
 * added from the pickers. Transfers and templates: fragment.TransFragmentTest, fragment.TempletFragmentTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExpenseManagerActivityTest {
    /**
     * Formatted once at class load with the default time zone, in the same yyyy/MM/dd form the app
     * stores in i_date and shows in home list rows.
     */
    public static final String TODAY = new SimpleDateFormat("yyyy/MM/dd").format(new Date());

    Context ctx;

    @Before
    public void setUp() {
        // Each test starts from the shared preparation, so the same flags and toast reset apply
        // everywhere.
        ctx = prepare();
    }

    /** Past the first-use privacy notice and guides; no backup reminder over the screens under test. */
    public static Context prepare() {
        Context ctx = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the first-use flags are in place before any activity
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putInt("Pref_FirstUse", 1).putInt("Pref_FirstExpenseUse1", 1).commit();
        com.lib.valneria.main.lastTime = 1;
        ShadowToast.reset();
        return ctx;
    }

    // ---- the user's side: screens, taps, pickers ----

    public static HomeActivity home() throws Exception {
        HomeActivity home = AppDriver.start(AppDriver.launchIntent());
        // Pops every activity start the launch queued, so later checks of started activities see
        // only what the test's own taps request.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        return home;
    }

    /** The entry screen the home screen asked for (add button tap or long press). */
    public static ExpenseManagerActivity opened(Activity from, IntentForResult[] request) throws Exception {
        // Takes the next for-result request, asserts it targets the entry screen, and then starts
        // that screen from the request's intent.
        IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(ExpenseManagerActivity.class.getName(), r.intent.getComponent().getClassName());
        if (request != null) {
            // The one-element array hands the request back, so the caller can later deliver the
            // entry screen's result to the same request.
            request[0] = r;
        }
        return AppDriver.start(r.intent);
    }

    public static androidx.viewpager.widget.ViewPager pager(ExpenseManagerActivity act) {
        return act.mViewPagers;
    }

    public static <T> T page(ExpenseManagerActivity act, int index) {
        @SuppressWarnings("unchecked")
        T page = (T) ((RecordPagerAdapter) act.mViewPagers.getAdapter()).getItem(index);
        return page;
    }

    public static void keys(Activity act, String keys) {
        for (char c : keys.toCharArray()) {
            // Operators, '.', '=' and 'C' map to fixed ids, and any other character is looked up
            // by the name "calc" plus that character: '1' becomes calc1, '+' becomes calcPlus.
            // getIdentifier returns 0 when no such id exists.
            int id = c == '.' ? R.id.calcDot : c == '+' ? R.id.calcPlus : c == '-' ? R.id.calcMin : c == '*' ? R.id.calcX
                    : c == '/' ? R.id.calcDiv : c == '=' ? R.id.calcAns : c == 'C' ? R.id.calcClr
                    : act.getResources().getIdentifier("calc" + c, "id", act.getPackageName());
            View key = act.findViewById(id);
            // A key that is not shown fails the test instead of being clicked unseen.
            assertTrue("key " + c + " shown", key.isShown());
            key.performClick();
        }
        // One idle after the whole sequence lets the screen settle before the caller reads the
        // amount.
        AppDriver.idle();
    }

    /** Taps a row of the shown choice list (the picker's dialog) by the text it shows. */
    public static void chooseShown(String title) {
        AppDriver.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("picker open", dialog != null && dialog.isShowing());
        ListView list = dialog.findViewById(R.id.listview);
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built through the adapter's getView rather than read from the list's
            // children, so rows that are not laid out are still found.
            View row = list.getAdapter().getView(i, null, list);
            String text = ((TextView) row.findViewById(R.id.text)).getText().toString();
            // Matching is by prefix, so "Bank" matches the row "Bank (880)" that shows the
            // balance; only the first matching row is clicked.
            if (text.startsWith(title)) {
                list.performItemClick(row, i, i);
                AppDriver.idle();
                return;
            }
            seen.add(text);
        }
        // The failure lists every row text seen, which shows what the picker offered.
        throw new AssertionError("no " + title + " in " + seen);
    }

    public static void choose(CWSpinner spinner, String title) {
        spinner.performClick();
        chooseShown(title);
    }

    /** Taps the picker's add row and names the new entry in the dialog that asks for it. */
    public static void addFrom(CWSpinner spinner, String name) {
        spinner.performClick();
        AppDriver.idle();
        // The add button lives in the picker's dialog; tapping it opens a second AlertDialog whose
        // custom view the cast takes to be the EditText itself.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_new).performClick();
        AlertDialog ask = latestAlert();
        ((EditText) shadowOf(ask).getView()).setText(name);
        // Whether the name is accepted is not checked here; callers read the toast or the picker's
        // selection afterwards.
        press(ask, DialogInterface.BUTTON_POSITIVE);
    }

    public static AlertDialog latestAlert() {
        // Idles first, so a dialog shown by queued work is the one returned.
        AppDriver.idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppDriver.idle();
    }

    /** A second tap on save only counts after the double-tap guard: half a second of the wall clock. */
    public static void later() throws InterruptedException {
        // 600 ms leaves 100 ms of margin over the half-second guard.
        Thread.sleep(600);
        AppDriver.idle();
    }

    // ---- what is stored ----

    public static int account(String title, String rate, String money) {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Inserts the account straight into the database with the given title, rate and balance
        // text, then finds its id by title; with duplicate titles, the first in the returned list
        // wins.
        db.insertAccount(title, rate, "", "m2", money, "", "");
        db.close();
        return id(title);
    }

    static int id(String title) {
        // true includes hidden accounts, so any stored account can be found by its title.
        for (DataAccount a : new DBMethod().getAccountsWithHidden(RuntimeEnvironment.getApplication(), true)) {
            if (a.Title.equals(title)) {
                return a.ID;
            }
        }
        throw new AssertionError("no account " + title);
    }

    public static String balance(String title) {
        for (DataAccount a : new DBMethod().getAccountsWithHidden(RuntimeEnvironment.getApplication(), true)) {
            if (a.Title.equals(title)) {
                return a.Money;
            }
        }
        throw new AssertionError("no account " + title);
    }

    /** Each record as "money date type kind/sub-kind account item remark rev1", in the order saved. */
    public static List<String> stored() {
        // Kind and sub-kind ids are resolved from the expense tables when i_type is '1', and from
        // the income tables otherwise. An empty remark leaves two spaces in a row, as in "500
        // <date> 2 其他/其他 1 1  0".
        Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getDatabase().rawQuery("SELECT i_money, i_date, i_type,"
                + " CASE i_type WHEN '1' THEN (SELECT kindtext FROM kind_table WHERE _id=i_kind)"
                + " ELSE (SELECT kindtext FROM in_kind_table WHERE _id=i_kind) END,"
                + " CASE i_type WHEN '1' THEN (SELECT kindstext FROM kinds_table WHERE _id=i_kinds)"
                + " ELSE (SELECT kindstext FROM in_kinds_table WHERE _id=i_kinds) END,"
                + " i_account, i_item, i_remark, i_rev1 FROM rec_table ORDER BY _id", null);
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) {
            out.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3) + "/" + c.getString(4)
                    + " " + c.getString(5) + " " + c.getString(6) + " " + c.getString(7) + " " + c.getString(8));
        }
        c.close();
        return out;
    }

    /** The given columns of each record, joined by a space, in the order saved. */
    public static List<String> rows(String cols) {
        Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getDatabase()
                .rawQuery("SELECT " + cols + " FROM rec_table ORDER BY _id", null);
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                sb.append(i == 0 ? "" : " ").append(c.getString(i));
            }
            out.add(sb.toString());
        }
        c.close();
        return out;
    }

    // ---- the jobs ----

    @Test
    public void expenseByKeypadAndPickersIsStoredAndSaveAndNewKeepsTheChoices() throws Exception {
        // Bank starts at 1000, and the saves below move it: −120 gives 880, +500 gives 1380, −35
        // gives 1345.
        int bank = account("Bank", "1", "1000");
        HomeActivity home = home();
        home.findViewById(R.id.mainBtnAdd).performClick();
        ExpenseManagerActivity act = opened(home, null);
        // The add button's tap opens on the expense page, index 1.
        assertEquals(1, act.mViewPagers.getCurrentItem());
        ExpenseFragment form = page(act, 1);
        AppDriver.savePng(act, "target/screens/expense.png");

        keys(act, "120");
        assertEquals("120", form.mEdMoney.getText().toString());
        assertEquals("expense amount in the money-out colour",
                ThemeManager.getCurrentTheme().moneyOutColor, form.mEdMoney.getCurrentTextColor());
        choose(form.mSpKind, "飲食");
        // With 午餐 picked, the stored row reads 飲食/午餐.
        chooseShown("午餐"); // the sub-kind list pops up by itself after a kind with several
        choose(form.mSpAcc, "Bank");
        form.mEdDate.performClick();
        DatePickerDialog picker = (DatePickerDialog) latestAlert();
        // DatePicker months count from zero, so month 4 is stored as 05: 2024/05/06.
        picker.updateDate(2024, 4, 6);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        form.mEdRemark.setText("noodles");
        AppDriver.savePng(act, "target/screens/expense-filled.png");

        // Save-and-new stores the record and stays on the form: the amount and remark are cleared,
        // while kind, sub-kind, account and item keep their picks. The account title shows the new
        // balance, 880.
        form.mBtnSaveNew.performClick();
        AppDriver.idle();
        assertEquals(List.of("120 2024/05/06 1 飲食/午餐 " + bank + " 1 noodles 0"), stored());
        assertEquals("880", balance("Bank"));
        assertEquals("amount cleared", "0", form.mEdMoney.getText().toString());
        assertEquals("", form.mEdRemark.getText().toString());
        assertEquals(List.of("飲食", "午餐", "Bank (880)", "一般"), List.of(form.mSpKind.getSelectedTitle(),
                form.mSpKinds.getSelectedTitle(), form.mSpAcc.getSelectedTitle(), form.mSpItem.getSelectedTitle()));

        // later() is needed because the save-and-new tap just before falls inside the double-tap
        // guard.
        later();
        form.mBtnSave.performClick(); // zero amount: asks first
        AlertDialog zero = latestAlert();
        assertEquals(act.getString(R.string.msg_money_zero), shadowOf(zero).getMessage().toString());
        // Declining the zero-amount question stores nothing, so one record remains.
        press(zero, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, stored().size());

        // the next page starts from the balance just saved, not the one it showed when it opened
        ((android.view.ViewGroup) ((android.view.ViewGroup) act.findViewById(R.id.tabstrip)).getChildAt(0)).getChildAt(2).performClick();
        AppDriver.idle();
        // The income page is index 2; clicking its amount field first makes the keypad type into
        // this page.
        ExpenseFragment income = page(act, 2);
        income.mEdMoney.performClick();
        keys(act, "500");
        choose(income.mSpAcc, "Bank");
        later();
        income.mBtnSaveNew.performClick();
        AppDriver.idle();
        assertEquals("1380", balance("Bank"));

        ((android.view.ViewGroup) ((android.view.ViewGroup) act.findViewById(R.id.tabstrip)).getChildAt(0)).getChildAt(1).performClick();
        AppDriver.idle();
        // Back on the expense page (tab child 1), whose form was cleared by save-and-new; clicking
        // the amount field points the keypad at it again.
        form.mEdMoney.performClick();
        keys(act, "9999999+1+1="); // a sum past ten million stays a plain number for the next step
        // Traced: 9999999 + 1 + 1 = 10000001.
        assertEquals("10000001", form.mEdMoney.getText().toString());
        // "C" clears, and "1.5+" leaves an addition pending.
        keys(act, "C1.5+");
        act.findViewById(R.id.calcBK).performClick();
        keys(act, ".5="); // the number left after the backspace has its point already
        // The backspace removes the pending '+', leaving 1.5; the later '.' adds nothing and '5'
        // is appended, so the result is 1.55, not 1.5 + .5.
        assertEquals("1.55", form.mEdMoney.getText().toString());
        keys(act, "C35");
        later();
        // A plain save stores the third record (index 2) with an empty remark, takes Bank from
        // 1380 to 1345, and finishes the screen with RESULT_OK.
        form.mBtnSave.performClick();
        AppDriver.idle();
        assertEquals("35 2024/05/06 1 飲食/午餐 " + bank + " 1  0", stored().get(2));
        assertEquals("1345", balance("Bank"));
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
    }

    @Test
    public void incomeWithPhotoAndPlaceRaisesTheBalanceAndShowsOnHome() throws Exception {
        // The permissions are granted up front, so the camera and location paths run without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // A controller is kept, rather than using AppDriver.start, so the test can pause, stop,
        // restart and resume home around the returned result.
        org.robolectric.android.controller.ActivityController<HomeActivity> homeScreen =
                org.robolectric.Robolectric.buildActivity(HomeActivity.class, AppDriver.launchIntent()).setup();
        HomeActivity home = homeScreen.get();
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        // A long press on the add button opens the entry screen on the income page, index 2.
        home.findViewById(R.id.mainBtnAdd).performLongClick();
        IntentForResult[] request = new IntentForResult[1];
        ExpenseManagerActivity act = opened(home, request);
        assertEquals(2, act.mViewPagers.getCurrentItem());
        ExpenseFragment form = page(act, 2);

        keys(act, "500");
        assertEquals("income amount in the money-in colour",
                ThemeManager.getCurrentTheme().moneyInColor, form.mEdMoney.getCurrentTextColor());
        choose(form.mSpKind, "其他");
        // Picking the kind 其他 also fills the sub-kind, with no second pick.
        assertEquals("其他", form.mSpKinds.getSelectedTitle());

        // the photo: the cropper's screen hands back its picture as Android would
        form.mImgPhoto.performClick();
        IntentForResult crop = shadowOf(act).getNextStartedActivityForResult();
        assertEquals("com.canhub.cropper.CropImageActivity", crop.intent.getComponent().getClassName());
        // A real 40×40 PNG is written to the cache, and the crop result's original and cropped
        // URIs both point at it, so the screen can load the picture.
        File picture = new File(ctx.getCacheDir(), "taken.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent cropped = new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
                new CropImage.ActivityResult(Uri.fromFile(picture), Uri.fromFile(picture), null, new float[8],
                        new android.graphics.Rect(0, 0, 40, 40), 0, new android.graphics.Rect(0, 0, 40, 40), 1));
        shadowOf(act).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
        AppDriver.idle();
        assertEquals("the picture replaces the camera hint", View.GONE, form.mTextPhoto.getVisibility());

        form.mImgPhoto.performClick(); // now it opens the picture through the app's file provider
        AppDriver.idle();
        Intent view = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Only the first 35 characters are compared (the content scheme and the provider
        // authority); the rest of the URI is left open.
        assertEquals("content://com.lib.valneria.provider", view.getData().toString().substring(0, 35));
        shadowOf(act).receiveResult(view, Activity.RESULT_CANCELED, null); // the viewer closes
        AppDriver.idle();

        // the place: the map screen opens on the last known fix, centres on the next one, a tap there picks it,
        // and it is handed back
        android.location.Location last = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        last.setLatitude(25.0);
        last.setLongitude(121.5);
        // The last known fix is a minute old and differs from the next one, so the picked place
        // shows which fix the map centred on.
        last.setTime(System.currentTimeMillis() - 60000);
        org.robolectric.shadows.ShadowLocationManager gps = shadowOf((android.location.LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE));
        gps.simulateLocation(last);
        form.mBtnLocation.performClick();
        IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        CashMapActivity map = AppDriver.start(pick.intent);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.0375);
        fix.setLongitude(121.5637);
        fix.setTime(System.currentTimeMillis());
        gps.simulateLocation(fix);
        AppDriver.idle();
        View mapView = ((com.google.android.gms.maps.MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getView();
        long t = android.os.SystemClock.uptimeMillis();
        float x = mapView.getWidth() / 2f, y = mapView.getHeight() / 2f;
        // A down and an up at the centre of the map view, at the same time and spot, act as a tap
        // on the point the map centred on.
        mapView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.savePng(map, "target/screens/map.png");
        map.findViewById(R.id.mBtnDone).performClick();
        // The map's result code and intent are delivered to the entry screen by hand, through the
        // request the entry screen made.
        shadowOf(act).receiveResult(pick.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        AppDriver.idle();
        assertEquals("the picked place (no address found)", "25.0375,121.5637", form.mEditLocation.getText().toString());

        form.mBtnSave.performClick();
        AppDriver.idle();
        // The income row reads type 2, 其他/其他, account 1, item 1 and an empty remark, and 現金 holds
        // 500.
        assertEquals(List.of("500 " + TODAY + " 2 其他/其他 1 1  0"), stored());
        assertEquals("500", balance("現金"));
        // i_gps keeps the latitude and longitude joined by " , ", and i_rev3 keeps the text shown
        // in the place field.
        assertEquals("25.0375 , 121.5637 25.0375,121.5637", rows("i_gps, i_rev3").get(0));
        String photo = rows("i_photo").get(0);
        assertTrue(photo, new File(photo).isFile());

        homeScreen.pause().stop(); // back on the home screen, as Android returns to it
        shadowOf(home).receiveResult(request[0].intent, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
        // Home gets the result while stopped, then restarts and resumes; its total then reads
        // NT$500.
        homeScreen.restart().resume();
        AppDriver.idle();
        assertEquals("NT$500", ((TextView) home.findViewById(R.id.text_money_center2)).getText().toString());
    }

    @Test
    public void editMovesTheRecordToAnotherAccountAndDeleteGivesTheMoneyBack() throws Exception {
        int bank = account("Bank", "1", "1000");
        DatabaseHelper db = new DatabaseHelper(ctx);
        // The records are inserted directly, so the balances are set by hand to match them: 現金 (id
        // 1) is −100 after the 100 lunch expense, and Bank is 1000 + 500 = 1500 after the bonus
        // income.
        db.insertExpense("100", TODAY, "1", "2", "1", "lunch", "1", TODAY + " 12:00:00", "", "AB12345678,1234", "", "", "0",
                "1", "", "", "");
        db.updateField("acc_table", 1, "accMoney", "-100");
        db.insertIncome("500", TODAY, "1", "1", Integer.toString(bank), "bonus", "1", TODAY + " 13:00:00", "", "", "", "",
                "0", "1");
        db.updateField("acc_table", bank, "accMoney", "1500");
        db.close();

        HomeActivity home = home();
        IntentForResult[] request = new IntentForResult[1];
        ExpenseManagerActivity act = openRecordRow(home, "lunch", request);
        // Opened from a record row, the editor has a single page and hides the tab strip.
        assertEquals("one page, no tabs", 1, act.mViewPagers.getAdapter().getCount());
        assertEquals(View.GONE, act.findViewById(R.id.tabstrip).getVisibility());
        ExpenseFragment form = page(act, 0);
        AppDriver.savePng(act, "target/screens/edit.png");
        assertEquals("100", form.mEdMoney.getText().toString());
        // Only the part before the comma shows as the invoice number, and the full stored value
        // survives the save.
        assertEquals("the stored invoice number shows", "AB12345678", form.mEdInvoice.getText().toString());

        form.mEdMoney.performClick();
        // "C" clears the loaded 100 before 80 is typed.
        keys(act, "C80");
        choose(form.mSpAcc, "Bank");
        form.mBtnSave.performClick();
        AppDriver.idle();
        // Moving the expense to Bank gives 現金 its 100 back (−100 to 0) and takes 80 from Bank
        // (1500 to 1420).
        assertEquals("80 " + TODAY + " 1 飲食/午餐 " + bank + " 1 lunch 0", stored().get(0));
        assertEquals("AB12345678,1234", rows("i_invoice").get(0));
        assertEquals("0", balance("現金"));
        assertEquals("1420", balance("Bank"));
        // The editor's result goes back to home before the next row is looked up in home's list.
        shadowOf(home).receiveResult(request[0].intent, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());

        for (String remark : new String[]{"lunch", "bonus"}) {
            act = openRecordRow(home, remark, request);
            act.findViewById(R.id.btn_delete).performClick();
            AlertDialog sure = latestAlert();
            assertEquals(act.getString(R.string.title_delete_sure), shadowOf(sure).getMessage().toString());
            press(sure, DialogInterface.BUTTON_POSITIVE);
            assertTrue(act.isFinishing());
            shadowOf(home).receiveResult(request[0].intent, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
            // Deleting lunch returns its 80 to Bank (1420 to 1500), and deleting bonus removes its
            // 500 (1500 to 1000).
            assertEquals(remark.equals("lunch") ? "1500" : "1000", balance("Bank"));
        }
        assertEquals(List.of(), stored());
        assertEquals("0", balance("現金"));
    }

    /** Taps the home list's record row with this remark and starts the edit screen it asks for. */
    static ExpenseManagerActivity openRecordRow(HomeActivity home, String remark, IntentForResult[] request) throws Exception {
        valneria.viewcontroller.fragment.HomeFragment page =
                (valneria.viewcontroller.fragment.HomeFragment) home.pagerAdapter.getItem(0);
        // Scrolls to the last item, so rows near the end of the list are laid out; only the
        // children laid out then are searched.
        page.mListView.scrollToPosition(page.recAdapter.getItemCount() - 1);
        AppDriver.idle();
        for (int i = 0; i < page.mListView.getChildCount(); i++) {
            View row = page.mListView.getChildAt(i);
            // A row matches when its texts contain "<TODAY> , <remark>", which is how a record row
            // shows its date and remark.
            if (AppDriver.texts(row).contains(TODAY + " , " + remark)) {
                row.performClick();
                return opened(home, request);
            }
        }
        throw new AssertionError("no row " + remark + " in " + AppDriver.texts(page.mListView));
    }

    @Test
    public void kindSubKindAndItemAddedFromThePickers() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.mainBtnAdd).performClick();
        ExpenseManagerActivity act = opened(home, null);
        ExpenseFragment form = page(act, 1);

        addFrom(form.mSpKind, "寵物");
        assertEquals("寵物", form.mSpKind.getSelectedTitle());
        form.mBtnSave.performClick(); // a new kind has no sub-kind yet: nothing is saved
        AppDriver.idle();
        // The in_hint3 toast is the refusal shown for the missing sub-kind.
        assertEquals(act.getString(R.string.in_hint3), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), stored());
        addFrom(form.mSpKinds, "獸醫");
        assertEquals("獸醫", form.mSpKinds.getSelectedTitle());
        addFrom(form.mSpItem, "旅行");
        assertEquals("旅行", form.mSpItem.getSelectedTitle());

        addFrom(form.mSpItem, "一般"); // a name that exists is refused, the choice stays
        assertEquals(act.getString(R.string.kind_dlg_exist), ShadowToast.getTextOfLatestToast());
        assertEquals("旅行", form.mSpItem.getSelectedTitle());
        addFrom(form.mSpKinds, " "); // an empty name too
        assertEquals(act.getString(R.string.kind_dlg_empty), ShadowToast.getTextOfLatestToast());
        assertEquals("獸醫", form.mSpKinds.getSelectedTitle());

        form.mEdMoney.performClick();
        keys(act, "60");
        // later() is needed because the earlier refused save tap falls inside the double-tap
        // guard.
        later();
        form.mBtnSave.performClick();
        AppDriver.idle();
        List<String> row = stored();
        assertEquals(1, row.size());
        assertTrue(row.get(0), row.get(0).startsWith("60 " + TODAY + " 1 寵物/獸醫 1 "));
        // Counting fields split on spaces from zero (money, date, type, kind/sub-kind, account,
        // item), field 5 is i_item's id; itemOf turns it back into text.
        assertEquals("旅行", itemOf(row.get(0).split(" ")[5]));

        // This member info marks the user as a group member who is not the manager.
        valneria.helper.MemberHelper.saveInfo(ctx, "{\"group_member\":true,\"group_manager\":false}");
        form.mSpKind.performClick(); // a family member uses the manager's kinds and may not add one
        AppDriver.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_new).performClick();
        AppDriver.idle();
        assertEquals(ctx.getString(R.string.msg_cannot_modify_category), ShadowToast.getTextOfLatestToast());
        // kind_table must still hold exactly 4 rows, which shows the refused add stored no new
        // kind.
        assertEquals(4L, android.database.DatabaseUtils.queryNumEntries(
                new DatabaseHelper(ctx).getDatabase(), "kind_table"));
    }

    static String itemOf(String id) {
        Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getDatabase()
                .rawQuery("SELECT itemtext FROM item_table WHERE _id=?", new String[]{id});
        // Returns null when no item has that id.
        String t = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return t;
    }

    @Test
    public void shortcutFromTheLauncherOpensTheExpenseForm() throws Exception {
        Intent create = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        List<android.content.pm.ResolveInfo> pickers = ctx.getPackageManager().queryIntentActivities(create, 0);
        // Exactly one activity must answer ACTION_CREATE_SHORTCUT; it runs and returns the
        // shortcut's name and launch intent as its result.
        assertEquals(1, pickers.size());
        create.setClassName(ctx, pickers.get(0).activityInfo.name);
        ShortCut picker = AppDriver.start(create);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent made = shadowOf(picker).getResultIntent();
        assertEquals(ctx.getString(R.string.widget_QuickName), made.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = made.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

        ShortCut launched = AppDriver.start(shortcut);
        // Launching the shortcut finishes ShortCut at once, and the activity it starts is the
        // entry screen on the expense page.
        assertTrue(launched.isFinishing());
        ExpenseManagerActivity act = AppDriver.next(launched);
        assertEquals("the expense page", 1, act.mViewPagers.getCurrentItem());
        assertEquals(act.getString(R.string.expense_add_title), ((TextView) act.findViewById(R.id.bar_title)).getText().toString());
        ExpenseFragment form = page(act, 1);
        keys(act, "45");
        form.mBtnSave.performClick();
        AppDriver.idle();
        // With nothing picked, the defaults are stored: 飲食/早餐, account 1 and item 1.
        assertEquals(List.of("45 " + TODAY + " 1 飲食/早餐 1 1  0"), stored());
    }
}
