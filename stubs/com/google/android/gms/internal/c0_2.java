// Stand-in for com.google.android.gms.internal.c0_2, an internal ad request of the Google Mobile
// Ads SDK (play-services-ads, not on Maven Central): only the type the bundled SDK copies name.
package com.google.android.gms.internal;

public class c0_2 {
}
