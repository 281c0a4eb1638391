package store;

import android.content.Context;

/**
 * The stored announcement bar of the home page (app API answer, see AdStore).
 */
public class BroadcastStore {

    public static final AdStore STORE = new AdStore("store_broadcast");

    public static void save(Context context, String json) {
        STORE.save(context, json);
    }
}
