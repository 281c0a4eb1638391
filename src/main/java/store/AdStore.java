package store;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ad.AdInfo;

/**
 * The stored answer of one ad placement of the app API and the clicks made on its ad. The answer
 * is a JSON object: {"enabled": true, "id": "...", "title": "...", "link": "...", ...} (the
 * fields of AdInfo); without an "id" it holds no ad.
 */
public class AdStore {

    public final String key;

    public AdStore(String key) {
        this.key = key;
    }

    public SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void save(Context context, String json) {
        prefs(context).edit().putString(key, json).apply();
    }

    public JsonObject read(Context context) {
        String json = prefs(context).getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public boolean isSame(Context context, JsonObject json) {
        JsonObject stored = read(context);
        return stored != null && stored.equals(json);
    }

    /** Whether the placement is switched on by the server. */
    public boolean isEnabled(Context context) {
        JsonObject json = read(context);
        return json != null && json.has("enabled") && json.get("enabled").getAsBoolean();
    }

    /** The stored ad, or null when none is stored. */
    public AdInfo getAd(Context context) {
        JsonObject json = read(context);
        if (json == null || !json.has("id")) {
            return null;
        }
        return new Gson().fromJson(json, AdInfo.class);
    }

    public int getClicks(Context context, AdInfo ad) {
        return prefs(context).getInt(key + "_clicks_" + ad.id, 0);
    }

    /** An ad is shown until it has been clicked max_clicks times. */
    public boolean isShowable(Context context) {
        AdInfo ad = getAd(context);
        return ad != null && (ad.maxClicks <= 0 || getClicks(context, ad) < ad.maxClicks);
    }

    public boolean needsLogin(Context context) {
        AdInfo ad = getAd(context);
        return ad != null && ad.needLogin;
    }

    public void markClicked(Context context) {
        AdInfo ad = getAd(context);
        if (ad != null) {
            prefs(context).edit().putInt(key + "_clicks_" + ad.id, getClicks(context, ad) + 1).apply();
        }
    }
}
