/*
 * Turns every incoming Firebase Cloud Messaging message into a system notification that opens
 * HomeActivity, whether the message carries only data or also a notification part, and passes each
 * refreshed token to CloudRepository. Title and body come from the notification part when present,
 * else from the app name and a fixed text. Both are added as "title" and "content" extras beside
 * every data pair. Below API 26 the notification is built with NotificationCompat and the default
 * sound; from 26 on, channel "ValneRia" is created before posting.
 */
package valneria.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lib.valneria.HomeActivity;
import com.lib.valneria.R;

import valneria.utils.Logger;

import api.CloudRepository;

import java.util.Map;

import androidx.core.app.NotificationCompat;

public class FCMService extends FirebaseMessagingService {
    /**
     * Log tag holding the runtime simple class name, used when a new token is logged.
     */
    public final String tag = getClass().getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        new StringBuilder().append("onMessageReceived:").append(remoteMessage.getFrom());
        if (remoteMessage.getData().size() > 0) {
            new StringBuilder().append("Message data payload: ").append(remoteMessage.getData());
            handleDataPayload();
        }
        if (remoteMessage.getNotification() != null) {
            new StringBuilder().append("Message Notification Body: ").append(remoteMessage.getNotification().getBody());
        }
        // Runs for every message, so a data-only message also shows a notification, with the
        // fallback title and body.
        showNotification(remoteMessage);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Logger.log(tag, "FCM Token: " + s);
        // Hands the refreshed token to the CloudRepository singleton after logging it.
        CloudRepository.getInstance().uploadMessagingToken(s);
    }

    public final void showNotification(RemoteMessage remoteMessage) {
        // Get extras
        String title = remoteMessage.getNotification() != null && remoteMessage.getNotification().getTitle() != null ? remoteMessage.getNotification().getTitle() : getString(R.string.app_name);
        String body = remoteMessage.getNotification() != null && remoteMessage.getNotification().getBody() != null ? remoteMessage.getNotification().getBody() : "您今天記帳了嗎？";
        Intent intent = new Intent(this, HomeActivity.class);
        Bundle bundle = new Bundle();
        // Data pairs are copied first, so a data key named "title" or "content" is overwritten by
        // the resolved title or body.
        for (Map.Entry<String, String> stringStringEntry : remoteMessage.getData().entrySet()) {
            bundle.putString(stringStringEntry.getKey(), stringStringEntry.getValue());
        }
        bundle.putString("title", title);
        bundle.putString("content", body);
        intent.putExtras(bundle);

        // Set Activity properties
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With CLEAR_TOP added above, opening HomeActivity removes any activities stacked over an
        // existing instance in its task.
        intent.setAction(Intent.ACTION_VIEW);

        // FLAG_IMMUTABLE exists only from API 23, hence the version check. FLAG_ONE_SHOT lets the
        // intent be sent once. Each notification gets its own request code, so its own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_ONE_SHOT);
        // Decoded on every call and used as the large icon on both paths.
        Bitmap bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.icon_large);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // NotificationCompat ignores the channel id below API 26; sound is set only on this path,
        // while from 26 on it comes from the channel's defaults.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(this, "ValneRia")
                    .setSmallIcon(R.drawable.icon_statusbar)
                    .setLargeIcon(bitmap)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            Notification notification = notifyBuilder.build();

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            /*
            If an existing notification with the same ID as the ID argument of this method call is
            already being displayed, the existing notification is updated.
             */
            int notificationID = (int) (Math.random() * 100000 % 100000);
            notificationManager.notify(notificationID, notification);
        } else {
            String name = "CWMoney理財筆記";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The channel id "ValneRia" must match the builder's below. Creating an existing
            // channel again keeps its current importance.
            NotificationChannel notificationChannel = new NotificationChannel("ValneRia", name, importance);
            // Configure channel
            notificationChannel.enableVibration(true);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(notificationChannel);
            Notification.Builder mBuilder = new Notification.Builder(this, "ValneRia")
                    .setSmallIcon(R.drawable.icon_statusbar)
                    .setLargeIcon(bitmap)
                    .setColorized(true)
                    .setColor(getColor(R.color.cw_blue))
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            // Uses the same random id scheme as the pre-26 path, so a repeated id replaces a shown
            // notification here too.
            mNotificationManager.notify((int) (Math.random() * 100000 % 100000), mBuilder.build());
        }
    }

    public final void handleDataPayload () {
    }
}
