// Stand-in for the ad signals interface (GADSignals) of the Google Mobile Ads SDK
// (play-services-ads, not on Maven Central), under the name the bundled SDK copies give it
// (ads.core.SignalsDelegate).
package ads.core;

import android.content.Context;
import android.view.MotionEvent;

public interface SignalsDelegate {

    String getSignals(Context context, String adUnitId);

    String getSignal(Context context);

    void recordTouch(int actionType, int x, int y);

    void recordMotionEvent(MotionEvent motionEvent);
}
