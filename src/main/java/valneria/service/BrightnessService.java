/*
 * Toggles the screen between full brightness and the user's earlier setting each time the service
 * is started with the "ACTION_CLICK" extra set. The current state lives in the "isLit" preference,
 * and onStartCommand passes its negation to toggleLight. Turning on records whether automatic mode
 * was active ("wasAutoMode") and the current level ("brightness_temp"), then forces manual mode at
 * 255; turning off restores both from those preferences. Every toggle ends with a widget update
 * broadcast, and no toggle happens without the write-settings permission.
 */
package valneria.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lib.valneria.R;
import com.lib.valneria.WidgetBarcode;

import valneria.utils.PrefUtils;

import app.feature.PermissionHelper;

public class BrightnessService extends Service {

    /**
     * wasAutoMode is set only by toggleLight(true) and read by toggleLight(false). It is held in
     * this instance and in the "wasAutoMode" preference.
     */
    public int brightness;
    public boolean wasAutoMode;

    /**
     * @return the screen brightness mode, automatic if it cannot be read
     */
    public int getBrightnessMode() {
        try {
            return Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            // 1 equals SCREEN_BRIGHTNESS_MODE_AUTOMATIC, so an unreadable mode makes
            // toggleLight(true) record automatic mode and re-enable it on the way back.
            return 1;
        }
    }

    public final void updateWidget() {
        // Collects the id of every placed WidgetBarcode and sends that provider the standard
        // update broadcast, so each instance can redraw with the new state.
        int[] ids = AppWidgetManager.getInstance(this).getAppWidgetIds(new android.content.ComponentName(this, WidgetBarcode.class));
        Intent intent = new Intent(this, WidgetBarcode.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }
    /**
     * Save brightness
     */
    public final void saveBrightness() {
        try {
            brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            brightness = 128;
            e.printStackTrace();
        }
        // A level of 255 is never stored, so reading while already at full brightness keeps the
        // earlier saved value; turning off restores it, or 128 if nothing was ever saved.
        if (brightness != 255) {
            PrefUtils.putInt(this, "brightness_temp", brightness);
        }
    }

    /**
     * Applies the brightness through a temporary overlay window before API 17
     */
    public final void setWindowBrightness(int brightness) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

                int width = mWindowManager.getDefaultDisplay().getWidth();
                int height = mWindowManager.getDefaultDisplay().getHeight();

                LinearLayout mDummyView = new LinearLayout(this);

                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.x = 0;
                params.y = 0;
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
                params.format = PixelFormat.RGBA_8888;
                params.width = width;
                params.height = height;
                // The window field takes 0 to 1, so 255 becomes 1.0 and 128 about 0.5; the view is
                // removed right after it is added.
                params.screenBrightness = brightness / 255.0f;

                mWindowManager.addView(mDummyView, params);
                mWindowManager.removeView(mDummyView);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void enableAutoBrightness() {
        ContentResolver contentResolver = getContentResolver();
        Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        // Notifying the brightness URI tells content observers of that setting that it changed.
        contentResolver.notifyChange(uri, null);
    }

    public void disableAutoBrightness() {
        ContentResolver cResolver = getContentResolver();
        Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        cResolver.notifyChange(uri, null);
    }

    public final void toggleLight(boolean isLight) {
        if (isLight) {

            // The mode is read before disableAutoBrightness changes it, so the flag reflects the
            // user's own setting.
            if (getBrightnessMode() == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                wasAutoMode = true;
                disableAutoBrightness();
            } else {
                wasAutoMode = false;
            }
            // Persisted because the off branch reads it from preferences and falls back to the
            // field only when no value is stored.
            PrefUtils.putBoolean(this, "wasAutoMode", wasAutoMode);

            // Must run before 255 is written; otherwise it would read 255 and skip storing the
            // user's level.
            saveBrightness();

            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                setWindowBrightness(255);
            }
            PrefUtils.putBoolean(this, "isLit", true);
        } else {
            wasAutoMode = PrefUtils.getBoolean(this, "wasAutoMode", wasAutoMode);
            if (wasAutoMode) {
                enableAutoBrightness();
            }

            // Writes back the level saved by saveBrightness, or 128 if none was stored, after
            // automatic mode is restored.
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, PrefUtils.getInt(this, "brightness_temp", 128));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                setWindowBrightness(PrefUtils.getInt(this, "brightness_temp", 128));
            }
            PrefUtils.putBoolean(this, "isLit", false);
        }
        updateWidget();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An unset or false "isLit" means the screen is not lit, so the next click turns it on.
        final boolean isLight = !PrefUtils.getBoolean(this, "isLit", false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later, a start without the click extra returns here, before the
            // foreground notification and the permission check.
            if (intent == null || !intent.getBooleanExtra("ACTION_CLICK", false)) {
                return START_STICKY;
            }

            // Promotes the service to foreground with an empty notification on channel "235", and
            // a Handler on the calling thread's looper drops it again 2000 ms later.
            String NOTIFICATION_CHANNEL_ID = "235";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "ValneRia", NotificationManager.IMPORTANCE_HIGH);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            try {
                notificationManager.createNotificationChannel(notificationChannel);
                notificationChannel.setLockscreenVisibility(4);
                Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
                Notification notification = notificationBuilder.build();
                startForeground(235, notification);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopForeground(true);
                    }
                }, 2000);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        // Without the permission the toggle is skipped and "isLit" stays unchanged, so the next
        // click tries the same direction again; on API 23 and later the user is also sent to the
        // system screen that grants it.
        if (!PermissionHelper.hasWriteSettingsPermission(this)) {
            if (Build.VERSION.SDK_INT >= 23) {
                Intent writeSettings = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                writeSettings.setData(Uri.parse("package:" + getPackageName()));
                writeSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(writeSettings);
                PrefUtils.showToast(this, "使用調節亮度功能必須允許\"修改系統設定\"的權限");
            }
            return START_STICKY;
        }

        // Below API 26 this is the only check for the click extra.
        if (intent != null && intent.getBooleanExtra("ACTION_CLICK", false)) {
            toggleLight(isLight);
        }

        // START_STICKY lets the system restart the service with a null intent, which both null
        // checks treat as no click.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
