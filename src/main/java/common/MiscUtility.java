/*
 * Static helpers that read device details: the short side of the display, hex-string decoding, and
 * telephony identifiers such as cell ID, location area code and IMSI. The telephony getters check
 * runtime permissions first. They return null when a permission is denied, TelephonyManager is
 * absent, or no GSM cell location is available. Each method logs its call through Logger when
 * SdkConfig.DEBUG is set. The methods share no state and can be called in any order.
 */
package common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.Display;
import android.view.WindowManager;

import config.SdkConfig;

public class MiscUtility {
    static {
        String osVersionNumber = Build.VERSION.SDK;
        String model = Build.MODEL;
    }

    /**
     * Passed to Logger as the class name in each debug line.
     */
    public static final String TAG = "MiscUtility";

    /**
     * Returns the shorter side of the default display in pixels, so the result does not change
     * with orientation: 1080x1920 and 1920x1080 both give 1080.
     */
    @SuppressWarnings("deprecation")
    public static int getDisplayWidth2(Context context) {
        if (SdkConfig.DEBUG) {
            Logger.logDebug(TAG, "getDisplayWidth()");
        }

        WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        Display display = windowManager.getDefaultDisplay();
        int tmpScreenDimension1 = display.getWidth();
        int tmpScreenDimension2 = display.getHeight();

        int screenDimension = (tmpScreenDimension1 > tmpScreenDimension2) ? tmpScreenDimension2 : tmpScreenDimension1;

        return screenDimension;
    }

    /**
     * @return byte array convert from the string
     */
    public static byte[] hexStringToByteArray2(String str) {
        if (SdkConfig.DEBUG) {
            Logger.logDebug(TAG, "hexStringToByteArray()");
        }

        // Decodes two hex digits per byte, and an odd trailing digit is dropped, so "0aff1" gives
        // two bytes: 0x0a, and 0xff cast to -1. A non-hex pair throws NumberFormatException.
        int len = str.length() / 2;
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++)
            data[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2),
                    16);
        return data;
    }

    /**
     * @return cid string
     */
    public static String getCid2(Context context) {
        if (SdkConfig.DEBUG) {
            Logger.logDebug(TAG, "getCID()");
        }

        // Continues if either coarse or fine location is granted, and returns null only when both
        // are denied.
        if ((context.checkPermission("android.permission.ACCESS_COARSE_LOCATION", Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) &&
                (context.checkPermission("android.permission.ACCESS_FINE_LOCATION", Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED)) {
            return null;
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only GSM phones are read here; any other phone type returns null.
        if ((tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_GSM)) {
            return null;
        }

        CellLocation cellLocation = tm.getCellLocation();
        // The instanceof check also covers a null cell location, and the null test makes that case
        // explicit before the cast below.
        if ((cellLocation == null) || !(cellLocation instanceof GsmCellLocation)) {
            return null;
        }

        // The cell ID is returned as a decimal string.
        return Integer.toString(((GsmCellLocation) cellLocation).getCid());
    }

    /**
     * @return imsi string
     */
    public static String getImsi(Context context) {
        if (SdkConfig.DEBUG) {
            Logger.logDebug(TAG, "getIMSI()");
        }

        String imsi = null;
        // Without READ_PHONE_STATE this returns null before touching TelephonyManager.
        if (context.checkPermission("android.permission.READ_PHONE_STATE", Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return null;
        } else {
            // The subscriber ID is returned unchanged.
            imsi = tm.getSubscriberId();
        }

        return imsi;
    }

    /**
     * @return lac string
     */
    public static String getLac2(Context context) {
        if (SdkConfig.DEBUG) {
            Logger.logDebug(TAG, "getLAC()");
        }

        // Uses the same permission and GSM checks as getCid2; only the field read differs, giving
        // the location area code as a decimal string.
        if ((context.checkPermission("android.permission.ACCESS_COARSE_LOCATION", Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) &&
                (context.checkPermission("android.permission.ACCESS_FINE_LOCATION", Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED)) {
            return null;
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if ((tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_GSM)) {
            return null;
        }

        CellLocation cellLocation = tm.getCellLocation();
        if ((cellLocation == null) || !(cellLocation instanceof GsmCellLocation)) {
            return null;
        }
        return Integer.toString(((GsmCellLocation) cellLocation).getLac());
    }
}
