// Stand-in for com.google.android.gms.ads.internal.util.client.VersionInfoParcel, the SDK version
// parcel of the Google Mobile Ads SDK (play-services-ads, not on Maven Central): the two fields the
// bundled SDK copies read, the version string (q) and the client-jar flag (t).
package com.google.android.gms.ads.internal.util.client;

public class VersionInfoParcel {
    public String q;
    public boolean t;
}
