// Stand-in for the client utilities of the Google Mobile Ads SDK (play-services-ads, not on Maven
// Central), under the name the bundled SDK copies give it (ads.client.ClientServices): whether the
// caller runs on the main thread.
package ads.client;

import android.os.Looper;

public final class ClientServices {
    private static final ClientServices INSTANCE = new ClientServices();

    public static ClientServices get() {
        return INSTANCE;
    }

    public boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
