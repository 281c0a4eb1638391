// Stand-in for com.google.android.gms.ads.internal.i_2, the native ad manager of the Google Mobile
// Ads SDK (play-services-ads, not on Maven Central). Ad services are not rebuilt here: it takes its
// listeners and options, never loads (d0 false, no mediation adapter) and ignores the request.
package com.google.android.gms.ads.internal;

import android.content.Context;

import androidx.collection.SimpleArrayMap;

import com.google.android.gms.ads.internal.client.AdRequestParcel;
import com.google.android.gms.ads.internal.client.AdSizeParcel;
import com.google.android.gms.ads.internal.client.b0_2;
import com.google.android.gms.ads.internal.client.t_2;
import com.google.android.gms.ads.internal.formats.NativeAdOptionsParcel;
import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;
import com.google.android.gms.internal.b1_2;
import com.google.android.gms.internal.c1_2;
import com.google.android.gms.internal.d1_2;
import com.google.android.gms.internal.e1_2;
import com.google.android.gms.internal.f2_2;

import java.util.List;

import ads.core2.AdOverlayComponents;

public class i_2 {

    public i_2(Context context, AdOverlayComponents components, AdSizeParcel adSize, String adUnitId,
            f2_2 settings, VersionInfoParcel versionInfo) {
    }

    public boolean d0() {
        return false;
    }

    public String p0() {
        return null;
    }

    public void f7(b1_2 listener) {
    }

    public void g7(c1_2 listener) {
    }

    public void Y6(SimpleArrayMap<String, e1_2> templateListeners) {
    }

    public void Y1(t_2 listener) {
    }

    public void d7(SimpleArrayMap<String, d1_2> clickListeners) {
    }

    public void h7(List<String> features) {
    }

    public void e7(NativeAdOptionsParcel options) {
    }

    public void x2(b0_2 publisherCallbacks) {
    }

    public void Q3(AdRequestParcel request) {
    }
}
