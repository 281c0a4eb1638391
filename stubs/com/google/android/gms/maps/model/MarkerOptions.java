// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.MarkerOptions): not served on Maven Central.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
