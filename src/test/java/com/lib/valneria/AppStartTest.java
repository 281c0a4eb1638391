package com.lib.valneria;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.theme.LightTheme;
import app.theme.ThemeManager;
import bus.RxBusProvider;
import bus.Subscribe;
import valneria.config.event.LifeCycleEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The app's start: App from the manifest with its theme, the settings main loads from the
 * preferences, and the lifecycle events App posts when the app returns from the background.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    public static class Recorder {
        final List<LifeCycleEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(LifeCycleEvent event) {
            events.add(event);
        }
    }

    private final Recorder recorder = new Recorder();
    private App app;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        RxBusProvider.get().register(recorder);
    }

    @After
    public void tearDown() {
        RxBusProvider.get().unregister(recorder);
    }

    @Test
    public void appStartsWithThemeAndPostsStartOnFirstScreen() {
        assertSame(app, App.getAppContext());
        assertTrue(ThemeManager.getCurrentTheme() instanceof LightTheme);

        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(Collections.singletonList(LifeCycleEvent.START), recorder.events);
    }

    @Test
    public void returnAfterFiveMinutesPostsResumeIdleFirst() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        recorder.events.clear();

        screen.pause().stop();
        app.backgroundTime -= 299000;
        screen.restart();
        assertEquals(Collections.singletonList(LifeCycleEvent.START), recorder.events);

        recorder.events.clear();
        screen.stop();
        app.backgroundTime -= 300000;
        screen.restart();
        assertEquals(Arrays.asList(LifeCycleEvent.RESUME_IDLE, LifeCycleEvent.START), recorder.events);
    }

    @Test
    public void loadSettingsReadsThePreferences() {
        Context context = app;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("keyOutInSign", "5")
                .putString("keyMonthStart", "25")
                .putBoolean("keyStartMonday", true)
                .putString("keyVibList", "0")
                .putString("keyLang", "en")
                .commit();
        main.vibrateEnabled = true;

        main.loadSettings(context);

        assertEquals("支出", main.outSign);
        assertEquals("收入", main.inSign);
        assertEquals(25, main.monthStart);
        assertTrue(main.startMonday);
        assertFalse(main.vibrateEnabled);
        assertEquals(main.ELanguage.ENG, main.language);
        assertTrue(main.hideNews);
    }
}
