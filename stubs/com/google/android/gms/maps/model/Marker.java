// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.Marker): not served on Maven Central.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;

    public Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
