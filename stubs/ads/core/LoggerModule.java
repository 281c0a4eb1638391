// Stand-in for the signals factory of the Google Mobile Ads SDK (play-services-ads, not on Maven
// Central), under the name the bundled SDK copies give it (ads.core.LoggerModule). Ad services are
// not rebuilt here: the signals it makes collect nothing and read as empty.
package ads.core;

import android.content.Context;
import android.view.MotionEvent;

public final class LoggerModule {

    private LoggerModule() {
    }

    public static SignalsDelegate create(String placementId, Context context, boolean debugMode) {
        return new SignalsDelegate() {
            @Override
            public String getSignals(Context ctx, String adUnitId) {
                return "";
            }

            @Override
            public String getSignal(Context ctx) {
                return "";
            }

            @Override
            public void recordTouch(int actionType, int x, int y) {
            }

            @Override
            public void recordMotionEvent(MotionEvent motionEvent) {
            }
        };
    }
}
