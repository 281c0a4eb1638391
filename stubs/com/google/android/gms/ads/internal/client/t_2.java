// Stand-in for com.google.android.gms.ads.internal.client.t_2, an internal ad-listener interface of
// the native ad loader of the Google Mobile Ads SDK (play-services-ads, not on Maven Central): only
// the type the bundled SDK copies name.
package com.google.android.gms.ads.internal.client;

public interface t_2 {
}
