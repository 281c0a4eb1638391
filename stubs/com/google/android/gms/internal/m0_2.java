// Stand-in for com.google.android.gms.internal.m0_2, the ad web view setup callback of the Google
// Mobile Ads SDK (play-services-ads, not on Maven Central): only the type the bundled SDK copies
// name.
package com.google.android.gms.internal;

public interface m0_2 {
}
