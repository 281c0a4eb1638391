// Stand-in for com.google.android.gms.ads.internal.client.u_2, the native ad loader interface of
// the Google Mobile Ads SDK (play-services-ads, not on Maven Central), with its base class a_2 (the
// Binder stub in the SDK; a plain class here).
package com.google.android.gms.ads.internal.client;

public interface u_2 {

    boolean d0();

    String p0();

    void A3(AdRequestParcel request);

    abstract class a_2 implements u_2 {
    }
}
