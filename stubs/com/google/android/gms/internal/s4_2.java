// Stand-in for com.google.android.gms.internal.s4_2, the ad web view's overlay controller of the
// Google Mobile Ads SDK (play-services-ads, not on Maven Central). No overlay is shown here, so
// showing (a) and pausing (b) do nothing.
package com.google.android.gms.internal;

import android.content.Context;
import android.view.ViewGroup;

import ads.core.RequestData;

public class s4_2 {

    public s4_2(Context context, ViewGroup container, RequestData webView) {
    }

    public void a() {
    }

    public void b() {
    }
}
