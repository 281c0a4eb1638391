package store;

import android.content.Context;

/**
 * The stored floating image ad of the home page (app API answer, see AdStore).
 */
public class HomeAdStore {

    public static final AdStore STORE = new AdStore("store_home_ad");

    public static void save(Context context, String json) {
        STORE.save(context, json);
    }
}
