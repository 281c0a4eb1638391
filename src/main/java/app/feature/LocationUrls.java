/*
 * Builds outgoing URLs by appending query parameters. These are the device's last known
 * coordinates, agent and OS identifiers for URLs under the portal address from Servers.url, and
 * the cloud access token. The location and token helpers read from the application context, so
 * they need no Activity.
 */
package app.feature;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

import com.lib.valneria.App;

import app.settings.Servers;
import valneria.helper.cloud.CWCloudManager;

import valneria.utils.PrefUtils;

/**
 * 定位網址幫助
 */
public class LocationUrls {

    //region Public Methods


    public static String appendLocation(String url) {
        // Same as appendLocationWithSuffix, with no suffix.
        return appendLocationWithSuffix(url, null);
    }

    /**
     * 附加 GPS 位置 (gps=經度,緯度)
     */
    public static String appendLocationWithSuffix(String url, String suffix) {

        // The suffix is appended only when location permission is missing; with permission it is
        // ignored.
        if (!PermissionHelper.hasLocationPermission()) {

            if (TextUtils.isEmpty(suffix)) {
                return url;
            } else {
                return url + suffix;
            }

        } else {

            Location location = null;
            LocationManager manager = (LocationManager) App.getAppContext().getSystemService(Context.LOCATION_SERVICE);

            try {

                if (manager != null) {

                    // GPS is preferred and network is the fallback. The last known fix may be
                    // null, and any failure just leaves location null, which returns the URL
                    // unchanged.
                    if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    } else if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (location != null) {

                // Longitude comes first, with six decimals in US format so the decimal mark is a
                // dot. Longitude 121.5 and latitude 25.03 give gps=121.500000,25.030000.
                String gpsParam = String.format(Locale.US, "gps=%f,%f", location.getLongitude(), location.getLatitude());

                // Joins with & when the URL already has a query, or appends directly when it ends
                // in &; otherwise it starts a query with ?. A '?' at index 0 counts as no query.
                if (url.indexOf("?") > 0) {

                    if (url.endsWith("&")) {
                        url += gpsParam;
                    } else {
                        url += String.format("&%s", gpsParam);
                    }
                } else {
                    url += String.format("?%s", gpsParam);
                }
            }

            return url;
        }
    }


    /**
     * 為官網網址附加 agent 與 os 參數
     */
    public static String appendAgentParam(Context context, String url) {

        // Only URLs under the portal address from Servers.url are changed. Links containing go/fb,
        // or already carrying agent=Ledger, come back unchanged.
        if (url != null && url.startsWith(Servers.url("https://portal.example"))) {

            if (url.indexOf("go/fb") > 0) {
                return url;
            }

            if (url.indexOf("agent=Ledger") < 0) {

                // The parameters are added as raw, unencoded text. A page without a query becomes
                // page?agent=Ledger/<versionName>&os=Android/<release>.
                String ag = String.format("agent=Ledger/%s&os=Android/%s", PrefUtils.getVersionName(context), Build.VERSION.RELEASE);

                if (url.indexOf("?") > 0) {
                    return url.endsWith("&") ? String.format("%s%s", url, ag) : String.format("%s&%s", url, ag);
                } else {
                    return String.format("%s?%s", url, ag);
                }
            }
        }

        return url;
    }

    /**
     * 為官網網址附加 agent 與 os 查詢參數
     */
    public static String appendAgentQuery(Context context, String url, boolean isAppend) {

        // Uses the same target check as appendAgentParam, but adds values through Uri.Builder,
        // which encodes them. It does not look for an existing agent parameter, so each call adds
        // another pair.
        if (url != null && url.startsWith(Servers.url("https://portal.example"))) {

            if (url.indexOf("go/fb") > 0) {
                return url;
            }

            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();

            // isAppend picks between the versioned agent value and the bare lowercase one.
            uriBuilder.appendQueryParameter("agent", isAppend ? String.format("Ledger/%s", PrefUtils.getVersionName(context)) : "ledger");
            uriBuilder.appendQueryParameter("os", String.format("Android/%s", Build.VERSION.RELEASE));

            return uriBuilder.build().toString();

        } else {
            return url;
        }
    }

    /**
     * 附加雲端帳號的 access_token 參數
     */
    public static String withToken(String url) {
        // A null token still adds the parameter, with an empty value.
        String token = CWCloudManager.getToken(App.getAppContext());
        return Uri.parse(url).buildUpon().appendQueryParameter("access_token", token == null ? "" : token).build().toString();
    }

    //endregion
}
