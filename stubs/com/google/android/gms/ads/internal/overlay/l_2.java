// Stand-in for com.google.android.gms.ads.internal.overlay.l_2, the ad overlay listener factory of
// the Google Mobile Ads SDK (play-services-ads, not on Maven Central): only the type the bundled
// SDK copies name.
package com.google.android.gms.ads.internal.overlay;

public interface l_2 {
}
