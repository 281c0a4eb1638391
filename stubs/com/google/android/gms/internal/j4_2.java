// Stand-in for com.google.android.gms.internal.j4_2, the main-thread utilities of the Google Mobile
// Ads SDK (play-services-ads, not on Maven Central): its main-thread handler (f).
package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

public class j4_2 {
    public static final Handler f = new Handler(Looper.getMainLooper());
}
