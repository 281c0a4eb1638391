// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (a Google service, not rebuilt):
// a plain Service whose callbacks the host (or a test) calls with a RemoteMessage or a new token.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
