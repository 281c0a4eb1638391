/*
 * Collects the configuration for a native ad load through setter callbacks: request parcel,
 * listeners, options, publisher callbacks and per-template listener pairs. R3 then hands those
 * field values to a new NativeAdRequestHandler. Setters can arrive in any order, but only values
 * set before R3 reach that handler. The two template maps are passed by reference, so later m2
 * calls also change the maps the handler holds.
 */
package ads.core2;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.SimpleArrayMap;

import com.google.android.gms.ads.internal.client.b0_2;
import com.google.android.gms.ads.internal.client.t_2;
import com.google.android.gms.ads.internal.client.u_2;
import com.google.android.gms.ads.internal.client.v_2;
import com.google.android.gms.ads.internal.formats.NativeAdOptionsParcel;
import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;
import com.google.android.gms.internal.b1_2;
import com.google.android.gms.internal.c1_2;
import com.google.android.gms.internal.d1_2;
import com.google.android.gms.internal.e1_2;
import com.google.android.gms.internal.f2_2;

import ads.core.Keep2;

@Keep2
public class NativeAdBuilder extends v_2.a_2 {

    public final Context context;

    public final String adUnitId;

    public final f2_2 signalsSource;

    public final VersionInfoParcel versionInfo;

    public NativeAdOptionsParcel adOptions;

    public t_2 requestParcel;

    public final AdOverlayComponents overlayComponents;

    public b0_2 publisherCallbacks;

    public b1_2 adListener;

    public c1_2 contentAdListener;

    /**
     * m2 puts into this map and customClickListeners under the same key together, which keeps
     * their key sets aligned.
     */
    public SimpleArrayMap<String, e1_2> customTemplateListeners;

    public SimpleArrayMap<String, d1_2> customClickListeners;

    public NativeAdBuilder(Context context, String adUnitId, f2_2 signalsSource, VersionInfoParcel versionInfo, AdOverlayComponents overlayComponents) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.signalsSource = signalsSource;
        this.versionInfo = versionInfo;
        this.customTemplateListeners = new SimpleArrayMap<>();
        this.customClickListeners = new SimpleArrayMap<>();
        this.overlayComponents = overlayComponents;
    }

    @Override
    public void Q2(t_2 request) {
        this.requestParcel = request;
    }

    @Override
    public u_2 R3() {
        return new NativeAdRequestHandler(context, adUnitId, signalsSource, versionInfo, requestParcel, adListener, contentAdListener, customTemplateListeners, customClickListeners, adOptions, publisherCallbacks, overlayComponents);
    }

    @Override
    public void g5(b1_2 listener) {
        this.adListener = listener;
    }

    @Override
    public void v4(NativeAdOptionsParcel parcel) {
        this.adOptions = parcel;
    }

    @Override
    public void F2(c1_2 listener) {
        this.contentAdListener = listener;
    }

    @Override
    public void m2(String key, e1_2 templateListener, d1_2 clickListener) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Custom template ID for native custom template ad is empty. Please provide a valid template id.");
        }

        customTemplateListeners.put(key, templateListener);
        customClickListeners.put(key, clickListener);
    }

    @Override
    public void m3(b0_2 publisherCallbacks) {
        this.publisherCallbacks = publisherCallbacks;
    }
}
