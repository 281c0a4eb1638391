/*
 * Drives the app lock through Robolectric ActivityControllers so that screens start, pause and
 * stop in an explicit order. draw turns dot indices into touch events, shownLock finds the lock
 * dialog on screen, pattern reads the stored pattern, and open moves from one screen to the next
 * in Android's order. The first test goes from the settings to the lock menu. There it sets a
 * pattern (a short one and a mismatched confirmation are both refused), returns without a lock
 * prompt, changes the pattern after the old one is entered, and turns the lock off. The second
 * test stores a pattern before launch. It checks the prompt at start, a refused wrong unlock code,
 * unlocking, and a new prompt when the record list is opened directly.
 */
package valneria.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lib.valneria.AppDriver;
import com.lib.valneria.HomeActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The app lock: setting, changing and removing the pattern from the settings, and the lock it puts on the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LockSettingActivityTest {
    /**
     * Application context, assigned in setUp before each test.
     */
    Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        main.lastTime = 1;
        // Cleared so the latest toast read in a test comes from that test.
        ShadowToast.reset();
    }

    static void frame() {
        // Moves the main looper 200 ms forward so posted and delayed UI work runs before the next
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Draws a pattern through the 3x3 dots given by index (row * 3 + column), as a finger does. */
    static void draw(View lock, int... dots) {
        // Dot i maps to column i % 3 and row i / 3, at the cell centre. On a 300 x 300 view, dot 5
        // gives x = 2.5 * 100 = 250 and y = 1.5 * 100 = 150. The first event is DOWN, the last UP,
        // the others MOVE, 10 ms apart.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = (dots[i] % 3 + 0.5f) * lock.getWidth() / 3f;
            float y = (dots[i] / 3 + 0.5f) * lock.getHeight() / 3f;
            lock.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10L, action, x, y, 0));
        }
        frame();
    }

    String pattern() {
        // Empty when no pattern is stored; otherwise the dot indices as digits, as in "0125".
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("key_user_lock_number", "");
    }

    /** The lock dialog on screen, or null. */
    static Dialog shownLock() {
        // The shown-dialog list can still hold dialogs that were closed, so only one that is
        // showing and holds the pattern view counts.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.pattern_lock_view) != null) {
                return d;
            }
        }
        return null;
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Starts what the screen asked for, as Android does: the new screen shows, then the old one stops. */
    static <T extends android.app.Activity> ActivityController<T> open(ActivityController<?> from, Class<T> cls, Intent intent) {
        // Pauses the old screen, builds and sets up the new one, then stops the old one, so code
        // tied to those lifecycle steps runs in Android's order.
        from.pause();
        ActivityController<T> next = Robolectric.buildActivity(cls, intent).setup();
        from.stop();
        frame();
        return next;
    }

    @Test
    public void patternIsSetChangedAndTurnedOff() throws Exception {
        ActivityController<HomeActivity> home = SettingActivityTest.startHome(ctx);
        ActivityController<SettingActivity> settings = SettingActivityTest.openSettings(home);
        SettingActivityTest.tap(settings.get(), "keyPWD");
        ActivityController<LockMenuActivity> menu = open(settings, LockMenuActivity.class, shadowOf(settings.get()).getNextStartedActivity());
        LockMenuActivity m = menu.get();
        // The change row stays hidden until a pattern exists.
        assertEquals(View.GONE, m.findViewById(R.id.rl_change_code).getVisibility());

        m.findViewById(R.id.rl_lock).performClick();
        ActivityController<LockSettingActivity> set = open(menu, LockSettingActivity.class, shadowOf(m).getNextStartedActivity());
        LockSettingActivity s = set.get();
        View dots = s.findViewById(R.id.pattern_lock_view);
        assertEquals(ctx.getString(R.string.lock_choose_pattern), text(s.findViewById(R.id.tv_guide)));
        draw(dots, 0, 1, 2);
        // Three dots are refused, and the next-step button stays hidden until a pattern of four
        // dots (0, 1, 2, 5) is drawn.
        assertEquals(ctx.getString(R.string.lock_wrong_pattern), text(s.findViewById(R.id.tv_guide)));
        assertEquals(View.GONE, s.findViewById(R.id.btn_right).getVisibility());
        draw(dots, 0, 1, 2, 5);
        s.findViewById(R.id.btn_right).performClick();
        draw(dots, 0, 1, 2, 4);
        // A confirmation that differs from the first pattern is refused, and nothing is stored.
        assertEquals(ctx.getString(R.string.lock_wrong_first_pattern), text(s.findViewById(R.id.tv_error)));
        assertEquals("", pattern());
        // Goes back to the first step so the pattern can be chosen again.
        s.findViewById(R.id.btn_first_step).performClick();
        draw(dots, 0, 1, 2, 5);
        s.findViewById(R.id.btn_right).performClick();
        draw(dots, 0, 1, 2, 5);
        // Finishing happens on a delay, so the looper is moved 500 ms forward before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(s.isFinishing());
        assertEquals("0125", pattern());

        // Returns to the menu in Android's order: the lock screen pauses, the menu restarts and
        // resumes, then the lock screen stops and is destroyed.
        set.pause();
        menu.restart().resume();
        set.stop().destroy();
        frame();
        assertNull("the pattern just set is not asked for at once", shownLock());
        assertEquals(View.VISIBLE, m.findViewById(R.id.rl_change_code).getVisibility());
        assertEquals("no fingerprint hardware: no fingerprint row", View.GONE, m.findViewById(R.id.rl_fingerprint).getVisibility());

        m.findViewById(R.id.rl_change_code).performClick();
        ActivityController<LockSettingActivity> change = open(menu, LockSettingActivity.class, shadowOf(m).getNextStartedActivity());
        LockSettingActivity c = change.get();
        dots = c.findViewById(R.id.pattern_lock_view);
        assertEquals(ctx.getString(R.string.lock_enter_old_pw), text(c.findViewById(R.id.tv_guide)));
        // A wrong old pattern is refused before a new one can be drawn.
        draw(dots, 0, 3, 6, 7);
        assertEquals(ctx.getString(R.string.lock_wrong_old_pattern), text(c.findViewById(R.id.tv_error)));
        draw(dots, 0, 1, 2, 5);
        assertEquals(ctx.getString(R.string.lock_choose_pattern), text(c.findViewById(R.id.tv_guide)));
        draw(dots, 6, 7, 8, 5);
        c.findViewById(R.id.btn_right).performClick();
        draw(dots, 6, 7, 8, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("6785", pattern());

        change.pause();
        menu.restart().resume();
        change.stop().destroy();
        // Tapping the lock row again with a pattern set turns the lock off.
        m.findViewById(R.id.rl_lock).performClick();
        assertEquals("", pattern());
        // The default is true, so this passes only if false was written.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("key_open_finger_printer", true));
        assertEquals(View.GONE, m.findViewById(R.id.rl_change_code).getVisibility());
        menu.pause().stop().destroy();
        settings.destroy();
        home.destroy();
    }

    @Test
    public void lockAsksAtStartAndOnTheWidgetsRecordList() throws Exception {
        // A fingerprint was chosen, but this device has no fingerprint hardware: the lock shows the pattern alone.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("Pref_FirstUse", 1)
                .putString("key_user_lock_number", "0125").putBoolean("key_open_finger_printer", true).commit();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, AppDriver.launchIntent()).setup();
        frame();
        Dialog lock = shownLock();
        assertNotNull(lock);
        assertEquals(View.GONE, lock.findViewById(R.id.img_finger).getVisibility());
        draw(lock.findViewById(R.id.pattern_lock_view), 0, 1, 2, 4);
        // A wrong pattern keeps the dialog open and changes its title.
        assertTrue(lock.isShowing());
        assertEquals(ctx.getString(R.string.lock_try_again), text(lock.findViewById(R.id.tv_title)));

        // Forgotten pattern: a wrong unlock code is refused and the pattern stays.
        lock.findViewById(R.id.btn_forget).performClick();
        frame();
        AlertDialog code = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) code.findViewById(R.id.edit_text)).setText("1234");
        code.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frame();
        assertEquals(ctx.getString(R.string.lock_wrong_password_unlock), ShadowToast.getTextOfLatestToast());
        assertTrue(lock.isShowing());
        assertEquals("0125", pattern());

        draw(lock.findViewById(R.id.pattern_lock_view), 0, 1, 2, 5);
        assertFalse(lock.isShowing());

        // The widget's record-list button (Widget: new Intent(context, RecordActivity.class)) asks again.
        ActivityController<RecordActivity> records = open(home, RecordActivity.class, new Intent(ctx, RecordActivity.class));
        Dialog again = shownLock();
        assertNotNull(again);
        // A three-dot pattern is too short and does not unlock.
        draw(again.findViewById(R.id.pattern_lock_view), 0, 1, 2);
        assertTrue(again.isShowing());
        draw(again.findViewById(R.id.pattern_lock_view), 0, 1, 2, 5);
        assertNull(shownLock());
        assertFalse(records.get().isFinishing());
        records.pause().stop().destroy();
        home.destroy();
    }
}
