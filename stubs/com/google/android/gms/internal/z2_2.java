// Stand-in for com.google.android.gms.internal.z2_2, an internal settings object of the Google
// Mobile Ads SDK (play-services-ads, not on Maven Central): only the type the bundled SDK copies
// name.
package com.google.android.gms.internal;

public class z2_2 {
}
