// Stand-in for com.google.android.gms.internal.d1_2, the custom template click listener of the
// Google Mobile Ads SDK (play-services-ads, not on Maven Central): only the type the bundled SDK
// copies name.
package com.google.android.gms.internal;

public interface d1_2 {
}
