// Stand-in for com.google.android.gms.ads.internal.request.AutoClickProtectionConfigurationParcel
// of the Google Mobile Ads SDK (play-services-ads, not on Maven Central): whether a touch is needed
// before an ad may navigate (q) and the URLs to ping when a navigation is blocked (r).
package com.google.android.gms.ads.internal.request;

import java.util.ArrayList;
import java.util.List;

public class AutoClickProtectionConfigurationParcel {
    public final boolean q;
    public final List<String> r;

    public AutoClickProtectionConfigurationParcel() {
        this(false);
    }

    public AutoClickProtectionConfigurationParcel(boolean enabled) {
        this.q = enabled;
        this.r = new ArrayList<>();
    }
}
