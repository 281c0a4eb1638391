// Stand-in for com.google.android.gms.ads.internal.f_2, the banner/interstitial ad manager of the
// Google Mobile Ads SDK (play-services-ads, not on Maven Central). Ad services are not rebuilt
// here: the manager is made but never loads an ad.
package com.google.android.gms.ads.internal;

import android.content.Context;

import com.google.android.gms.ads.internal.client.AdSizeParcel;
import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;
import com.google.android.gms.internal.f2_2;

import ads.core2.AdOverlayComponents;

public class f_2 {

    public f_2(Context context, AdSizeParcel adSize, String adUnitId, f2_2 settings,
            VersionInfoParcel versionInfo, AdOverlayComponents components) {
    }
}
