package valneria.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lib.valneria.AppDriver;
import com.lib.valneria.HomeActivity;
import com.lib.valneria.HomeActivityTest;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import valneria.model.DataExpandModel.EAction;

/** The app lock (issue 13): setting, changing and removing the pattern, and the lock it puts on the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LockSettingActivityTest {
    Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        main.lastTime = 1;
        ShadowToast.reset();
    }

    static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Draws a pattern through the 3x3 dots given by index (row * 3 + column), as a finger does. */
    static void draw(View lock, int... dots) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = (dots[i] % 3 + 0.5f) * lock.getWidth() / 3f;
            float y = (dots[i] / 3 + 0.5f) * lock.getHeight() / 3f;
            lock.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10L, action, x, y, 0));
        }
        frame();
    }

    static String pattern(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("key_user_lock_number", "");
    }

    @Test
    public void explore() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("Pref_FirstUse", 1).commit();
        ActivityController<HomeActivity> hc = Robolectric.buildActivity(HomeActivity.class, AppDriver.launchIntent()).setup();
        AppDriver.idle();
        HomeActivity home = hc.get();
        HomeActivityTest.drainStarted(home);
        HomeActivityTest.openDrawer(home);
        Intent open = HomeActivityTest.tapRow(home, EAction.Setting).intent;
        hc.pause();
        ActivityController<SettingActivity> sc = Robolectric.buildActivity(SettingActivity.class, open).setup();
        hc.stop();
        SettingActivity settings = sc.get();
        SettingActivityTest.tap(settings, "keyPWD");
        Intent menuIntent = shadowOf(settings).getNextStartedActivity();
        sc.pause();
        ActivityController<LockMenuActivity> mc = Robolectric.buildActivity(LockMenuActivity.class, menuIntent).setup();
        sc.stop();
        frame();
        LockMenuActivity menu = mc.get();
        AppDriver.savePng(menu, "target/b13/lockmenu.png");
        System.out.println("MENU " + AppDriver.texts(menu.getWindow().getDecorView()));
        menu.findViewById(R.id.rl_lock).performClick();
        Intent setIntent = shadowOf(menu).getNextStartedActivity();
        System.out.println("SETINTENT " + setIntent + " " + setIntent.getStringExtra("Mode"));
        mc.pause();
        ActivityController<LockSettingActivity> lc = Robolectric.buildActivity(LockSettingActivity.class, setIntent).setup();
        mc.stop();
        frame();
        LockSettingActivity lock = lc.get();
        View pv = lock.findViewById(R.id.pattern_lock_view);
        System.out.println("PV " + pv.getWidth() + "x" + pv.getHeight() + " dlg=" + ShadowDialog.getLatestDialog());
        draw(pv, 0, 1, 2);
        System.out.println("THREE " + AppDriver.texts(lock.getWindow().getDecorView()) + " " + pattern(ctx));
        draw(pv, 0, 1, 2, 5);
        System.out.println("FOUR " + AppDriver.texts(lock.getWindow().getDecorView()));
        lock.findViewById(R.id.btn_right).performClick();
        frame();
        draw(pv, 0, 1, 2, 4);
        System.out.println("MISMATCH " + AppDriver.texts(lock.getWindow().getDecorView()) + " " + pattern(ctx));
        AppDriver.savePng(lock, "target/b13/lockset.png");
        lock.findViewById(R.id.btn_first_step).performClick();
        draw(pv, 0, 1, 2, 5);
        lock.findViewById(R.id.btn_right).performClick();
        draw(pv, 0, 1, 2, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        System.out.println("SAVED " + pattern(ctx) + " finishing=" + lock.isFinishing());
        lc.pause();
        mc.restart().resume();
        lc.stop().destroy();
        frame();
        System.out.println("MENU2 " + AppDriver.texts(menu.getWindow().getDecorView()) + " dlg=" + ShadowDialog.getLatestDialog() + " showing=" + (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        AppDriver.savePng(menu, "target/b13/lockmenu2.png");
        mc.pause().stop().destroy();
        sc.destroy();
        hc.destroy();
    }

    @Test
    public void explore3() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("Pref_FirstUse", 1)
                .putString("key_user_lock_number", "0125").putBoolean("key_open_finger_printer", true).commit();
        HomeActivityTest.record(ctx, new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date()), 1, "120", 1, 2, "lunch");
        ActivityController<HomeActivity> hc = Robolectric.buildActivity(HomeActivity.class, AppDriver.launchIntent()).setup();
        frame();
        HomeActivity home = hc.get();
        Dialog lock = ShadowDialog.getLatestDialog();
        System.out.println("LOCK " + lock + " showing=" + lock.isShowing() + " " + AppDriver.texts(lock.getWindow().getDecorView()) + " finger=" + lock.findViewById(R.id.img_finger).getVisibility());
        draw(lock.findViewById(R.id.pattern_lock_view), 0, 1, 2, 4);
        System.out.println("WRONG showing=" + lock.isShowing() + " " + AppDriver.texts(lock.getWindow().getDecorView()));
        lock.findViewById(R.id.btn_forget).performClick();
        frame();
        android.app.AlertDialog forget = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) forget.findViewById(R.id.edit_text)).setText("1234");
        forget.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        frame();
        System.out.println("FORGET toast=" + ShadowToast.getTextOfLatestToast() + " showing=" + lock.isShowing() + " pat=" + pattern(ctx));
        draw(lock.findViewById(R.id.pattern_lock_view), 0, 1, 2, 5);
        System.out.println("RIGHT showing=" + lock.isShowing());
        HomeActivityTest.drainStarted(home);
        valneria.viewcontroller.fragment.HomeFragment page = (valneria.viewcontroller.fragment.HomeFragment) home.pagerAdapter.getItem(0);
        page.mListView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent list = shadowOf(home).getNextStartedActivityForResult().intent;
        System.out.println("LIST " + list);
        hc.pause();
        ActivityController<RecordActivity> rc = Robolectric.buildActivity(RecordActivity.class, list).setup();
        hc.stop();
        frame();
        for (Dialog d : ShadowDialog.getShownDialogs()) System.out.println("SHOWN " + d + " " + d.isShowing() + " " + AppDriver.texts(d.getWindow().getDecorView()));
        System.out.println("HELPER " + app.feature.AppLockHelper.getLockDialog() + " locked=" + app.feature.AppLockHelper.isLocked);
        Dialog lock2 = ShadowDialog.getLatestDialog();
        System.out.println("LOCK2 " + (lock2 != lock) + " showing=" + lock2.isShowing());
        draw(lock2.findViewById(R.id.pattern_lock_view), 0, 1, 2);
        System.out.println("WRONG2 showing=" + lock2.isShowing() + " " + AppDriver.texts(lock2.getWindow().getDecorView()));
        draw(lock2.findViewById(R.id.pattern_lock_view), 0, 1, 2, 5);
        System.out.println("RIGHT2 showing=" + lock2.isShowing() + " " + AppDriver.texts(rc.get().findViewById(R.id.reclist)));
        rc.pause().stop().destroy();
        hc.destroy();
    }
}
