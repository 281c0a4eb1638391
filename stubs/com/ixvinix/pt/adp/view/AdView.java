// Stand-in for the TWM ad SDK's banner view (com.ixvinix.pt.adp.view.AdView, not published). Ad
// services are not rebuilt here: a plain empty frame that never shows an ad.
package com.ixvinix.pt.adp.view;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {

    public AdView(Context context) {
        super(context);
    }
}
