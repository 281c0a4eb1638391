// Stand-in for com.google.android.gms.internal.i4_2, the background runner of the Google Mobile Ads
// SDK (play-services-ads, not on Maven Central): runs a task on a new thread.
package com.google.android.gms.internal;

public class i4_2 {

    public static void b(Runnable task) {
        new Thread(task).start();
    }
}
