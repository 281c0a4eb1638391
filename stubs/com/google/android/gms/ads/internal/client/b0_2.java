// Stand-in for com.google.android.gms.ads.internal.client.b0_2, an internal publisher-callback
// interface of the Google Mobile Ads SDK (play-services-ads, not on Maven Central): only the type
// the bundled SDK copies name.
package com.google.android.gms.ads.internal.client;

public interface b0_2 {
}
