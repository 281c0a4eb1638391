/*
 * Static pass-through to the shared ToastAdStore.STORE: each method forwards its context and
 * returns the store's answer, so fetching the toast ad, its show and login checks and recording a
 * click all happen in that store.
 */
package ad;

import android.content.Context;

import store.ToastAdStore;

/**
 * The toast ad of the home page, read from its store.
 */
public class ToastAdManager {

    public static AdInfo getAd(Context context) {
        return ToastAdStore.STORE.getAd(context);
    }

    public static boolean isShowable(Context context) {
        return ToastAdStore.STORE.isShowable(context);
    }

    public static boolean needsLogin(Context context) {
        return ToastAdStore.STORE.needsLogin(context);
    }

    public static void markClicked(Context context) {
        ToastAdStore.STORE.markClicked(context);
    }
}
