// Stand-in for com.google.android.gms.ads.internal.k_2, the service locator of the Google Mobile
// Ads SDK (play-services-ads, not on Maven Central). It keeps the one flag registry (t) and reads a
// flag as its default (u().c); the stats store (o), the SDK loader (d().b) and the URL pinger
// (l().Z) do nothing, since ad services are not rebuilt here.
package com.google.android.gms.ads.internal;

import android.content.Context;

import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;
import com.google.android.gms.internal.g4_2;

import ads.core.Flag;
import ads.core.FlagRegistry;

public class k_2 {
    private static final k_2 INSTANCE = new k_2();
    private static final FlagRegistry FLAGS = new FlagRegistry();
    private static final g4_2 STATS = new g4_2();

    public static g4_2 o() {
        return STATS;
    }

    public static FlagRegistry t() {
        return FLAGS;
    }

    public static k_2 u() {
        return INSTANCE;
    }

    public static k_2 d() {
        return INSTANCE;
    }

    public static k_2 l() {
        return INSTANCE;
    }

    public <T> T c(Flag<T> flag) {
        return flag.getDefault();
    }

    public void b(Context context, VersionInfoParcel versionInfo, boolean isClientJar, Object adUnit,
            String placementId, Object callback) {
    }

    public void Z(Context context, String userAgent, String url) {
    }
}
