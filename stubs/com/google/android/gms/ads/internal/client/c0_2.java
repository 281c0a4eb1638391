// Stand-in for com.google.android.gms.ads.internal.client.c0_2, the mobile-ads settings interface
// of the Google Mobile Ads SDK (play-services-ads, not on Maven Central), with its base class a_2
// (the Binder stub in the SDK; a plain class here): initialize, mute, volume, test placement.
package com.google.android.gms.ads.internal.client;

public interface c0_2 {

    void D();

    void O1(boolean mute);

    void k5(float scale);

    void j3(String testPlacementId);

    abstract class a_2 implements c0_2 {
    }
}
