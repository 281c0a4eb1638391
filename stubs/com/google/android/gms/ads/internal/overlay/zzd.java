// Stand-in for com.google.android.gms.ads.internal.overlay.zzd, the ad overlay of the Google Mobile
// Ads SDK (play-services-ads, not on Maven Central): only the type the bundled SDK copies name.
package com.google.android.gms.ads.internal.overlay;

public class zzd {
}
