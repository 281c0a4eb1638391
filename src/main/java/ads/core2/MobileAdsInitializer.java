/*
 * Process-wide singleton for mobile-ads setup state. The initialized flag is guarded by the
 * class-level instanceLock. Mute and video-scale settings are guarded by a per-instance
 * volumeLock, so the getters see the latest values written by the overridden callbacks.
 * getInstance creates the instance lazily from the application context, while peekInstance only
 * returns what already exists.
 */
package ads.core2;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.internal.client.c0_2;
import com.google.android.gms.ads.internal.k_2;
import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;
import com.google.android.gms.internal.l0_2;

import ads.core.Keep2;
import ads.logging.Logger;

@Keep2
public class MobileAdsInitializer extends c0_2.a_2 {

    public final static Object instanceLock = new Object();

    public static MobileAdsInitializer instance = null;

    public final Object volumeLock = new Object();

    public final Context context;

    public VersionInfoParcel versionInfo;

    /**
     * -1 means no scale has been set. hasVideoScale treats any value >= 0 as set, so a scale of 0
     * counts as set.
     */
    public float videoScale = -1;

    public boolean muted;

    public boolean initialized;

    public MobileAdsInitializer(Context context, VersionInfoParcel versionInfo) {
        this.context = context;
        this.versionInfo = versionInfo;
        this.initialized = false;
    }

    /**
     * The first caller's versionInfo wins. Later calls return the existing instance and ignore
     * their arguments. Keeping the application context rather than the given one avoids holding a
     * shorter-lived context.
     */
    public static MobileAdsInitializer getInstance(Context context, VersionInfoParcel versionInfo) {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new MobileAdsInitializer(context.getApplicationContext(), versionInfo);
            }
            return instance;
        }
    }

    public static MobileAdsInitializer peekInstance() {
        synchronized (instanceLock) {
            return instance;
        }
    }

    /**
     * Only the first call flips initialized; every repeat call just logs.
     */
    @Override
    public void D() {
        synchronized (instanceLock) {
            if (initialized) {
                Logger.info("Mobile ads is initialized already.");
            } else {
                initialized = true;
            }
        }
    }

    @Override
    public void O1(boolean mute) {
        synchronized (volumeLock) {
            this.muted = mute;
        }
    }

    @Override
    public void k5(float scale) {
        synchronized (volumeLock) {
            this.videoScale = scale;
        }
    }

    @Override
    public void j3(String testPlacementId) {
        // l0_2.a(context) runs on every call, even with an empty id. The forwarding call happens
        // only for a non-empty id while l0_2.z0.a() is true.
        l0_2.a(context);

        if (!TextUtils.isEmpty(testPlacementId) && l0_2.z0.a()) {
            k_2.d().b(context, versionInfo, true, null, testPlacementId, null);
        }
    }

    public boolean isMuted() {
        synchronized (volumeLock) {
            return muted;
        }
    }

    public float getVideoScale() {
        synchronized (volumeLock) {
            return videoScale;
        }
    }

    public boolean hasVideoScale() {
        synchronized (volumeLock) {
            return videoScale >= 0;
        }
    }

}
