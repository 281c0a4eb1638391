// Stand-in for Firebase Cloud Messaging's RemoteMessage: a message read from its Bundle as FCM lays it
// out ("from", "gcm.n.title" / "gcm.notification.title", "gcm.n.body" / "gcm.notification.body", the
// rest is the data payload).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    /**
     * This stub's Notification carries only a title and a body, read from the "gcm.n." or
     * "gcm.notification." keys; Firebase's RemoteMessage.Notification also exposes further fields,
     * such as the icon, image URL and click action.
     */
    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.equals("from") && !key.equals("message_type")
                    && !key.equals("collapse_key") && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public Notification getNotification() {
        String title = first("gcm.n.title", "gcm.notification.title");
        String body = first("gcm.n.body", "gcm.notification.body");
        if (title == null && body == null) {
            return null;
        }
        return new Notification(title, body);
    }

    private String first(String a, String b) {
        return bundle.containsKey(a) ? bundle.getString(a) : bundle.getString(b);
    }
}
