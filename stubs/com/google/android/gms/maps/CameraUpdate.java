// Stand-in for Google Play services Maps (CameraUpdate): not served on Maven Central.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera target, with a zoom or (NaN) the current zoom. */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
