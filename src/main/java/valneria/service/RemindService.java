/*
 * Posts a reminder notification when too long has passed since the last tracked time, and is
 * driven by an hourly alarm that restarts the service. scheduleAlarm and cancelAlarm share the
 * static alarmIntent. Each start checks preferences on a new thread: if "keyNotify" is set and at
 * least "keyAlertHour" hours have passed since both "keyLastTrack" and "keyLastAlert", it stores
 * the alert time and calls showReminder. That method posts to the handler, so the notification is
 * built on the main thread.
 */
package valneria.service;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.lib.valneria.HomeActivity;
import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.utils.PrefUtils;
import valneria.utils.DateUtils;

import java.util.TimeZone;

import java.sql.Time;
import java.util.Calendar;
import java.util.Date;

import androidx.core.app.NotificationCompat;

public class RemindService extends Service {

    public String language = "zh";
    /**
     * Set in onCreate; onStart's thread and showReminder read it, so both rely on onCreate having
     * run first.
     */
    public Context appContext;
    public SharedPreferences prefs;
    /**
     * Created with the service on the main thread, so it is bound to that looper and its runnables
     * run there.
     */
    public Handler handler = new Handler();
    /**
     * Static, so every call in the process shares it; in a new process it starts as null again.
     */
    public static PendingIntent alarmIntent;

    public static void scheduleAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        if (alarmIntent != null) {
            am.cancel(alarmIntent);
        }
        if (alarmIntent == null) {
            Intent reminderIntent = new Intent(context, RemindService.class);
            // Request code 0 and the same intent on every call, so a recreated PendingIntent
            // matches an earlier one and its alarm is replaced.
            alarmIntent = PendingIntent.getService(context, 0, reminderIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // First fires about one hour after now, then hourly and inexactly; elapsed real time
        // ignores wall-clock changes, and the alarm wakes the device.
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, alarmIntent);
    }

    public static void cancelAlarm(Context context) {
        if (alarmIntent != null) {
            AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
            am.cancel(alarmIntent);
            alarmIntent = null;
        }
    }

    public void showReminder() {
        handler.post(new Runnable() {
            public void run() {
                // Starts at 10001 and is stored plus one after each post, so reminders get 10001,
                // 10002 and so on, and earlier ones stay shown.
                int notifyId = PrefUtils.getInt(appContext, "keyNotifyId", 10001);
                final NotificationCompat.Builder nb = new NotificationCompat.Builder(appContext, "ValneRia")
                        .setContentTitle(getString(R.string.app_longname))
                        .setContentText(getString(R.string.widget_reminder));
                nb.setSmallIcon(R.drawable.icon_statusbar);
                nb.setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(),
                        R.drawable.icon_large));

                Intent viewIntent = new Intent(appContext, HomeActivity.class);
                PendingIntent viewPendingIntent =
                        PendingIntent.getActivity(appContext, 0, viewIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
                nb.setContentIntent(viewPendingIntent);
                // sound, vibration and lights
                nb.setDefaults(7);

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Android 8 and later drop a notification whose channel was never created.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager.createNotificationChannel(new NotificationChannel("ValneRia",
                            getString(R.string.app_longname), NotificationManager.IMPORTANCE_HIGH));
                }

                notificationManager.notify(notifyId, nb.build());
                PrefUtils.putInt(appContext, "keyNotifyId", ++notifyId);
            }
        });
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        language = prefs.getString("keyLang", "zh");
        appContext = this;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        language = prefs.getString("keyLang", "zh");
        main.setLocale(appContext, language);
        new Thread() {
            public void run() {
                // Date.getTime counts milliseconds since the epoch whatever the time zone, so the
                // GMT calendar does not change "now".
                Calendar ca = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                Date date = ca.getTime();
                long now = date.getTime();
                prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
                Long lastTrack = prefs.getLong("keyLastTrack", 0);
                Long lastAlarm = prefs.getLong("keyLastAlert", 0);
                // With no recorded alert, the last tracked time counts as the last alert, so both
                // gaps are equal.
                if (lastAlarm == 0) {
                    lastAlarm = lastTrack;
                }
                // A non-numeric "keyAlertHour" throws here on this thread and ends the check.
                int alertHour = Integer.parseInt(prefs.getString("keyAlertHour", "24"));
                Long diffTrack = DateUtils.secondsBetween(date.getTime(), lastTrack);
                Long diffAlarm = DateUtils.secondsBetween(date.getTime(), lastAlarm);
                new StringBuilder().append("Timer:").append(new java.sql.Date(now)).append(" ").append(new Time(now));
                // Gaps are divided by 3600 in whole numbers, so with "keyAlertHour" 24 a gap of
                // 90000 gives 25 and passes while 86399 gives 23 and does not; "keyNotify"
                // defaults to false.
                if (prefs.getBoolean("keyNotify", false) && (diffTrack / 60 / 60) >= alertHour && (diffAlarm / 60 / 60) >= alertHour) {
                        SharedPreferences.Editor editor = prefs.edit();
                        // The alert time is committed before posting, so hourly runs within the
                        // next "keyAlertHour" hours see a small gap and skip.
                        editor.putLong("keyLastAlert", now);
                        editor.commit();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                showReminder();
                            }
                        }).start();
                }
            }
        }.start();
    }
}
