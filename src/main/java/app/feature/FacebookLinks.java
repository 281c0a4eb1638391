/*
 * Recognizes the app's own Facebook redirect links by prefix and resolves them. When the Facebook
 * app is installed, the link is returned unchanged. Otherwise it becomes a Facebook web page URL
 * built from the "pagename" parameter, or a group URL built from the "group" parameter.
 */
package app.feature;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import app.settings.Servers;

/**
 * Facebook 連結處理工具。
 */
public class FacebookLinks {

    // ----- URL 處理 -----

    /**
     * 判斷傳入連結是否為 Facebook 相關連結。
     */
    public static boolean isFacebookLink(String link) {
        if (TextUtils.isEmpty(link)) return false;
        // The base is passed through Servers.url before the prefix test, so any query string after
        // it still matches.
        if (link.startsWith(Servers.url("https://www.ledger-portal.example/go/fb"))) {
            return true;
        }
        return false;
    }

    /**
     * 依據 Facebook app 可用性回傳實際網址。
     * 已安裝 FB app 時回傳原連結，否則轉為 Facebook 網頁版網址（無法轉換時回傳 null）。
     */
    public static String resolveFacebookUrl(Context context, String link) {
        if (isFacebookInstalled(context)) {
            return link;
        } else {
            Uri uri = Uri.parse(link);
            // indexOf > 0 requires the marker after the start of the string. A link with a
            // "pagename" query contains "/go/fb?page" and takes this branch.
            if (link.indexOf("/go/fb?page") > 0) {
                return "https://www.facebook.com/" + uri.getQueryParameter("pagename");
            }
            if (link.indexOf("/go/fb?group") > 0) {
                return "https://www.facebook.com/groups/" + uri.getQueryParameter("group");
            }
        }
        // A link with neither marker, or with the app installed taking the branch above, ends here
        // or returns early; unresolved links return null.
        return null;
    }

    /**
     * 判斷系統已安裝 Facebook app。
     */
    public static boolean isFacebookInstalled(Context context) {
        return isPackageInstalled(context, "com.facebook.katana");
    }

    /**
     * 判斷指定 package name 的 App 是否已安裝。
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for a package it cannot find, which is
            // reported as not installed.
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
