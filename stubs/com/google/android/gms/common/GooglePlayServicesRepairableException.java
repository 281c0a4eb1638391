// Stand-in for com.google.android.gms.common.GooglePlayServicesRepairableException (Play services base).
package com.google.android.gms.common;

/**
 * Has no getIntent for a repair screen, unlike the library.
 */
public class GooglePlayServicesRepairableException extends Exception {
    private final int connectionStatusCode;

    public GooglePlayServicesRepairableException(int connectionStatusCode, String msg) {
        super(msg);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
