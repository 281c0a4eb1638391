package store;

import android.content.Context;

/**
 * The stored toast text ad of the home page (app API answer, see AdStore).
 */
public class ToastAdStore {

    public static final AdStore STORE = new AdStore("store_toast_ad");

    public static void save(Context context, String json) {
        STORE.save(context, json);
    }
}
