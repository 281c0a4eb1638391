// Stand-in for the TWM ad SDK's click reporter (not published). Ad services are not rebuilt here:
// no ad server exists, so a click is not reported.
package app.ads;

import android.content.Context;

public final class AdReporter {

    private AdReporter() {
    }

    public static void reportClick(Context context, String clickUrl, String countKey, String source,
            Object extra, Object callback) {
    }
}
