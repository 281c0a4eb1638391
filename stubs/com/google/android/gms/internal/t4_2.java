// Stand-in for com.google.android.gms.internal.t4_2, the ad load listener of the Google Mobile Ads
// SDK (play-services-ads, not on Maven Central): told which web view it now serves (H).
package com.google.android.gms.internal;

import ads.core.RequestData;

public interface t4_2 {

    void H(RequestData webView);
}
