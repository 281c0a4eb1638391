/*
 * Lets the user pick a map point and returns its latitude and longitude to the caller as result
 * extras when Done is pressed. currentLatLng is the shared state: onCreate seeds it from the
 * launching intent, location fixes and map taps overwrite it, and onMapReady and the Done handler
 * read it. The same fragment is asked for the map twice: one callback stores it in map and enables
 * tap handling, the other (this activity) places the camera. Location updates start only if the
 * seeded point has a zero coordinate and a provider is enabled, and onStop removes them.
 */
package valneria.viewcontroller;

import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import app.location.LocationTracker;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.utils.PrefUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import app.theme.ThemedActivity;

public class CashMapActivity extends ThemedActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener {

    /**
     * onCreate sets _mode to Edit whenever a launching intent exists; otherwise it stays New.
     */
    public enum EMapMode {New, Edit}

    private LocationManager locationManager;

    private GoogleMap map;
    /**
     * (0,0) means "no point yet": onMapReady shows a point only when both coordinates are
     * non-zero, and onCreate starts tracking when either one is zero.
     */
    private LatLng currentLatLng = new LatLng(0.0,0.0);


    /* Basic UI */
    ImageButton backButton;
    Button  doneButton;

    /**
     * Back finishes without setting a result. Done returns the point under the same extra keys
     * onCreate reads, so a caller can pass a previous result back in to reopen at that point.
     */
    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick (View v){
            int id = v.getId();
            if(id== R.id.btn_back)
            {
                finish();
            }
            else if(id== R.id.mBtnDone)
            {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // After a tap at (25.03, 121.56) the result carries Bundle_GPS_Lat=25.03 and
                // Bundle_GPS_Lon=121.56. With no tap and no fix, it returns whatever onCreate
                // seeded, possibly 0 and 0.
                bundle.putDouble("Bundle_GPS_Lat", currentLatLng.latitude);
                bundle.putDouble("Bundle_GPS_Lon", currentLatLng.longitude);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
    ButtonClickListener clickListener =new ButtonClickListener();

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            // Without location permission this call throws SecurityException, so the camera is
            // never placed and the marker is never added; the catch only logs the error.
            googleMap.setMyLocationEnabled(true);
            if(currentLatLng != null && currentLatLng.latitude!=0.0 && currentLatLng.longitude !=0.0 ) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 15));
                MarkerOptions lastMarkerOpt = new MarkerOptions().position(currentLatLng);
                googleMap.addMarker(lastMarkerOpt);
            }
            else
            {
                // Fallback wide view at zoom 7.5 when no usable point exists yet.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(23.69781, 120.9605149), 7.5f));
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onMapClick(LatLng toLatLng) {
        try {
            // Clearing first keeps at most one marker; it also removes the marker added by
            // onMapReady or updateLocation. map is non-null here because this listener is only
            // registered after map is set.
            map.clear();
            map.setMyLocationEnabled(true);

            map.moveCamera(CameraUpdateFactory.newLatLng(toLatLng));
            map.addMarker(new MarkerOptions().position(toLatLng));

            currentLatLng = new LatLng(toLatLng.latitude, toLatLng.longitude );

            // The reverse-geocoded address is only shown as a toast; it is not stored or returned.
            String address = LocationTracker.getAddress( this,  toLatLng.latitude,  toLatLng.longitude);
            if(! PrefUtils.isEmpty(address))
            {
                PrefUtils.showToast(this, address);
            }

        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView: the fragment and both buttons are looked up in the inflated
     * layout.
     */
    private void initViews() {
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap readyMap) {
                map = readyMap;
                // With a null map, taps are never handled and location fixes only update
                // currentLatLng; the user sees a message instead.
                if (map != null) {
                    map.setOnMapClickListener(CashMapActivity.this);
                } else {
                    PrefUtils.showToast(CashMapActivity.this, getString(R.string.msg_plz_download_gservice));
                }
            }
        });

        /* Event Binding */
        MapFragment fragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        fragment.getMapAsync(this);

        backButton = (ImageButton)findViewById(R.id.btn_back);
        doneButton  = (Button)  findViewById(R.id.mBtnDone);

        backButton.setOnClickListener(clickListener);
        doneButton.setOnClickListener(clickListener);
    }


    private LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            updateLocation(location);
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
            // updateLocation ignores null, so turning a provider off keeps the last point.
            updateLocation(null);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    private GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
        }
    };

    /**
     * Prefers GPS over network and stores the choice in provider. It returns false when neither is
     * enabled or there is no location service. locationManager stays assigned even on false.
     */
    private boolean selectProvider() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            }
            else
                return false;
            return true;
        }
        return false;
    }

    /**
     * A null location is ignored. Each fix overwrites currentLatLng, so a point picked by tapping
     * is replaced by the next update. Before the map is ready only the point is kept, and
     * onMapReady shows it.
     */
    private void updateLocation(Location location) {
        if (location != null) {
            try {
                double longitude = Double.valueOf(location.getLongitude());
                double latitude = Double.valueOf(location.getLatitude());

                currentLatLng = new LatLng( latitude, longitude );
                if (map == null) return;

                // Clearing removes any tapped marker, so a fix replaces the user's pick on screen
                // as well as in currentLatLng. The camera moves without changing zoom.
                map.clear();
                map.setMyLocationEnabled(true);
                map.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng));
                map.addMarker(new MarkerOptions().position(currentLatLng));

            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null until selectProvider succeeds; startLocationUpdates is only called after it does.
     */
    String provider;

    private void startLocationUpdates() {
        if (locationManager == null ) {
            return;
        }
        try {

            // The last known fix, possibly null and then ignored, gives a point before the first
            // update arrives. Updates then come at most every 5000 ms and after 5 m of movement.
            updateLocation(locationManager.getLastKnownLocation(provider));
            locationManager.requestLocationUpdates(
                    provider,
                    5000,
                    5,
                    locationListener);
            // Last: Android 12+ refuses GpsStatus listeners (UnsupportedOperationException).
            locationManager.addGpsStatusListener(gpsStatusListener);
        }  catch (SecurityException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private EMapMode _mode = EMapMode.New;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // requestWindowFeature has to come before setContentView; a failure here is only
            // logged.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_map);
        // initViews depends on the layout set on the line above.
        initViews();

        main.setLocale(this, main.languageCode);

        Intent intent = getIntent();
        if(intent != null)
        {
            // Missing extras default to 0. A launch without coordinates gives (0,0), which turns
            // on tracking below.
            double lat = intent.getDoubleExtra("Bundle_GPS_Lat", 0);
            double lon = intent.getDoubleExtra("Bundle_GPS_Lon", 0);
            currentLatLng = new LatLng(lat, lon);
            _mode= EMapMode.Edit;
        }
        PrefUtils.showToast(this, getString(R.string.msg_click_map));

        // Example: extras lat=25.0 and lon=121.5 skip tracking and keep that point; lat=0 starts
        // GPS or network updates.
        if(currentLatLng.latitude==0.0 || currentLatLng.longitude ==0.0) {
            if (selectProvider()) {
                startLocationUpdates();
            } else {
                // With no provider, the map can still be used by tapping.
                PrefUtils.showToast(this, getString(R.string.msg_plz_open_gps));
            }
        }

    }

    @Override
    public void onStop() {
        // locationManager is null if selectProvider never ran (a seeded point), so there is
        // nothing to remove.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onStop();
    }
}
