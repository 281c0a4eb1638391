/*
 * Callbacks for an overlay's view attachment, destruction and dismissal.
 */
package ads.core2;

import android.view.View;

public interface OverlayCallbacks {

    void onOverlayViewAttached(View view);

    void onOverlayDestroyed();

    void onOverlayDismissed();

}
