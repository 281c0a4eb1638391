/*
 * Shows the Play in-app review prompt at most once. It is gated by the "KEY_CAN_SHOW_REVIEW" flag
 * and by "Pref_Ex_Remind" being at least 3. The method then requests ReviewInfo asynchronously and
 * launches the review flow from the listener. Once the counter check passes, the flag is cleared
 * synchronously after the request starts, whatever the outcome, so later calls return early even
 * if the async flow fails. Analytics events record each path.
 */
package app.feature;

import android.app.Activity;
import android.os.Build;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.lib.valneria.App;

import valneria.utils.PrefUtils;
import analytics.Analytics;

/**
 * In-App Review 評分提示邏輯。
 */
public class InAppReviewHelper {

    /**
     * 啟動 In-App Review 流程。
     */
    public void requestReview(final Activity context) {
        // 檢查開關旗標
        if (!PrefUtils.getBoolean(App.getAppContext(), "KEY_CAN_SHOW_REVIEW", true)) {
            return;
        }

        // Pref_Ex_Remind 未達 3 則不顯示
        int iRemind = PrefUtils.getInt(App.getAppContext(), "Pref_Ex_Remind", 0);
        // A counter below 3, including the default 0, returns before the flag is cleared, so a
        // later call can still show the prompt.
        if (iRemind < 3) {
            return;
        }

        Analytics.logEvent(App.getAppContext(), "評分-InAppReview-準備顯示");

        try {
            // A null or finishing activity is only logged, but execution still reaches the flag
            // clear below.
            if (context != null && !context.isFinishing()) {
                // 啟動流程
                final ReviewManager reviewManager = ReviewManagerFactory.create(context);
                // This listener runs after the method has returned and the flag has already been
                // cleared.
                reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        ReviewInfo reviewInfo = task.getResult();
                        if (reviewInfo == null) {
                            Analytics.logEvent(App.getAppContext(), "評分-InAppReview-錯誤");
                            return;
                        }

                        // Devices below Lollipop are logged and skipped.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            Analytics.logEvent(App.getAppContext(), "評分-低於低版本");
                            return;
                        }

                        // Completion is logged whether or not the user rated, because the review
                        // API does not report that.
                        reviewManager.launchReviewFlow(context, reviewInfo).addOnCompleteListener(
                                flowTask -> Analytics.logEvent(App.getAppContext(), "評分-InAppReview-完成"));
                    } else {
                        Analytics.logEvent(App.getAppContext(), "評分-InAppReview-錯誤");
                    }
                });
            } else {
                Analytics.logEvent(App.getAppContext(), "評分-InAppReview-錯誤 Activity null");
            }
        } catch (Exception e) {
            Analytics.logEvent(App.getAppContext(), "評分-InAppReview-Crash");
            e.printStackTrace();
        }

        // 關閉旗標，之後不再顯示
        PrefUtils.putBoolean(App.getAppContext(), "KEY_CAN_SHOW_REVIEW", false);
    }
}
