/*
 * Drives the 2x1 balance widget end to end under Robolectric, with ctx and widgets set fresh
 * before each test. setUp prepares the app through ExpenseManagerActivityTest.prepare and limits
 * update broadcasts to Widget2. The test binds a widget id, runs the configure activity that the
 * package manager resolves for it, and reads the views the app pushed through the shadow
 * AppWidgetManager. It then checks the shown date under a shifted time zone, records an expense
 * through the home screen's add form, checks the new balance, and rebuilds the views as after a
 * rotation.
 */
package com.lib.valneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;
import java.util.TimeZone;

import valneria.viewcontroller.ExpenseManagerActivity;
import valneria.viewcontroller.ExpenseManagerActivityTest;
import valneria.viewcontroller.fragment.ExpenseFragment;

/** The 2x1 balance widget: placed and configured from the launcher, then kept up to date by the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Widget2Test {
    Context ctx;
    ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        ctx = ExpenseManagerActivityTest.prepare();
        widgets = shadowOf(AppWidgetManager.getInstance(ctx));
        // Without this, Robolectric would also deliver Widget2's update broadcasts to the other
        // widget providers.
        WidgetTest.explicitOnly(Widget2.class);
    }

    /**
     * Casts the found view to TextView, so an id that names another kind of view throws
     * ClassCastException.
     */
    static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void configuredAccountShowsItsBalanceAndFollowsANewRecord() throws Exception {
        ExpenseManagerActivityTest.account("Bank", "1", "1000");
        // The launcher binds a new id to the provider, then opens the activity that configures it.
        int id = 31;
        widgets.bindAppWidgetId(id, new ComponentName(ctx, Widget2.class));
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setPackage(ctx.getPackageName());
        // The configure screen is found by action and package, as a launcher finds it, and
        // AppDriver.start below expects it to be a Widget2Configure.
        ResolveInfo screen = ctx.getPackageManager().resolveActivity(configure, 0);
        configure.setClassName(ctx, screen.activityInfo.name).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Widget2Configure config = AppDriver.start(configure);
        Spinner accounts = config.findViewById(R.id.spinner_account);
        // accountNames is copied into a list to find Bank's position; the assertion message prints
        // every name if Bank or 現金 is missing.
        int bank = java.util.Arrays.asList(config.accountNames.toArray()).indexOf("Bank");
        assertTrue(config.accountNames.toString(), bank >= 0 && config.accountNames.contains("現金"));
        accounts.setSelection(bank);
        config.findViewById(R.id.rb_color_black).performClick();
        AppDriver.savePng(config, "target/screens/widget2-config.png");
        // OK returns RESULT_OK carrying the widget id, which tells the launcher to keep the
        // widget, then finishes the screen.
        config.findViewById(R.id.btn_ok).performClick();
        AppDriver.idle();
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        View widget = widgets.getViewFor(id);
        assertEquals("Bank", text(widget, R.id.widget_account));
        assertEquals("NT$", text(widget, R.id.widget_sign));
        assertEquals("1,000", text(widget, R.id.widget_money));
        // Year, then month and day without leading zeros (one or two digits), then hh:mm:ss.
        assertTrue(text(widget, R.id.widget_time).matches("\\d{4}/\\d{1,2}/\\d{1,2} \\d\\d:\\d\\d:\\d\\d"));
        // the date is the phone's own, also where it differs from Greenwich's
        TimeZone zone = TimeZone.getDefault();
        // Picks a zone whose date differs from GMT's right now. At 15:00 GMT, Etc/GMT-14 (UTC+14)
        // is already 05:00 the next day; at 09:00 GMT, Etc/GMT+12 (UTC−12) is still 21:00 the day
        // before.
        boolean afternoon = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY) >= 12;
        TimeZone.setDefault(TimeZone.getTimeZone(afternoon ? "Etc/GMT-14" : "Etc/GMT+12"));
        try {
            // onUpdate is called directly so the time text is rebuilt under the changed default
            // zone.
            new Widget2().onUpdate(ctx, AppWidgetManager.getInstance(ctx), new int[]{id});
            AppDriver.idle();
            Calendar now = Calendar.getInstance();
            assertTrue(text(widgets.getViewFor(id), R.id.widget_time).startsWith(now.get(Calendar.YEAR) + "/"
                    + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH) + " "));
        } finally {
            // Restored in finally, so a failed assertion does not leave the shifted zone in place
            // for later tests.
            TimeZone.setDefault(zone);
        }
        // The black colour chosen on the configure screen stays on the money text.
        assertEquals(Color.BLACK, ((TextView) widget.findViewById(R.id.widget_money)).getCurrentTextColor());

        // A 120 expense on Bank from the home screen's add button: leaving the form updates the widget.
        ActivityController<HomeActivity> homeScreen = Robolectric.buildActivity(HomeActivity.class, AppDriver.launchIntent()).setup();
        HomeActivity home = homeScreen.get();
        HomeActivityTest.drainStarted(home);
        home.findViewById(R.id.mainBtnAdd).performClick();
        // The add button starts the form for a result; its intent is taken from the shadow and
        // built here, because the test has to start the form itself.
        IntentForResult add = shadowOf(home).getNextStartedActivityForResult();
        ActivityController<ExpenseManagerActivity> form = Robolectric.buildActivity(ExpenseManagerActivity.class, add.intent).setup();
        // Page 1 of the form's pager is the expense page.
        ExpenseFragment expense = ExpenseManagerActivityTest.page(form.get(), 1);
        ExpenseManagerActivityTest.keys(form.get(), "120");
        ExpenseManagerActivityTest.choose(expense.mSpAcc, "Bank");
        expense.mBtnSave.performClick();
        AppDriver.idle();
        assertTrue(form.get().isFinishing());
        // The form is destroyed before the check, since leaving the form is what updates the
        // widget.
        form.pause().stop().destroy();
        AppDriver.idle();
        // 1000 − 120 = 880, shown without a separator because it is below a thousand.
        assertEquals("880", text(widgets.getViewFor(id), R.id.widget_money));

        // The launcher rebuilds its views from the last ones the app pushed (rotation, launcher restart).
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
        widget = widgets.getViewFor(id);
        assertEquals("Bank", text(widget, R.id.widget_account));
        assertEquals("880", text(widget, R.id.widget_money));
        // Drawn at 292x148 pixels.
        WidgetTest.png(widget, 292, 148, "target/screens/widget-2x1.png");
        homeScreen.pause().stop().destroy();
    }
}
