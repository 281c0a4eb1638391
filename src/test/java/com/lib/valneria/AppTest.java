/*
 * Checks App's start-up and the events it posts on the RxBus when the app comes back from the
 * background. The first test boots through ReturningUserApp, whose preferences exist before
 * App.onCreate runs, checks the theme colours, label and month range on the home screen, then
 * leaves and returns with App.backgroundTime moved five minutes back and checks the events and how
 * the home page reacts. The second pins the threshold with plain activities. tearDown clears the
 * preferences and reloads main's static settings so later tests see the defaults.
 */
package com.lib.valneria;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;


import com.google.gson.JsonObject;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.theme.DarkNavyTheme;
import bus.RxBusProvider;
import bus.Subscribe;
import server.AppApiHost;
import valneria.config.event.LifeCycleEvent;
import valneria.viewcontroller.fragment.HomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's start: App with the stored theme and settings, the home screen, and what the home screen does when the
 * app comes back from the background (START: page 0 back on today and a cloud sync; RESUME_IDLE after five minutes).
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /** A user who chose the dark navy theme, the 支出/收入 signs and months from the 25th, starting the app again. */
    public static class ReturningUserApp extends App {
        @Override
        public void onCreate() {
            // Written with commit, which writes synchronously, before super.onCreate, so App reads
            // these values on this very start; Pref_FirstUse 1 keeps the privacy dialog away.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString("keyBG", "1").putString("keyOutInSign", "5").putString("keyMonthStart", "25")
                    .putInt("Pref_FirstUse", 1).commit();
            super.onCreate();
        }
    }

    public static class Recorder {
        /**
         * Events in the order the bus delivers them, so tests can assert order as well as content.
         */
        final List<LifeCycleEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(LifeCycleEvent event) {
            events.add(event);
        }
    }

    /** main keeps its settings in statics, which outlive this test: back to the defaults. */
    @After
    public void tearDown() {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing alone would leave main's statics as loaded; loadSettings rereads them from the
        // now empty preferences.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        main.loadSettings(context);
    }

    @Test
    @Config(application = ReturningUserApp.class)
    public void startShowsStoredSettingsAndReturnRefreshesAndSyncs() throws Exception {
        // launchIntent starts the servers and takes earlier tests' screens off the bus; the
        // controller is kept to drive pause, stop and restart later.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, AppDriver.launchIntent()).setup();
        AppDriver.idle();
        HomeActivity home = controller.get();

        // keyBG "1" is expected to select this theme, so its colour is built here to compare
        // against both backgrounds.
        int navy = new DarkNavyTheme(home).mainBgColor;
        assertEquals(navy, ((ColorDrawable) home.findViewById(R.id.body).getBackground()).getColor());
        HomeFragment page = (HomeFragment) home.pagerAdapter.getItem(0);
        assertEquals(navy, ((ColorDrawable) page.getView().getBackground()).getColor());
        List<String> texts = AppDriver.texts(home.getWindow().getDecorView());
        // No record is stored in this test, so the expense total is zero, shown with the label
        // keyOutInSign selects.
        assertTrue(texts.toString(), texts.contains("支出NT$0"));
        // Months start on the 25th: on day 10 of a month the range runs from day 25 of the
        // previous month to day 24 of this one; on day 25 or later it starts on day 25 of this
        // month.
        Calendar first = Calendar.getInstance();
        if (first.get(Calendar.DAY_OF_MONTH) < 25) first.add(Calendar.MONTH, -1);
        first.set(Calendar.DAY_OF_MONTH, 25);
        Calendar last = (Calendar) first.clone();
        last.add(Calendar.MONTH, 1);
        last.add(Calendar.DAY_OF_MONTH, -1);
        String month = String.format(Locale.US, "%1$tY/%1$tm/%1$td~%2$tY/%2$tm/%2$td", first, last);
        assertTrue(texts.toString(), texts.contains(month));

        // The user taps another day, leaves the app for five minutes, and a notice is published meanwhile.
        assertTrue(tapOtherDay(page.widget));
        // Confirms the tap moved the selection, so the later return to today is a real change.
        assertNotEquals(CalendarDay.today(), page.widget.getSelectedDate());
        // Registered before leaving, so every event posted by the return is caught.
        Recorder recorder = new Recorder();
        RxBusProvider.get().register(recorder);
        controller.pause().stop();
        JsonObject notice = new JsonObject();
        notice.addProperty("id", "n1");
        notice.addProperty("title", "系統維護公告");
        // Published while the app is away, so only a fetch made on return can show it.
        AppApiHost.publishAd("finapp_broadcast", notice);
        ((App) home.getApplication()).backgroundTime -= 300000;
        controller.restart().resume();
        // Unregistered at once so the list holds only the events of this one return.
        RxBusProvider.get().unregister(recorder);

        // RESUME_IDLE is posted before START.
        assertEquals(Arrays.asList(LifeCycleEvent.RESUME_IDLE, LifeCycleEvent.START), recorder.events);
        assertEquals(CalendarDay.today(), page.widget.getSelectedDate());
        // The notice arrives from another thread, hence the idling until its group shows.
        assertTrue(AppDriver.idleUntil(() -> page.getView().findViewById(R.id.group_broadcast).isShown(), 10000));
        assertTrue(AppDriver.texts(page.getView()).contains("系統維護公告"));
    }

    @Test
    public void onlyAReturnAfterFiveMinutesAwayPostsResumeIdle() {
        App app = (App) RuntimeEnvironment.getApplication();
        Recorder recorder = new Recorder();
        RxBusProvider.get().register(recorder);
        try {
            // Starting a second activity while the first is visible adds no START, and closing it
            // posts nothing: one START only.
            ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
            ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
            second.pause().stop().destroy();
            assertEquals(Collections.singletonList(LifeCycleEvent.START), recorder.events);

            recorder.events.clear();
            first.pause().stop();
            // 299 seconds away, under five minutes: START only.
            app.backgroundTime -= 299000;
            first.restart();
            assertEquals(Collections.singletonList(LifeCycleEvent.START), recorder.events);

            recorder.events.clear();
            // restart leaves the activity started but not resumed, so it can be stopped without a
            // pause.
            first.stop();
            // 300 seconds plus the real time elapsed crosses the threshold, so RESUME_IDLE
            // precedes START.
            app.backgroundTime -= 300000;
            first.restart();
            assertEquals(Arrays.asList(LifeCycleEvent.RESUME_IDLE, LifeCycleEvent.START), recorder.events);
        } finally {
            // In finally so a failed assertion does not leave the recorder on the static bus for
            // later tests.
            RxBusProvider.get().unregister(recorder);
        }
    }

    /** Taps a shown day of the calendar other than today, as a user does; false when none shows. */
    private static boolean tapOtherDay(View v) {
        // Only cells with a visible area count, and the text is compared with today's day number
        // alone, so a cell of another month that shows the same number is skipped too.
        if (v instanceof CheckedTextView && v.getGlobalVisibleRect(new Rect())
                && !((CheckedTextView) v).getText().toString().equals(String.valueOf(CalendarDay.today().getDay()))) {
            return v.performClick();
        }
        // Depth first; the search ends at the first cell whose click succeeds.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (tapOtherDay(((ViewGroup) v).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }
}
