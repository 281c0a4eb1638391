/*
 * Writes records with BarChartActivityTest's expense and income helpers, then opens reports
 * through its report helper: grid_item2 gives the current month's pie and grid_item1 the year pie.
 * When the year pie is gated, report is asserted to return null and the gate appears as the latest
 * alert dialog. The month test reads slice labels, touches a slice and checks by pixel colour on
 * the natively drawn chart, and drills into sub-kinds and then records. It also checks that the
 * pie refreshes after a sub-pie returns. The year tests cover the gate for a plain user in two
 * languages, and the login and coupon path that lifts it for a member.
 */
package valneria.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valneria.viewcontroller.BarChartActivityTest.byText;
import static valneria.viewcontroller.BarChartActivityTest.draw;
import static valneria.viewcontroller.BarChartActivityTest.expense;
import static valneria.viewcontroller.BarChartActivityTest.home;
import static valneria.viewcontroller.BarChartActivityTest.income;
import static valneria.viewcontroller.BarChartActivityTest.month;
import static valneria.viewcontroller.BarChartActivityTest.report;
import static valneria.viewcontroller.BarChartActivityTest.tapRow;
import static valneria.viewcontroller.BarChartActivityTest.year;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lib.valneria.AppDriver;
import com.lib.valneria.HomeActivity;
import com.lib.valneria.R;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.UUID;

import server.AppApiHost;
import server.MemberStore;
import valneria.helper.MemberHelper;
import valneria.model.DataExpandModel;
import valneria.utils.DateUtils;

/**
 * The pie chart reports from the home page's report picker (報表): the month pie of kinds, its sub-kind
 * pie and records, and the year pie behind its gate (ex edition, member or a recent licence check).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PieChartActivityTest {

    @Test
    public void monthPieOfKindsThenSubKindsThenRecords() throws Exception {
        String m = month(0);
        // Kind 1 gets 120.5 + 30 = 150.5 and kind 2 gets 49.5, for a total of 200; the labels then
        // read 150.5 / 200 = 75.25% and 49.5 / 200 = 24.75%, while the 500 income stays out of
        // this expense pie.
        expense("120.5", m + "/05", "1", "2");
        expense("30", m + "/06", "1", "3");
        expense("49.5", m + "/07", "2", "4");
        income("500", m + "/08");
        PieChartActivity pie = report(home(), R.id.grid_item2);

        List<String> texts = AppDriver.texts(pie.getWindow().getDecorView());
        assertTrue(texts.containsAll(List.of(m + "/01~" + DateUtils.getMonthDate(pie, 3), "合計 NT$ 200",
                "飲食 (75.25%)", "合計 NT$ 150.5", "交通 (24.75%)")));
        // a tap on the 交通 slice (the lower left quarter, from 180° on) pulls that slice out
        GraphicalView chart = pie.chartView;
        // sliceEdge samples at 1.05 radii, just outside the rim, so this colour can only appear at
        // 125° once the slice there has been pulled outward by the tap.
        int traffic = Color.rgb(0x81, 0xC3, 0x1D);
        assertNotEquals(traffic, sliceEdge(chart, 125));
        tap(chart, 135, 0.5f);
        assertEquals(traffic, sliceEdge(chart, 125));
        // At 305°, on the opposite side, this other colour is not found outside the rim, so only
        // the tapped slice has moved out.
        assertNotEquals(Color.rgb(0xF6, 0x9B, 0x42), sliceEdge(chart, 305));

        // Row 0 is 飲食, whose sub-kinds split 120.5 / 150.5 = 80.07% for sub-kind 2 and 30 / 150.5
        // = 19.93% for sub-kind 3.
        tapRow(pie, R.id.chartlist, 0);
        PieChartActivity food = AppDriver.next(pie);
        assertTrue(AppDriver.texts(food.getWindow().getDecorView()).containsAll(List.of("飲食", "午餐 (80.07%)", "晚餐 (19.93%)")));
        tapRow(food, R.id.chartlist, 0);
        Intent lunch = shadowOf(food).getNextStartedActivity();
        // The record list is asked for by sub-kind id: "2" is the sub-kind of the 120.5 record,
        // labelled 午餐.
        assertEquals("2", lunch.getStringExtra("kinds"));
        assertTrue(AppDriver.texts(AppDriver.start(lunch).getWindow().getDecorView()).containsAll(List.of("條件：子分類:午餐", "筆數：1")));
        // a record added meanwhile shows in the month pie once the sub-pie's back button returns
        expense("50", m + "/09", "1", "2");
        food.findViewById(R.id.btn_back).performClick();
        // Robolectric does not deliver the sub-pie's result by itself, so the result is handed to
        // the month pie here; the refreshed total is 200 + 50 = 250.
        shadowOf(pie).receiveResult(food.getIntent(), shadowOf(food).getResultCode(), shadowOf(food).getResultIntent());
        AppDriver.idle();
        assertTrue(AppDriver.texts(pie.getWindow().getDecorView()).contains("合計 NT$ 250"));

        // The income option opens a separate PieChartActivity, in which the 500 income is the only
        // slice.
        pie.findViewById(R.id.opt_2).performClick();
        PieChartActivity incomes = AppDriver.next(pie);
        assertTrue(AppDriver.texts(incomes.getWindow().getDecorView()).containsAll(List.of("薪資 (100%)", "合計 NT$ 500")));
        // The last-month button opens the previous month in a new activity; that month has no
        // records, so the empty group shows.
        incomes.findViewById(R.id.mBtnLastMonth).performClick();
        PieChartActivity last = AppDriver.next(incomes);
        assertTrue(AppDriver.texts(last.getWindow().getDecorView()).contains(month(-1) + "/01~" + DateUtils.getMonthDate(last, 3, -1)));
        assertEquals(View.VISIBLE, last.mGroupEmpty.getVisibility());
    }

    @Test
    public void yearPieMeetsAPlainUserWithTheGate() throws Exception {
        Activity home = home();
        // For a plain user the year report opens no activity; the VIP prompt is shown instead.
        assertNull(report(home, R.id.grid_item1));
        AlertDialog vip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(AppDriver.texts(vip.getWindow().getDecorView()).contains("請升級至VIP以解鎖此功能"));
        // Accepting the prompt leads to the in-app purchase description screen.
        vip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(InAppDescActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // With the language set to English, a fresh launch shows the gate with the buyex_title
        // string instead of the Chinese prompt.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("keyLang", "en").commit();
        Activity english = AppDriver.start(AppDriver.launchIntent());
        assertNull(report(english, R.id.grid_item1));
        assertTrue(AppDriver.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())
                .contains(english.getString(R.string.buyex_title)));
    }

    /** A member's VIP comes from the server as the app stores it (a coupon redeemed through the menu). */
    @Test
    public void yearPieOpensForAMember() throws Exception {
        // A random address, so that each run registers an account not used before.
        String email = UUID.randomUUID() + "@example.com";
        MemberStore.register(email, "Secret123");
        AppApiHost.addCoupon("VIP-" + email, 30);
        expense("12.5", year(0) + "/01/15", "2", "4");
        HomeActivity home = (HomeActivity) home();

        // Before login the coupon entry leads to LoginActivity; the second tap, after login, opens
        // the coupon input dialog instead.
        openCouponMenu(home);
        LoginActivity login = AppDriver.next(home);
        login.mEditAccount.setText(email);
        login.mEditPassword.setText("Secret123");
        login.mCheckTerms.setChecked(true);
        login.mBtnNormal.performClick();
        // Login goes through the server, so the test waits up to 10 s for the login screen to
        // finish.
        assertTrue(AppDriver.idleUntil(login::isFinishing, 10000));

        openCouponMenu(home);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) AppDriver.find(input.getWindow().getDecorView(), v -> v instanceof EditText)).setText("VIP-" + email);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until a dialog other than the input has appeared; that newer dialog is the
        // redemption's answer, confirmed with 確定.
        assertTrue(AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != input, 10000));
        Dialog done = ShadowDialog.getLatestDialog();
        byText(done.getWindow().getDecorView(), "確定").performClick();
        // The result of this wait is not asserted; if isVip never turns true, the report call
        // below gets the gate instead of a pie.
        AppDriver.idleUntil(MemberHelper::isVip, 10000);

        PieChartActivity pie = report(home, R.id.grid_item1);
        // The year pie covers the whole calendar year, and its only expense makes 交通 100%.
        assertTrue(AppDriver.texts(pie.getWindow().getDecorView())
                .containsAll(List.of(year(0) + "/01/01~" + year(0) + "/12/31", "交通 (100%)", "合計 NT$ 12.5")));
    }

    @Test
    public void amountsBelowOneStillShowThePie() throws Exception {
        // Amounts below one must still count: 0.25 + 0.5 = 0.75, giving 0.25 / 0.75 = 33.33% and
        // 0.5 / 0.75 = 66.67%, with the empty group hidden.
        expense("0.25", month(0) + "/02", "1", "1");
        expense("0.5", month(0) + "/03", "2", "4");
        PieChartActivity pie = report(home(), R.id.grid_item2);
        assertEquals(View.GONE, pie.mGroupEmpty.getVisibility());
        assertTrue(AppDriver.texts(pie.getWindow().getDecorView()).containsAll(List.of("飲食 (33.33%)", "交通 (66.67%)", "合計 NT$ 0.75")));
    }

    /**
     * Clicks every COUPON entry of the side menu's adapter; normally there is one, and the looper
     * is then run so its screen or dialog appears.
     */
    private static void openCouponMenu(HomeActivity home) {
        ListView menu = home.mListviewMenu;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((DataExpandModel) menu.getAdapter().getItem(i)).action == DataExpandModel.EAction.COUPON) {
                menu.performItemClick(null, i, i);
            }
        }
        AppDriver.idle();
    }

    /** Taps the chart at a point of the pie, given by its angle and its distance from the centre in radii. */
    private static void tap(GraphicalView chart, double degrees, float radii) {
        float[] p = piePoint(chart, degrees, radii);
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point, 50 ms apart, which the chart takes as a tap rather
        // than a drag.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
        AppDriver.idle();
    }

    /** The colour drawn just outside the pie's rim at that angle. */
    private static int sliceEdge(GraphicalView chart, double degrees) {
        float[] p = piePoint(chart, degrees, 1.05f);
        // draw renders the chart to a bitmap, so the colour is read from what the chart actually
        // painted.
        return draw(chart).getPixel((int) p[0], (int) p[1]);
    }

    private static float[] piePoint(View chart, double degrees, float radii) {
        // Takes the pie's radius as 0.35 of the view's shorter side. Angles start at 3 o'clock and
        // grow clockwise, because screen y grows downward: 90° is straight down and 180° is left.
        // For example, a 700 × 1000 view gives r = 245 per radius.
        float r = Math.min(chart.getWidth(), chart.getHeight()) * 0.35f * radii;
        return new float[]{chart.getWidth() / 2f + r * (float) Math.cos(Math.toRadians(degrees)),
                chart.getHeight() / 2f + r * (float) Math.sin(Math.toRadians(degrees))};
    }
}
