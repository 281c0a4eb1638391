// Stand-in for com.google.android.gms.common.GooglePlayServicesNotAvailableException (Play services base).
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
