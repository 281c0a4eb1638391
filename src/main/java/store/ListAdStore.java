package store;

import android.content.Context;

import com.google.gson.JsonObject;

/**
 * The stored native ad of the home list (app API answer, see AdStore).
 */
public class ListAdStore {

    public static final AdStore STORE = new AdStore("store_list_ad");

    public static boolean isSame(Context context, JsonObject json) {
        return STORE.isSame(context, json);
    }

    public static void store(Context context, String json) {
        STORE.save(context, json);
    }
}
