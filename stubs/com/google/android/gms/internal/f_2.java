// Stand-in for com.google.android.gms.internal.f_2, the ad configuration of the Google Mobile Ads
// SDK (play-services-ads, not on Maven Central): only the type the bundled SDK copies name.
package com.google.android.gms.internal;

public class f_2 {
}
