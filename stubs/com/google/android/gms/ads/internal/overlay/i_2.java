// Stand-in for com.google.android.gms.ads.internal.overlay.i_2, the ad overlay factory of the
// Google Mobile Ads SDK (play-services-ads, not on Maven Central): only the type the bundled SDK
// copies name.
package com.google.android.gms.ads.internal.overlay;

public interface i_2 {
}
