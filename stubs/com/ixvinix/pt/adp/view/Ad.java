// Stand-in for the TWM ad SDK's Ad type (com.ixvinix.pt.adp.view.Ad, not published): what an ad
// listener is told about; the ad view is one.
package com.ixvinix.pt.adp.view;

public interface Ad {
}
