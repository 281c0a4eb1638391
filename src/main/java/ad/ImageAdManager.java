package ad;

import android.content.Context;

import store.HomeAdStore;

/**
 * The floating image ad of the home page, read from its store.
 */
public class ImageAdManager {

    public static AdInfo getAd(Context context) {
        return HomeAdStore.STORE.getAd(context);
    }

    public static boolean isShowable(Context context) {
        return HomeAdStore.STORE.isShowable(context);
    }

    public static boolean needsLogin(Context context) {
        return HomeAdStore.STORE.needsLogin(context);
    }

    public static void markClicked(Context context) {
        HomeAdStore.STORE.markClicked(context);
    }
}
