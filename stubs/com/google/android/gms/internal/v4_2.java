// Stand-in for com.google.android.gms.internal.v4_2, the ad web view listener of the Google Mobile
// Ads SDK (play-services-ads, not on Maven Central): only the type the bundled SDK copies name.
package com.google.android.gms.internal;

public interface v4_2 {
}
