package valneria.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lib.valneria.AppDriver;
import com.lib.valneria.HomeActivity;
import com.lib.valneria.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** The hourly reminder, run as its alarm starts it: a notification when nothing was recorded for the set hours. */
@RunWith(RobolectricTestRunner.class)
public class RemindServiceTest {
    static final long HOUR = 3600_000L;

    Context ctx;
    SharedPreferences prefs;
    ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        notifications = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** One run of the service, as the repeating alarm's PendingIntent.getService starts it; waits for its worker. */
    void alarmFires() throws InterruptedException {
        long alertBefore = prefs.getLong("keyLastAlert", 0);
        Robolectric.buildService(RemindService.class, new Intent(ctx, RemindService.class)).create().startCommand(0, 1);
        AppDriver.idleUntil(() -> prefs.getLong("keyLastAlert", 0) != alertBefore && notifications.size() > 0, 1500);
        AppDriver.idle();
    }

    @Test
    public void remindsOnceWhenNothingWasRecordedForTheSetHours() throws Exception {
        long now = System.currentTimeMillis();
        // Reminders on, after 12 hours (settings); the last record was saved 13 hours ago.
        prefs.edit().putBoolean("keyNotify", true).putString("keyAlertHour", "12").putLong("keyLastTrack", now - 13 * HOUR)
                .remove("keyLastAlert").remove("keyNotifyId").commit();
        alarmFires();
        assertEquals(1, notifications.size());
        Notification n = notifications.getNotification(10001);
        assertNotNull("posted on a channel, which Android 8 and later require", n.getChannelId());
        assertNotNull(ctx.getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId()));
        assertEquals(ctx.getString(R.string.app_longname), shadowOf(n).getContentTitle().toString());
        assertEquals(ctx.getString(R.string.widget_reminder), shadowOf(n).getContentText().toString());
        assertTrue(prefs.getLong("keyLastAlert", 0) >= now);
        assertEquals(10002, prefs.getInt("keyNotifyId", 0));

        n.contentIntent.send();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());

        // The next hourly run: the reminder was just given, so none again.
        alarmFires();
        assertEquals(1, notifications.size());

        // A record saved 2 hours ago (the entry screen stamps keyLastTrack), last reminder long ago: none.
        prefs.edit().putLong("keyLastTrack", now - 2 * HOUR).putLong("keyLastAlert", now - 30 * HOUR).commit();
        alarmFires();
        assertEquals(1, notifications.size());

        // Reminders turned off in the settings: none, however long ago.
        prefs.edit().putBoolean("keyNotify", false).putLong("keyLastTrack", now - 50 * HOUR).commit();
        alarmFires();
        assertEquals(1, notifications.size());
    }
}
