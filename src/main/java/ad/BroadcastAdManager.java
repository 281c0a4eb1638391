/*
 * Static pass-through to the shared BroadcastStore.STORE: each method hands its context on
 * unchanged and returns the store's answer, so the announcement bar's ad, its show and login
 * checks and its click count are kept only in that store.
 */
package ad;

import android.content.Context;

import store.BroadcastStore;

/**
 * The announcement bar of the home page, read from its store.
 */
public class BroadcastAdManager {

    public static AdInfo getAd(Context context) {
        return BroadcastStore.STORE.getAd(context);
    }

    public static boolean isShowable(Context context) {
        return BroadcastStore.STORE.isShowable(context);
    }

    public static boolean needsLogin(Context context) {
        return BroadcastStore.STORE.needsLogin(context);
    }

    public static void markClicked(Context context) {
        BroadcastStore.STORE.markClicked(context);
    }
}
