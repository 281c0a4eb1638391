// Stand-in for Google Play services Maps (GoogleMap): not served on Maven Central. It keeps the
// camera, the markers and the click listener; MapFragment's view draws the markers and turns a tap
// into a LatLng around the camera target.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final View view;
    private LatLng cameraTarget = new LatLng(0, 0);
    private float zoom = 2f;
    private boolean myLocationEnabled;
    private OnMapClickListener clickListener;
    private final List<Marker> markers = new ArrayList<Marker>();

    GoogleMap(View view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        view.invalidate();
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition());
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    /** Degrees per pixel at the current zoom (a 256-pixel world at zoom 0). */
    double degreesPerPixel() {
        return 360.0 / (256.0 * Math.pow(2, zoom));
    }

    /** Called by the map view for a tap at (x, y) on a view of width w and height h. */
    void click(float x, float y, int w, int h) {
        double dpp = degreesPerPixel();
        double lat = Math.max(-85, Math.min(85, cameraTarget.latitude - (y - h / 2f) * dpp));
        double lng = cameraTarget.longitude + (x - w / 2f) * dpp;
        if (clickListener != null) {
            clickListener.onMapClick(new LatLng(lat, lng));
        }
    }
}
