// Stand-in for com.google.android.gms.internal.f2_2, the ad settings / signals source of the Google
// Mobile Ads SDK (play-services-ads, not on Maven Central): only the type the bundled SDK copies
// name.
package com.google.android.gms.internal;

public class f2_2 {
}
