/*
 * Checks main's static settings and helpers under Robolectric. loadSettings copies the default
 * shared preferences into static fields, and the format helpers turn amount strings into grouped
 * text. The toast helpers are called from a worker thread and then shown on the main looper.
 * main's fields are static and outlive each test, so tearDown empties the preferences and reloads
 * them, and every test starts from the defaults.
 */
package com.lib.valneria;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * main's settings as the screens read them (signs, currency, periods, vibration, language), its amount formats,
 * and its toasts from worker threads.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** main keeps its settings in statics, which outlive this test: back to the defaults. */
    @After
    public void tearDown() {
        Context context = RuntimeEnvironment.getApplication();
        // commit rather than apply, so the empty preferences are written before loadSettings reads
        // them on the next line.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        main.loadSettings(context);
    }

    @Test
    public void loadSettingsReadsThePreferences() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("keyOutInSign", "5")
                .putString("keySign", "2")
                .putString("keyMonthStart", "25")
                .putBoolean("keyStartMonday", true)
                .putString("keyVibList", "0")
                .putString("keyLang", "en")
                .commit();
        // Set to true first, so the assertion below proves that loadSettings overwrote it from
        // keyVibList and did not keep an earlier value.
        main.vibrateEnabled = true;

        main.loadSettings(context);

        assertEquals("支出", main.outSign);
        assertEquals("收入", main.inSign);
        assertEquals("US$", main.currencyName);
        assertEquals(25, main.monthStart);
        assertTrue(main.startMonday);
        assertFalse(main.vibrateEnabled);
        assertEquals(main.ELanguage.ENG, main.language);
        // No preference for hideNews is written here, so its value comes from what loadSettings
        // derives from the other keys or from its default.
        assertTrue(main.hideNews);
    }

    @Test
    public void amountsAreGroupedAndCutNotRounded() {
        // 1234567.8919 keeps three decimals and drops the fourth digit 9 instead of rounding to
        // .892. -1234.50 loses its trailing zero, and text that is not a number gives "0".
        assertEquals("1,234,567.891", main.formatThousands("1234567.8919"));
        assertEquals("-1,234.5", main.formatThousands("-1234.50"));
        assertEquals("0", main.formatThousands("abc"));
        // With 2 digits, 1234.5678 becomes 1,234.56, where rounding would have given .57.
        assertEquals("1,234.56", main.formatDecimal("1234.5678", 2));
        // An empty pattern still formats the float, giving 12.5.
        assertEquals("12.5", main.formatWithPattern("", 12.5f));
    }

    @Test
    public void toastsFromAWorkerThreadShow() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // As the cloud login does from its background task.
        Thread worker = new Thread(() -> {
            main.showToast(context, "已儲存", false);
            main.showCustomToast(context, "登入失敗");
        });
        worker.start();
        worker.join();
        // join makes sure both toasts were posted from the worker before the main looper is idled
        // to show them.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowToast.showedToast("已儲存"));
        assertTrue(ShadowToast.showedToast("登入失敗"));
    }
}
