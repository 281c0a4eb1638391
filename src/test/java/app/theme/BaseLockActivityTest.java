package app.theme;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.lib.valneria.AppDriver;
import com.lib.valneria.HomeActivity;
import com.lib.valneria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import sync.SyncManager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app lock of the guarded screens: asked when the app starts and each time it comes back from the background,
 * not again while the user stays in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseLockActivityTest {

    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Draws a pattern through the 3x3 dots given by index (row * 3 + column), as a finger does. */
    private static void draw(View lock, int... dots) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = (dots[i] % 3 + 0.5f) * lock.getWidth() / 3f;
            float y = (dots[i] / 3 + 0.5f) * lock.getHeight() / 3f;
            lock.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10L, action, x, y, 0));
        }
    }

    @Test
    public void lockAsksAtStartAndAfterEachReturnOnly() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("key_user_lock_number", "012").commit();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, AppDriver.launchIntent()).setup();
        frame();
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock.isShowing());
        draw(lock.findViewById(R.id.pattern_lock_view), 0, 1, 2);
        frame();
        assertFalse(lock.isShowing());

        // A login asks the screens to sync (START) while the user stays in the app: no lock.
        SyncManager.sync();
        home.pause().resume();
        frame();
        assertSame(lock, ShadowDialog.getLatestDialog());

        home.pause().stop();
        home.restart().resume();
        frame();
        assertNotSame(lock, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
