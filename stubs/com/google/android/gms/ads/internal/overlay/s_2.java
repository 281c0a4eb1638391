// Stand-in for com.google.android.gms.ads.internal.overlay.s_2, the default ad overlay listener
// factory of the Google Mobile Ads SDK (play-services-ads, not on Maven Central).
package com.google.android.gms.ads.internal.overlay;

public class s_2 implements l_2 {
}
