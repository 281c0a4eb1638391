// Stand-in for com.google.android.gms.ads.internal.client.AdSizeParcel, the ad size parcel of the
// Google Mobile Ads SDK (play-services-ads, not on Maven Central): a default size and the native-ad
// size for a context (M0). Ads are not rebuilt here, so neither carries dimensions.
package com.google.android.gms.ads.internal.client;

import android.content.Context;

public class AdSizeParcel {

    public static AdSizeParcel M0(Context context) {
        return new AdSizeParcel();
    }
}
