/*
 * Built through Builder, which only stores a context and a Callback. start chooses a provider,
 * fires onStart, reports any cached fix through onLocationResult and then registers the shared
 * listener, which turns each later fix into onLocationUpdate. stop removes that listener and fires
 * onStop. When no provider can be used, onError is the only call start makes.
 */
package app.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Location updates from the GPS provider, or the network provider when GPS is off. The callback
 * gets (latitude, longitude): the last known fix as a result at start, then each new fix as an
 * update (every 5 s or 5 m at most).
 */
public class LocationService {

    public interface Callback {
        void onLocationUpdate(float latitude, float longitude);

        void onStart();

        void onStop();

        void onLocationResult(float latitude, float longitude);

        void onError();
    }

    /**
     * build passes on whatever was set, null included; a missing callback fails only at its first
     * use.
     */
    public static class Builder {
        private Context context;
        private Callback callback;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public LocationService build() {
            return new LocationService(context, callback);
        }
    }

    private final Context context;
    private final Callback callback;
    private LocationManager locationManager;

    /**
     * One listener per service, so the removeUpdates call in stop matches the registration made in
     * start; the double coordinates are narrowed to float.
     */
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            callback.onLocationUpdate((float) location.getLatitude(), (float) location.getLongitude());
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private LocationService(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void start() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = null;
        if (locationManager != null) {
            // GPS wins whenever it is on; the network provider is used only as the fallback.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            }
        }
        // Also reached when the system hands back no LocationManager.
        if (provider == null) {
            callback.onError();
            return;
        }
        // Without location permission these calls throw SecurityException, and because onStart has
        // already fired, onError then follows it.
        try {
            callback.onStart();
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                callback.onLocationResult((float) last.getLatitude(), (float) last.getLongitude());
            }
            // Fixes come at most every 5000 ms or every 5 m of movement, delivered on the main
            // looper, so the callback runs on the main thread.
            locationManager.requestLocationUpdates(provider, 5000, 5, listener, Looper.getMainLooper());
        } catch (SecurityException e) {
            callback.onError();
        }
    }

    public void stop() {
        // Any start that obtained the service sets the field, even one that ended in onError, so
        // stop still fires onStop after it; a second stop does nothing because the field is
        // cleared.
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
            locationManager = null;
            callback.onStop();
        }
    }
}
