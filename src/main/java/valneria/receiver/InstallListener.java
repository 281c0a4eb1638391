/*
 * Parses the "referrer" extra of a received broadcast into key/value pairs and stores an
 * install-source label under the "referrer" preference. It then reports the install through
 * reportInstall. With a utm_source pair the label wraps that source, and with campaignid it is a
 * fixed AdWords label; otherwise it wraps the whole decoded referrer, and a missing extra gets a
 * fixed default label.
 */
package valneria.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import valneria.utils.PrefUtils;

import analytics.Analytics;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class InstallListener extends BroadcastReceiver {

    public static void reportInstall(Context context, String install) {
        // Events are logged only once a label is stored, and onReceive stores one before each of
        // its calls.
        if (!PrefUtils.getString(context, "referrer", "").isEmpty()) {
            Analytics.logEvent(context, PrefUtils.getString(context, "referrer", ""), install);
            Analytics.logEvent(context, "總安裝數", "總安裝數");
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");

        if (referrer != null) {
            try {
                // The whole string is decoded here, so "utm_source%3Dads%26x%3D1" becomes
                // "utm_source=ads&x=1" and gives {utm_source: ads, x: 1}.
                referrer = URLDecoder.decode(referrer, "UTF-8");
                String[] refs = referrer.split("&");
                Map<String, String> params = new HashMap<>();
                for (String referr : refs) {
                    if (TextUtils.isEmpty(referr)) {
                        continue;
                    }
                    // "=" wins over "-", so "campaignid-42" gives {campaignid: 42}; a part with
                    // neither stays whole and is dropped below, and for "a=b=c" only "b" is kept.
                    String sign = referr.contains("=") ? "=" : (referr.contains("-")?"-":"=");
                    String[] para = referr.split(sign);
                    if(para.length > 1) {
                        params.put(URLDecoder.decode(para[0], "UTF-8"), URLDecoder.decode(para[1], "UTF-8"));
                    }
                }
                if (params.containsKey("utm_source")) {
                    PrefUtils.putString(context, "referrer", "安裝(" + params.get("utm_source") + ")");
                } else if (params.containsKey("campaignid")) {
                    PrefUtils.putString(context, "referrer", "安裝(AdWords)");
                } else {
                    PrefUtils.putString(context, "referrer", "安裝(" + referrer + ")");
                }
                reportInstall(context, referrer);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            PrefUtils.putString(context, "referrer", "安裝(一般)");
            reportInstall(context, "no url");
        }
    }
}
