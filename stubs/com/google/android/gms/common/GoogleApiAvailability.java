// Stand-in for com.google.android.gms.common.GoogleApiAvailability (Play services base). The Play services the
// app uses are the stand-ins in stubs/, so they count as available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
