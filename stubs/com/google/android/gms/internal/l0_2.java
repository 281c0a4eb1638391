// Stand-in for com.google.android.gms.internal.l0_2, the flag table of the Google Mobile Ads SDK
// (play-services-ads, not on Maven Central): the three boolean flags the bundled SDK copies read,
// each at its default (off), and the loading of flags for a context, which has nothing to load.
package com.google.android.gms.internal;

import android.content.Context;

public class l0_2 {
    public static final a_2 f = new a_2(false);
    public static final a_2 o = new a_2(false);
    public static final a_2 z0 = new a_2(false);

    public static void a(Context context) {
    }

    public static final class a_2 {
        private final boolean value;

        a_2(boolean value) {
            this.value = value;
        }

        public boolean a() {
            return value;
        }
    }
}
