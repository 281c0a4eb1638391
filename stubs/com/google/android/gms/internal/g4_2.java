// Stand-in for com.google.android.gms.internal.g4_2, the client stats store of the Google Mobile
// Ads SDK (play-services-ads, not on Maven Central). Ad services are not rebuilt here: the stats
// are not kept.
package com.google.android.gms.internal;

import ads.core.ClientStats;

public class g4_2 {

    public void i(String key, ClientStats stats) {
    }
}
