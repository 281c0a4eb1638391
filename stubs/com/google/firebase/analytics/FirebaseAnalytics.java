// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase, not rebuilt here): keeps the events
// and user properties in memory instead of sending them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final List<String> events = new ArrayList<>();
    private final Map<String, String> userProperties = new HashMap<>();
    private boolean collectionEnabled = true;

    public static final class Event {
        public static final String SCREEN_VIEW = "screen_view";
    }

    public static final class Param {
        public static final String SCREEN_NAME = "screen_name";
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            // Keeps the event in memory as the name plus the Bundle's text, sends nothing, and
            // skips the real SDK's checks on event names and parameters.
            events.add(params == null ? name : name + " " + params);
        }
    }

    public synchronized void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /** The events logged so far (the stand-in's record). */
    public synchronized List<String> getLoggedEvents() {
        return new ArrayList<>(events);
    }
}
