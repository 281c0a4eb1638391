// Stand-in for com.google.android.gms.ads.internal.client.v_2, the native ad loader builder
// interface of the Google Mobile Ads SDK (play-services-ads, not on Maven Central), with its base
// class a_2 (the Binder stub in the SDK; a plain class here).
package com.google.android.gms.ads.internal.client;

import com.google.android.gms.ads.internal.formats.NativeAdOptionsParcel;
import com.google.android.gms.internal.b1_2;
import com.google.android.gms.internal.c1_2;
import com.google.android.gms.internal.d1_2;
import com.google.android.gms.internal.e1_2;

public interface v_2 {

    void Q2(t_2 request);

    u_2 R3();

    void g5(b1_2 listener);

    void v4(NativeAdOptionsParcel parcel);

    void F2(c1_2 listener);

    void m2(String key, e1_2 templateListener, d1_2 clickListener);

    void m3(b0_2 publisherCallbacks);

    abstract class a_2 implements v_2 {
    }
}
