package ad;

import android.content.Context;

import store.ListAdStore;

/**
 * The native ad of the home list of the home page, read from its store.
 */
public class ProcessStateModule {

    /** Whether the server has the list ad switched on. */
    public static boolean isAdEnabled(Context context) {
        return ListAdStore.STORE.isEnabled(context);
    }

    public static AdInfo getAd(Context context) {
        return ListAdStore.STORE.getAd(context);
    }

    public static boolean isShowable(Context context) {
        return ListAdStore.STORE.isShowable(context);
    }

    public static boolean needsLogin(Context context) {
        return ListAdStore.STORE.needsLogin(context);
    }

    public static void markClicked(Context context) {
        ListAdStore.STORE.markClicked(context);
    }
}
