package valneria.viewcontroller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;

import com.lib.valneria.AppDriver;
import com.lib.valneria.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class B13PngTmpTest {
    static void png(View root, String path) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        new java.io.File(path).getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(path)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, fos); }
    }

    @Test
    public void pngs() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("Pref_FirstUse", 1).putString("key_user_lock_number", "0125").commit();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, AppDriver.launchIntent()).setup();
        LockSettingActivityTest.frame();
        Dialog lock = LockSettingActivityTest.shownLock();
        LockSettingActivityTest.draw(lock.findViewById(com.lib.valneria.R.id.pattern_lock_view), 0, 1, 2, 4);
        png(lock.getWindow().getDecorView(), "target/b13/lockdialog.png");
        ActivityController<SettingActivity> sc = Robolectric.buildActivity(SettingActivity.class, new Intent(ctx, SettingActivity.class)).setup();
        sc.get().getListView().setSelection(sc.get().getListView().getCount() - 1);
        AppDriver.idle();
        png(sc.get().getWindow().getDecorView(), "target/b13/settings_bottom.png");
        sc.get().getListView().setSelection(9);
        AppDriver.idle();
        png(sc.get().getWindow().getDecorView(), "target/b13/settings_mid.png");
    }
}
