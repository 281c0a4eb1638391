// Stand-in for com.google.android.gms.internal.e4_2, the ad state of the Google Mobile Ads SDK
// (play-services-ads, not on Maven Central): its holder a_2 of the ad response (b).
package com.google.android.gms.internal;

import com.google.android.gms.ads.internal.request.AdResponseParcel;

public class e4_2 {

    public static class a_2 {
        public AdResponseParcel b;
    }
}
