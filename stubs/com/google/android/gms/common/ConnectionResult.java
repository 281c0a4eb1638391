// Stand-in for com.google.android.gms.common.ConnectionResult (Play services base, not served on Maven Central).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
