/*
 * Click handler for the ad video that acts only when the ad has parameters: it tells the ad
 * listener the ad expanded, posts an AdOpenTask to report the click, then opens the target URL. A
 * tel: URL opens the dialer and returns early. Any other URL is opened with a view intent, after
 * which the listener hears of the click and the parameters are flagged and stored back.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixvinix.pt.adp.view.Ad;
import com.ixvinix.pt.adp.view.AdListener;
import com.ixvinix.pt.adp.view.AdView;

import logging.Logger;

public class VideoClickListener implements View.OnClickListener {
    public final String url;
    public final String countKey;
    public final AdSettings.AdParams adParams;
    public final TwmVideoView outer;

    public VideoClickListener(TwmVideoView outer, AdSettings.AdParams adParams, String url, String countKey) {
        this.outer = outer;
        this.adParams = adParams;
        this.url = url;
        this.countKey = countKey;
    }

    public static TwmVideoView getOuter(VideoClickListener listener) {
        return listener.outer;
    }

    @Override
    public void onClick(View v) {
        Logger.debug("TWMVideoView", "onClick!!!!!!!!!>>>>>>>>>");
        if (adParams != null) {
            AdListener mAdListener
                    = (AdListener) this.adParams.get("adListener");
            Ad ad
                    = (Ad) this.adParams.get("ad");

            if ((mAdListener != null) && (ad != null)) {
                mAdListener.onAdExpanded((AdView) ad);
            }

            String clickUrl = (String) this.adParams.get("clickUrl");
            // Posted rather than run inline, so the report runs from the view's message queue
            // after this handler returns.
            this.outer.post(new AdOpenTask(this, clickUrl, countKey));

            Intent mIntent = new Intent();
            if (this.url.startsWith("tel:")) {
                Logger.debug("TWMVideoView",
                        (new StringBuilder(
                                "displayByType invoked with url(")).append(
                                this.url).append(")").toString());
                Intent mCallIntent =
                        new Intent("android.intent.action.DIAL", Uri.parse(this.url));
                // NEW_TASK lets startActivity work from a context that is not an Activity.
                mCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ((Context) TwmVideoView.getContextRef(outer).get())
                        .startActivity(mCallIntent);
                // Returning here skips onAdClicked and the flag update, so those happen only for
                // URLs that do not start with tel:.
                return;
            }
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.setAction(Intent.ACTION_VIEW);
            mIntent.setData(Uri.parse(this.url));
            ((Context) TwmVideoView.getContextRef(outer).get()).startActivity(mIntent);
            if ((mAdListener != null) && (ad != null)) {
                mAdListener.onAdClicked((AdView) ad);
                // Flags the parameters and saves them back under the same count key.
                this.adParams.put3("lam", Boolean.valueOf(true));
                AdSettings.getInstance().put2(countKey,
                        this.adParams);
            }

        }
    }
}
