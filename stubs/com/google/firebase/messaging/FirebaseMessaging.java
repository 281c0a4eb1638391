// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (a Google service, not rebuilt): it hands
// out one registration token for this install.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final String token = "standin-" + UUID.randomUUID();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
