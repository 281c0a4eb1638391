// Stand-in for Google Play services Maps (MapFragment): not served on Maven Central. A plain view
// with the markers as dots around the camera target; a tap reports the LatLng under it.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapFragment extends Fragment {

    private MapView mapView;
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getMap(inflater.getContext());
        return mapView;
    }

    private GoogleMap getMap(Context context) {
        if (map == null) {
            mapView = new MapView(context);
            map = new GoogleMap(mapView);
        }
        return map;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        final GoogleMap readyMap = getMap(getActivity());
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(readyMap));
    }

    /**
     * Draws a flat background with one dot per marker and no tiles, and handles no pan or zoom
     * gestures, unlike the library.
     */
    private class MapView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(0xCF, 0xE8, 0xC8));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            double dpp = map.degreesPerPixel();
            LatLng target = map.getCameraTarget();
            paint.setColor(Color.rgb(0xD0, 0x30, 0x30));
            for (Marker marker : map.getMarkers()) {
                // Places markers linearly from the camera target, with no Mercator projection as
                // the library uses.
                float x = (float) (getWidth() / 2f + (marker.getPosition().longitude - target.longitude) / dpp);
                float y = (float) (getHeight() / 2f - (marker.getPosition().latitude - target.latitude) / dpp);
                canvas.drawCircle(x, y, 12f, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                map.click(event.getX(), event.getY(), getWidth(), getHeight());
                performClick();
            }
            return true;
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }
    }
}
