// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase, not rebuilt here). There is no
// config server: values come from the defaults XML (<defaultsMap><entry><key/><value/></entry>...), and a fetch
// activates nothing new.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> values = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        try {
            readDefaults(currentApplication(), resourceId);
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<Boolean> fetchAndActivate() {
        // Always false, as no server exists here; the real call fetches and returns true when new
        // values were activated.
        return Tasks.forResult(false);
    }

    public synchronized boolean getBoolean(String key) {
        String value = values.get(key);
        if (value == null) {
            return false;
        }
        String v = value.trim().toLowerCase();
        // Reads "t" as false, unlike the real class, which also takes "t" as true.
        return v.equals("true") || v.equals("1") || v.equals("yes") || v.equals("y") || v.equals("on");
    }

    public synchronized String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    private synchronized void readDefaults(Context context, int resourceId) throws Exception {
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        String tag = null;
        String key = null;
        String value = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                tag = parser.getName();
            } else if (event == XmlPullParser.TEXT) {
                if ("key".equals(tag)) {
                    key = parser.getText();
                } else if ("value".equals(tag)) {
                    value = parser.getText();
                }
            } else if (event == XmlPullParser.END_TAG) {
                if ("entry".equals(parser.getName())) {
                    if (key != null) {
                        values.put(key.trim(), value == null ? "" : value.trim());
                    }
                    key = null;
                    value = null;
                }
                tag = null;
            }
        }
        parser.close();
    }

    private static Context currentApplication() throws Exception {
        // The real library finds the app through FirebaseApp; the stand-in asks the framework.
        return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    }
}
