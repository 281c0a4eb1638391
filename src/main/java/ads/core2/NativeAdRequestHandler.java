/*
 * Runs one native ad load. A3 posts a task that creates a fresh internal ad object, passes it
 * every listener, map, option and callback captured at construction, and then starts the load with
 * the given request. Only a weak reference to that object is kept, so d0 and p0 answer false or
 * null before any load or once the object has been collected. One lock serializes that setup with
 * these two queries.
 */
package ads.core2;

import android.content.Context;

import androidx.collection.SimpleArrayMap;

import com.google.android.gms.ads.internal.client.AdRequestParcel;
import com.google.android.gms.ads.internal.client.AdSizeParcel;
import com.google.android.gms.ads.internal.client.b0_2;
import com.google.android.gms.ads.internal.client.t_2;
import com.google.android.gms.ads.internal.client.u_2;
import com.google.android.gms.ads.internal.formats.NativeAdOptionsParcel;
import com.google.android.gms.ads.internal.i_2;
import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;
import com.google.android.gms.internal.b1_2;
import com.google.android.gms.internal.c1_2;
import com.google.android.gms.internal.d1_2;
import com.google.android.gms.internal.e1_2;
import com.google.android.gms.internal.f2_2;
import com.google.android.gms.internal.j4_2;

import ads.core.Keep2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@Keep2
public class NativeAdRequestHandler extends u_2.a_2 {

    public final Object lock = new Object();

    public final Context context;

    public final String adUnitId;

    /**
     * Computed once in the constructor from which listeners are present. A3 builds a new list
     * instead of reusing this field.
     */
    public final List<String> enabledFeatures;

    public final f2_2 signalsSource;

    public final VersionInfoParcel versionInfo;

    public final t_2 requestParcel;

    public final NativeAdOptionsParcel adOptions;

    public final b0_2 publisherCallbacks;

    public final b1_2 adListener;

    public final c1_2 contentAdListener;

    public final SimpleArrayMap<String, e1_2> customTemplateListeners;

    public final SimpleArrayMap<String, d1_2> customClickListeners;

    public final AdOverlayComponents overlayComponents;

    /**
     * Weak, so this handler does not keep the ad object alive. Each A3 replaces it, dropping any
     * earlier ad.
     */
    public WeakReference<i_2> adRef;

    public NativeAdRequestHandler(Context context, String adUnitId, f2_2 signalsSource, VersionInfoParcel versionInfo,
                                  t_2 requestParcel, b1_2 adListener, c1_2 contentAdListener,
                                  SimpleArrayMap<String, e1_2> customTemplateListeners,
                                  SimpleArrayMap<String, d1_2> customClickListeners,
                                  NativeAdOptionsParcel adOptions, b0_2 publisherCallbacks,
                                  AdOverlayComponents overlayComponents
    ) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.signalsSource = signalsSource;
        this.versionInfo = versionInfo;
        this.requestParcel = requestParcel;
        this.adListener = adListener;
        this.contentAdListener = contentAdListener;
        this.customTemplateListeners = customTemplateListeners;
        this.customClickListeners = customClickListeners;
        this.adOptions = adOptions;
        // buildFeatureList reads the listener and template-map fields, so it must run after they
        // are assigned. Run earlier, it would call size() on a null map and throw.
        this.enabledFeatures = buildFeatureList();
        this.publisherCallbacks = publisherCallbacks;
        this.overlayComponents = overlayComponents;
    }

    @Override
    public boolean d0() {
        // Delegates to the live ad under the lock. With no load started, or with the ad already
        // collected, the answer is false.
        synchronized (lock) {
            if (adRef != null) {
                i_2 ad = adRef.get();
                return ad != null && ad.d0();
            } else {
                return false;
            }
        }
    }

    @Override
    public String p0() {
        synchronized (lock) {
            if (adRef != null) {
                i_2 ad = adRef.get();
                return ad != null ? ad.p0() : null;
            } else {
                return null;
            }
        }
    }

    @Override
    public void A3(final AdRequestParcel request) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    i_2 internalAd = createInternalAd();
                    adRef = new WeakReference<>(internalAd);
                    // Every listener, map, option and callback is handed over before Q3 starts the
                    // load, so the ad has all of them when loading begins.
                    internalAd.f7(adListener);
                    internalAd.g7(contentAdListener);
                    internalAd.Y6(customTemplateListeners);
                    internalAd.Y1(requestParcel);
                    internalAd.d7(customClickListeners);
                    // Rebuilt here rather than reusing enabledFeatures, so template ids added to
                    // the shared map after construction are counted.
                    internalAd.h7(buildFeatureList());
                    internalAd.e7(adOptions);
                    internalAd.x2(publisherCallbacks);
                    internalAd.Q3(request);
                }
            }
        });
    }

    public i_2 createInternalAd() {
        return new i_2(context,
                overlayComponents,
                AdSizeParcel.M0(context),
                adUnitId, signalsSource, versionInfo);
    }

    /**
     * j4_2.f decides which thread runs the task. This call only queues the task and never runs it
     * inline.
     */
    public void postToMainThread(Runnable task) {
        j4_2.f.post(task);
    }

    /**
     * Turns listener presence into codes, in a fixed order: content listener gives "1", ad
     * listener gives "2", and any custom template gives "3". For example, only adListener plus one
     * template id gives ["2", "3"], and nothing set gives an empty list.
     */
    public final List<String> buildFeatureList() {
        List<String> features = new ArrayList<String>();
        if (contentAdListener != null) {
            features.add("1");
        }
        if (adListener != null) {
            features.add("2");
        }
        if (customTemplateListeners.size() > 0) {
            features.add("3");
        }
        return features;
    }
}
