/*
 * Gates ad-initiated actions on whether a touch has been seen. When the config's q flag is set,
 * actions are allowed only after markTouchDetected. A blocked URL is reported through each
 * configured template. The config comes from an explicit enabled flag or from the ad state's
 * parcel, with a default parcel as fallback.
 */
package ads.core2;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.ads.internal.k_2;
import com.google.android.gms.ads.internal.request.AutoClickProtectionConfigurationParcel;
import com.google.android.gms.internal.e4_2;

import ads.core.Keep2;
import ads.logging.Logger;

import java.util.List;

@Keep2
public class AutoClickGuard {

    public final Context context;

    public final AutoClickProtectionConfigurationParcel config;

    /** Indicates whether a touch event has been detected */
    public boolean touchDetected;


    public AutoClickGuard(Context context) {
        this(context, false);
    }

    public AutoClickGuard(Context context, boolean enabled) {
        this.context = context;
        this.config = new AutoClickProtectionConfigurationParcel(enabled);
    }

    /**
     * The ad state's parcel is used only when both the state and its parcel are non-null;
     * otherwise a default-constructed parcel applies.
     */
    public AutoClickGuard(Context context, e4_2.a_2 adState) {
        this.context = context;
        this.config = adState != null && adState.b.X != null ?
                adState.b.X : new AutoClickProtectionConfigurationParcel();
    }

    public void markTouchDetected() {
        this.touchDetected = true;
    }

    /**
     * True when protection is off (q false) or a touch was recorded. Nothing here resets
     * touchDetected, so one touch permits every later action.
     */
    public boolean isActionAllowed() {
        return !config.q || touchDetected;
    }

    public void blockNavigation(String url) {
        if (url == null) url = "";

        Logger.error("Action was blocked because no touch was detected.");

        // Every {NAVIGATION_URL} in each non-empty template is replaced by the URI-encoded target.
        // For example, a null url becomes "" and leaves the template with the placeholder simply
        // removed.
        if (config.q && config.r != null) {
            for (String fmt : config.r) {
                if (!TextUtils.isEmpty(fmt)) {
                    String productUrl = fmt.replace(
                            "{NAVIGATION_URL}", Uri.encode(url));

                    k_2.l().Z(context, "", productUrl);
                }
            }
        }

    }

}
