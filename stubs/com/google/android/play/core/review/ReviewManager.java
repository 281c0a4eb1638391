// Stand-in for Play in-app review (com.google.android.play:review, a Play service, not rebuilt).
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

public interface ReviewManager {
    Task<ReviewInfo> requestReviewFlow();

    Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo);
}
