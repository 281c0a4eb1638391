/*
 * Tests the 4x1 quick widget. setUp sets Pref_FirstUse and main.lastTime and limits update
 * broadcasts to Widget. The test creates the widget through the shadow AppWidgetManager and picks
 * a new skin on the settings screen opened from the home drawer. It then sends the system's update
 * broadcast so the provider redraws, and clicks the three buttons to check which activity each
 * starts and with what extras. png and explicitOnly are static so that Widget2Test can reuse them.
 */
package com.lib.valneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import valneria.model.DataExpandModel.EAction;
import valneria.viewcontroller.ExpenseManagerActivity;
import valneria.viewcontroller.RecordActivity;
import valneria.viewcontroller.SettingActivity;

/** The 4x1 quick widget as the launcher places it: its skin from the settings, its three buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
    Context ctx;
    ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(ctx));
        explicitOnly(Widget.class);
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("Pref_FirstUse", 1).commit();
        main.lastTime = 1;
    }

    /** Draws a widget's view at a launcher cell size into a PNG (to look at). */
    public static void png(View view, int width, int height, String path) throws IOException {
        // Exact measure specs force the view to the given cell size whatever its layout params
        // say; layout then places it at the origin so that draw fills the whole bitmap.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        // getParentFile is null for a bare file name, so path must include a folder.
        new File(path).getParentFile().mkdirs();
        // try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static int skinColour(View widget) {
        // Expects the widget root's background to be a GradientDrawable and reads the
        // default-state colour of its fill.
        return ((GradientDrawable) widget.getBackground()).getColor().getDefaultColor();
    }

    /**
     * Robolectric hands an explicit broadcast to every receiver whose filter has its action; Android only to the
     * component it names. The other widget providers (same action) are unregistered, so each goes where Android sends it.
     */
    public static void explicitOnly(Class<?> provider) {
        // Receivers for other actions are left alone, as is the given provider itself.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.intentFilter.matchAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE) && w.broadcastReceiver.getClass() != provider) {
                RuntimeEnvironment.getApplication().unregisterReceiver(w.broadcastReceiver);
            }
        }
    }

    /** The system's update broadcast to the provider (after a reboot, or when the launcher restores its widgets). */
    static void systemUpdate(Context ctx, Class<?> provider, int... ids) {
        // setComponent makes the broadcast explicit; after explicitOnly it reaches only this
        // provider.
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(ctx, provider));
        ctx.sendBroadcast(update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        // Idling runs the provider's onReceive and the view update before the caller reads the
        // views.
        AppDriver.idle();
    }

    @Test
    public void skinFollowsTheSettingAndButtonsOpenHomeAddFormAndRecords() throws Exception {
        int id = widgets.createWidget(Widget.class, R.layout.widgetview);
        View widget = widgets.getViewFor(id);
        assertEquals("blue skin by default", 0xFF1E88E5, skinColour(widget));
        // The three labels in order; the buttons below are clicked in the same order.
        assertEquals(java.util.List.of("主頁", "記一筆", "明細"), AppDriver.texts(widget));

        // The user picks the pink skin in the settings (drawer > 設定).
        ActivityController<HomeActivity> homeScreen = Robolectric.buildActivity(HomeActivity.class, AppDriver.launchIntent()).setup();
        HomeActivity home = homeScreen.get();
        HomeActivityTest.drainStarted(home);
        HomeActivityTest.openDrawer(home);
        Intent open = HomeActivityTest.tapRow(home, EAction.Setting).intent;
        // Home is paused before the settings screen is created and stopped after it, the order
        // Android uses when one activity covers another.
        homeScreen.pause();
        ActivityController<SettingActivity> settingsScreen = Robolectric.buildActivity(SettingActivity.class, open).setup();
        homeScreen.stop();
        SettingActivity settings = settingsScreen.get();
        ListView list = settings.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // The skin preference is found by key rather than by position. setSelection brings it
            // into view, because the list holds children only for visible rows, which getChildAt
            // reaches by index minus the first visible position.
            if (list.getItemAtPosition(i) instanceof Preference && "keyWSkin".equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                list.setSelection(i);
                AppDriver.idle();
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                AppDriver.idle();
            }
        }
        AlertDialog skins = ShadowAlertDialog.getLatestAlertDialog();
        // The pink entry is chosen by the index of its label in the chooser.
        shadowOf(skins).clickOnItem(AppDriver.texts(skins.getListView()).indexOf("粉紅"));
        AppDriver.idle();
        // The new skin shows only after an update broadcast, and the view is read again because
        // the update replaces it.
        systemUpdate(ctx, Widget.class, id);
        widget = widgets.getViewFor(id);
        assertEquals("pink skin after the setting", 0xFFEC407A, skinColour(widget));
        png(widget, 640, 110, "target/screens/widget-4x1-pink.png");

        widget.findViewById(R.id.widget_btn1).performClick();
        // getNextStartedActivity takes the next intent from the application's queue, so each
        // button's intent is read right after its click.
        Intent toHome = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        // The default of -1 tells a missing extra apart from the 0 the button sends.
        assertEquals(0, toHome.getIntExtra("isBarcodeWidget", -1));

        widget.findViewById(R.id.widget_btn2).performClick();
        // The started intent is built into a real activity so that its pager and intent can be
        // checked.
        ExpenseManagerActivity add = AppDriver.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("the expense page of the form", 1, valneria.viewcontroller.ExpenseManagerActivityTest.pager(add).getCurrentItem());
        assertEquals("1001", add.getIntent().getStringExtra("kind"));

        widget.findViewById(R.id.widget_btn3).performClick();
        RecordActivity records = AppDriver.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AlertDialog range = ShadowAlertDialog.getLatestAlertDialog();
        // Starting the record screen first opens a dialog that holds the start-date field.
        assertTrue("the record list asks for its range first", range.isShowing() && range.findViewById(R.id.s_startDate) != null);
        assertTrue(records.findViewById(R.id.reclist).isShown());
    }
}
