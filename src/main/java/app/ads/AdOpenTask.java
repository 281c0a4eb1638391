/*
 * Runnable that reports an ad click through AdReporter, passing the context held weakly by the
 * listener's video view, the click URL and the count key.
 */
package app.ads;

import android.content.Context;

public class AdOpenTask implements Runnable {
    public final VideoClickListener outer;
    public final String clickUrl;
    public final String countKey;

    public AdOpenTask(VideoClickListener outer, String clickUrl, String countKey) {
        this.outer = outer;
        this.clickUrl = clickUrl;
        this.countKey = countKey;
    }

    @Override
    public void run() {
        AdReporter.reportClick(
                (Context) TwmVideoView.getContextRef(outer.outer).get(),
                clickUrl, countKey, "TWMAdView", null, null);
    }
}
