// Stand-in for com.google.android.gms.ads.internal.l_2, the ad context of the Google Mobile Ads SDK
// (play-services-ads, not on Maven Central): the context (r) and SDK version (t) SignalsCollector
// reads.
package com.google.android.gms.ads.internal;

import android.content.Context;

import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;

public class l_2 {
    public Context r;
    public VersionInfoParcel t;
}
