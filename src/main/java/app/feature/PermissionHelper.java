/*
 * Checks and requests runtime permissions through EasyPermissions. Each request method returns
 * true at once when every listed permission is already granted. Otherwise it starts the system
 * request with a rationale dialog and returns false. The outcome then arrives later in the
 * Activity's permission result callback, tagged with the request code passed to the builder.
 * hasLocationPermission uses the application context, so it can be checked without an Activity, as
 * LocationUrls does.
 */
package app.feature;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.lib.valneria.App;
import com.lib.valneria.R;

import permissions.RequestCode;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * 權限處理類別
 */

public class PermissionHelper {


    /**
     * Below API 23 there is no write-settings grant to check, so it returns true; from API 23 on,
     * Settings.System.canWrite decides. Both branches make the same call, since an Activity is
     * also a Context.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasWriteSettingsPermission(Context context) {

        boolean result = true;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context instanceof Activity) {
                result = Settings.System.canWrite((Activity) context);
            } else {
                result = Settings.System.canWrite(context);
            }
        }

        return result;
    }

    /**
     * True only when both coarse and fine location are granted.
     */
    public static boolean hasLocationPermission() {

        String[] perms = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };

        return EasyPermissions.hasPermissions(App.getAppContext(), perms);
    }


    /**
     * Asks for the camera and external storage together under request code 1.
     */
    @RequestCode(1)
    public static boolean requestCameraPermissions(Activity activity) {

        String[] perms = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // hasPermissions is true only when every listed permission is granted, so one missing
        // permission triggers a request for the whole array.
        if (!EasyPermissions.hasPermissions(activity, perms)) {

            EasyPermissions.requestPermissions(
                    new PermissionRequest.Builder(activity, 1, perms)
                            .setRationale(R.string.dlg_open_camera_permission)
                            .setPositiveButtonText(activity.getString(R.string.comm_ok))
                            .setNegativeButtonText(activity.getString(R.string.comm_cancel))
                            .build());

            // False means the answer is still pending, not that it was denied; callers act on the
            // result in the permission result callback.
            return false;

        } else {
            return true;
        }
    }

    /**
     * Shares request code 1 with requestCameraPermissions, so a result handler can't tell the two
     * apart by code alone. Only the camera is asked for here.
     */
    @RequestCode(1)
    public static boolean requestCodeQRCodePermissions(Activity activity) {

        String[] perms = new String[]{
                Manifest.permission.CAMERA
        };

        if (!EasyPermissions.hasPermissions(activity, perms)) {

            EasyPermissions.requestPermissions(
                    new PermissionRequest.Builder(activity, 1, perms)
                            .setRationale(R.string.dlg_open_qrcode_camera_permission)
                            .setPositiveButtonText(activity.getString(R.string.comm_ok))
                            .setNegativeButtonText(activity.getString(R.string.comm_cancel))
                            .build());
            return false;

        } else {
            return true;
        }
    }


    /**
     * Request code 4, for external storage writes only.
     */
    @RequestCode(4)
    public static boolean requestExternalStoragePermissions(Activity activity) {

        String[] perms = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        if (!EasyPermissions.hasPermissions(activity, perms)) {

            EasyPermissions.requestPermissions(
                    new PermissionRequest.Builder(activity, 4, perms)
                            .setRationale(R.string.dlg_open_external_storage_permission)
                            .setPositiveButtonText(activity.getString(R.string.comm_ok))
                            .setNegativeButtonText(activity.getString(R.string.comm_cancel))
                            .build());

            return false;

        } else {
            return true;
        }
    }

    /**
     * Request code 8, for the fingerprint permission only.
     */
    @RequestCode(8)
    public static boolean requestFingerprinterPermissions(Activity activity) {

        String[] perms = new String[]{
                Manifest.permission.USE_FINGERPRINT
        };

        if (!EasyPermissions.hasPermissions(activity, perms)) {

            EasyPermissions.requestPermissions(
                    new PermissionRequest.Builder(activity, 8, perms)
                            .setRationale(R.string.dlg_open_fingerprint_permission)
                            .setPositiveButtonText(activity.getString(R.string.comm_ok))
                            .setNegativeButtonText(activity.getString(R.string.comm_cancel))
                            .build());

            return false;

        } else {
            return true;
        }
    }

    /**
     * Request code 2. It asks for both location levels, the same pair hasLocationPermission
     * checks.
     */
    @RequestCode(2)
    public static boolean requestLocationPermissions(Activity activity) {

        String[] perms = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };

        if (!EasyPermissions.hasPermissions(activity, perms)) {

            EasyPermissions.requestPermissions(
                    new PermissionRequest.Builder(activity, 2, perms)
                            .setRationale(R.string.dlg_open_location_permission)
                            .setPositiveButtonText(activity.getString(R.string.comm_ok))
                            .setNegativeButtonText(activity.getString(R.string.comm_cancel))
                            .build());

            return false;

        } else {
            return true;
        }
    }


}
