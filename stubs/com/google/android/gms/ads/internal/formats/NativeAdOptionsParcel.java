// Stand-in for com.google.android.gms.ads.internal.formats.NativeAdOptionsParcel, the native ad
// options parcel of the Google Mobile Ads SDK (play-services-ads, not on Maven Central): only the
// type the bundled SDK copies name.
package com.google.android.gms.ads.internal.formats;

public class NativeAdOptionsParcel {
}
