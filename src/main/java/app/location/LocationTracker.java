/*
 * Turns coordinates into a readable address string, and relays speed and heading updates from a
 * LocationService to one caller-supplied listener. start stores the listener, builds the service
 * with an inner callback and starts it. That callback looks the listener up again on each update,
 * so whichever listener is held at update time receives the values. stop halts the service built
 * by start and does nothing if start was never called. getAddress is static and uses no tracker
 * state.
 */
package app.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

public class LocationTracker {

    /**
     * Set by start and read by the callback on every update; the callback skips the call while it
     * is null.
     */
    public LocationListener2 listener;
    /**
     * Created by start and null until then, which is why stop checks it.
     */
    public LocationService tracker;

    public static LocationListener2 getListener(LocationTracker tracker) {
        return tracker.listener;
    }

    /**
     * 通过经纬度获取地址
     *
     * @return 地址
     */
    public static String getAddress(Context context, double latitude, double longitude) {
        // Stays empty when geocoding throws or returns null, so callers get an empty string rather
        // than null.
        String add = "";
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            // Asks for at most one match; an empty list makes get(0) below throw, and the catch
            // turns that into the empty result.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null) {
                Address address = addresses.get(0);
                StringBuilder sb = new StringBuilder("");
                // From API 24 the primary locale comes from the locale list, and older releases
                // read the single configuration locale; both branches then build the string the
                // same way.
                if (Build.VERSION.SDK_INT >= 24) {
                    // For a Chinese UI, appends admin area, locality, thoroughfare and feature
                    // name in that order with no separator, skipping empty parts, so admin area X
                    // and locality Y with the rest empty give XY.
                    if (context.getResources().getConfiguration().getLocales().get(0).getLanguage().equalsIgnoreCase("zh")) {
                        if (!TextUtils.isEmpty(address.getAdminArea())) {
                            sb.append(address.getAdminArea());
                        }
                        if (!TextUtils.isEmpty(address.getLocality())) {
                            sb.append(address.getLocality());
                        }
                        if (!TextUtils.isEmpty(address.getThoroughfare())) {
                            sb.append(address.getThoroughfare());
                        }
                        if (!TextUtils.isEmpty(address.getFeatureName())) {
                            sb.append(address.getFeatureName());
                        }
                    } else {
                        // Otherwise each address line from index 0 through the max index is
                        // appended with a trailing newline, so two lines give "line0\nline1\n".
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            sb.append(address.getAddressLine(i)).append("\n");
                        }
                    }
                } else {
                    if (context.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("zh")) {
                        if (!TextUtils.isEmpty(address.getAdminArea())) {
                            sb.append(address.getAdminArea());
                        }
                        if (!TextUtils.isEmpty(address.getLocality())) {
                            sb.append(address.getLocality());
                        }
                        if (!TextUtils.isEmpty(address.getThoroughfare())) {
                            sb.append(address.getThoroughfare());
                        }
                        if (!TextUtils.isEmpty(address.getFeatureName())) {
                            sb.append(address.getFeatureName());
                        }
                    } else {
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            sb.append(address.getAddressLine(i)).append("\n");
                        }
                    }
                }
                add = sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return add;
    }

    public void start(Context context, final LocationListener2 listener) {
        this.listener = listener;
        // onLocationUpdate and onLocationResult forward to the listener the same way; start, stop
        // and error events are ignored.
        LocationService.Callback callback = new LocationService.Callback() {
            @Override
            public void onLocationUpdate(float speed, float angle) {
                if (getListener(LocationTracker.this) != null) {
                    getListener(LocationTracker.this).onLocationChanged(speed, angle);
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onLocationResult(float speed, float angle) {
                if (getListener(LocationTracker.this) != null) {
                    getListener(LocationTracker.this).onLocationChanged(speed, angle);
                }
            }

            @Override
            public void onError() {

            }
        };
        // Each call to start builds and starts a new service and overwrites tracker, so stop only
        // reaches the newest one.
        tracker = new LocationService.Builder().setContext(context).setCallback(callback).build();
        tracker.start();
    }

    public void stop() {
        if (tracker != null) {
            tracker.stop();
        }
    }

    public interface LocationListener2 {
        void onLocationChanged(float speed, float angle);
    }
}
