/*
 * Bundles four collaborating factories (client, overlay, listener and signal) into one holder
 * whose references are fixed after construction. NativeAdBuilder and NativeAdRequestHandler pass
 * it along unchanged. createDefault wires the stock implementations, and the constructor lets a
 * caller substitute any of them.
 */
package ads.core2;

import com.google.android.gms.ads.internal.overlay.i_2;
import com.google.android.gms.ads.internal.overlay.l_2;
import com.google.android.gms.ads.internal.overlay.m_2;
import com.google.android.gms.ads.internal.overlay.s_2;

import ads.core.AdComponentFactory;
import ads.core.DefaultSignalFactory;
import ads.core.Keep2;
import ads.core.ResponseFactory;
import ads.core.SignalFactory;

@Keep2
public class AdOverlayComponents {

    public final AdComponentFactory clientFactory;

    public final i_2 overlayFactory;

    public final l_2 listenerFactory;

    public final SignalFactory signalFactory;

    /**
     * Each call builds fresh instances of every stock implementation, so two holders never share
     * factories.
     */
    public static AdOverlayComponents createDefault() {
        return new AdOverlayComponents(
                new ResponseFactory(),
                new m_2(),
                new s_2(),
                new DefaultSignalFactory()
        );
    }

    public AdOverlayComponents(AdComponentFactory clientFactory, i_2 overlayFactory, l_2 listenerFactory, SignalFactory signalFactory) {
        this.clientFactory = clientFactory;
        this.overlayFactory = overlayFactory;
        this.listenerFactory = listenerFactory;
        this.signalFactory = signalFactory;
    }
}
