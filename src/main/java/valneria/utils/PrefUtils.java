package valneria.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.security.SecureRandom;
import java.util.UUID;

import app.settings.Servers;

/**
 * The app's preferences (the default SharedPreferences that main.loadSettings reads) and small
 * helpers for text, toasts, device and install state.
 */
public class PrefUtils {
    public static final long DOUBLE_CLICK_MS = 500;
    public static final long EXIT_CONFIRM_MS = 2000;

    private static long lastClickTime = 0;
    private static long lastBackTime = 0;

    public static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    //region Text

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    /** True for a blank, non-numeric or zero value, e.g. an exchange rate that must count as 1. */
    public static boolean isBlankValue(String value) {
        if (isBlank(value) || !DecimalUtils.isNumeric(value.trim())) {
            return true;
        }
        return Double.parseDouble(value.trim()) == 0;
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** A Taiwan mobile number: 09 and eight digits. */
    public static boolean isValidMobile(String mobile) {
        return mobile != null && mobile.matches("^09\\d{8}$");
    }

    /** The extension with its dot (".iDB"), or "" when the name has none. */
    public static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot);
    }

    //endregion

    //region Preferences

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static float getFloat(Context context, String key, float defValue) {
        return getPrefs(context).getFloat(key, defValue);
    }

    public static void putFloat(Context context, String key, float value) {
        getPrefs(context).edit().putFloat(key, value).apply();
    }

    /** Keeps the page an ad leads to, to open once the user has logged in. */
    public static void saveUrl(Context context, String url) {
        putString(context, "keyRedirectUrl", url);
    }

    /** A random id for this install, made once. */
    public static String getUuid(Context context) {
        String uuid = getString(context, "keyUUID", "");
        if (isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            putString(context, "keyUUID", uuid);
        }
        return uuid;
    }

    /** The key that encrypts the cloud token and user id. */
    public static String getSecretKey(Context context) {
        return getInstallKey(context, "keySecretKey");
    }

    /** The key that encrypts the mobile barcode and its verify code. */
    public static String getAesKey(Context context) {
        return getInstallKey(context, "keyAesKey");
    }

    private static String getInstallKey(Context context, String name) {
        String key = getString(context, name, "");
        if (isEmpty(key)) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b));
            }
            key = hex.toString();
            putString(context, name, key);
        }
        return key;
    }

    /** Cloud auto backup runs when a backup count is set and the cloud account is bound. */
    public static boolean isAutoBackupEnabled(Context context) {
        return !"0".equals(getString(context, "keyAutoBackupDB", "3"))
                && getBoolean(context, "keySuccessBindCWCloud", false);
    }

    /** Analytics starts once the privacy notice has been agreed to (Pref_FirstUse). */
    public static boolean shouldInitAnalytics(Context context) {
        return getInt(context, "Pref_FirstUse", 0) != 0;
    }

    public static void skipAnalytics(Context context) {
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(false);
    }

    //endregion

    //region UI

    /** Shows a short toast; safe from any thread. Nothing shows for a null context or empty text. */
    public static void showToast(final Context context, final String message) {
        if (context == null || isEmpty(message)) {
            return;
        }
        ThreadUtils.runOnUiThread(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
    }

    /** True when called again within DOUBLE_CLICK_MS of the last call. */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < DOUBLE_CLICK_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** True for the second back press within EXIT_CONFIRM_MS. */
    public static synchronized boolean isExitConfirmed() {
        long now = System.currentTimeMillis();
        if (now - lastBackTime < EXIT_CONFIRM_MS) {
            lastBackTime = 0;
            return true;
        }
        lastBackTime = now;
        return false;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** A text size in sp for the given level, scaled to the screen width (2 * level at 360 dp). */
    public static float getTextSize(Activity activity, int level) {
        float widthDp = DisplayUtils.getScreenWidth(activity) / activity.getResources().getDisplayMetrics().density;
        return level * 2f * widthDp / 360f;
    }

    /** An image path from the app server, or a full URL, as a URL. */
    public static String getImageUrl(String image) {
        if (image.startsWith("http")) {
            return Servers.url(image);
        }
        return Servers.url("https://www.finapp.example/" + (image.startsWith("/") ? image.substring(1) : image));
    }

    public static String uriToPath(Uri uri) {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return uri.toString();
    }

    //endregion

    //region Device

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Play services (maps, location, vision barcode scanning, Google sign-in) can be used. */
    public static boolean isGooglePlayAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /** The scanner without Play services needs a camera. */
    public static boolean isFallbackEnabled(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static boolean isGooglePlayChannel(Context context) {
        return "com.android.vending".equals(getInstaller(context));
    }

    public static boolean isHuaweiChannel(Context context) {
        return "com.huawei.appmarket".equals(getInstaller(context));
    }

    private static String getInstaller(Context context) {
        try {
            return context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The system's touch feedback setting. */
    public static boolean isHapticEnabled(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) != 0;
    }

    /** False when the device's WebView cannot be loaded (missing or being updated). */
    public static boolean isWebViewUsable(Context context) {
        try {
            CookieManager.getInstance();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    //endregion
}
