// Stand-in for com.google.android.gms.ads.internal.request.AdResponseParcel, the ad response of the
// Google Mobile Ads SDK (play-services-ads, not on Maven Central): only its auto-click protection
// configuration (X), which AutoClickGuard reads.
package com.google.android.gms.ads.internal.request;

public class AdResponseParcel {
    public AutoClickProtectionConfigurationParcel X;
}
