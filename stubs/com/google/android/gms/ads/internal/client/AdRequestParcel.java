// Stand-in for com.google.android.gms.ads.internal.client.AdRequestParcel, the ad request parcel of
// the Google Mobile Ads SDK (play-services-ads, not on Maven Central): only the type the bundled
// SDK copies name.
package com.google.android.gms.ads.internal.client;

public class AdRequestParcel {
}
