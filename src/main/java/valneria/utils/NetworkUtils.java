package valneria.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.lib.valneria.App;

/**
 * Network state of the app's context: connected, restricted (proxy or VPN, where the app's API
 * calls are refused) and airplane mode.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable() {
        return PrefUtils.isNetworkAvailable(App.getAppContext());
    }

    public static boolean isRestricted() {
        if (!PrefUtils.isEmpty(System.getProperty("http.proxyHost"))) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo vpn = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_VPN);
        return vpn != null && vpn.isConnected();
    }

    public static boolean isAirplaneMode() {
        return Settings.Global.getInt(App.getAppContext().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }
}
