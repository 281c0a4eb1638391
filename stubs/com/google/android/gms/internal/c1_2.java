// Stand-in for com.google.android.gms.internal.c1_2, the native content ad listener of the Google
// Mobile Ads SDK (play-services-ads, not on Maven Central): only the type the bundled SDK copies
// name.
package com.google.android.gms.internal;

public interface c1_2 {
}
