// Stand-in for com.google.android.gms.ads.internal.overlay.m_2, the default ad overlay factory of
// the Google Mobile Ads SDK (play-services-ads, not on Maven Central).
package com.google.android.gms.ads.internal.overlay;

public class m_2 implements i_2 {
}
