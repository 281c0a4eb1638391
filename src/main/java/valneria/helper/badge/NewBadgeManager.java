/*
 * Keeps per-module badge counters in preferences as Gson-serialized BadgeState JSON, with one key
 * per module and unread computed as totalCount minus readCount. Server data enters through
 * applyServerBadges or updateBadge/updateNativeBadge, which merge it with the stored state so that
 * a locally higher readCount is never lowered. markSeen and markNativeSeen raise readCount to
 * totalCount and write back through that same merge. Server-driven modules and built-in ("native")
 * modules use separate enums, key maps and read paths. Native badges start with one unread item
 * the first time they are read.
 */
package valneria.helper.badge;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import valneria.utils.PrefUtils;

import model.BadgeState;

import org.json.JSONObject;

/**
 * 小紅點管理
 */

public class NewBadgeManager {

    public enum NewBadgeMode {
        Market,
        PayCenter,
        Achievement,
        News
    }

    /**
     * 將指定模組的紅點清除為「已看過」
     * @param mode 欲清除的模組
     */
    public static void markSeen(Context context, NewBadgeMode mode) {

        String key = getBadgeKey(context, mode);
        Gson gson = new Gson();
        BadgeState temp = null;
        String value = PrefUtils.getString(context, key, "");

        // With nothing stored, no badge has been received for this module, so there is nothing to
        // mark and nothing is written.
        if (TextUtils.isEmpty(value)) {
            return;
        }

        temp = gson.fromJson(value.toString(), BadgeState.class);
        // Setting readCount to totalCount makes unread zero. The state is re-parsed into a
        // JsonObject only because updateBadge takes that type, and its merge keeps whichever
        // readCount is larger.
        temp.readCount = temp.totalCount;

        try {
            updateBadge(context, gson.fromJson(gson.toJson(temp), JsonObject.class), mode);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    // 原生的紅點
    public enum NewBadgeNativeMode {
        Barcode,
        Setting
    }

    public static void markNativeSeen(Context context, NewBadgeNativeMode mode) {
        String key = getNativeBadgeKey(context, mode);
        Gson gson = new Gson();
        BadgeState temp = null;
        String value = PrefUtils.getString(context, key, "");

        if (TextUtils.isEmpty(value)) {
            return;
        }

        temp = gson.fromJson(value.toString(), BadgeState.class);
        // Same as markSeen, but it goes through org.json JSONObject because updateNativeBadge
        // takes that type.
        temp.readCount = temp.totalCount;

        try {
            updateNativeBadge(context, new JSONObject(gson.toJson(temp)), mode);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取得未讀數量
     * @return 指定模組的未讀數量，最小為 0
     */
    public static int getUnreadCount(Context context, NewBadgeMode mode) {
        BadgeState badgeState = getBadgeState(context, mode);
        int result = badgeState.totalCount - badgeState.readCount;

        // Clamped at zero because a readCount kept from local state can exceed a newer, smaller
        // totalCount; for example total 2 and read 5 give 0.
        return (result < 0) ? 0 : result;
    }

    /**
     * 取得指定模組的紅點狀態
     */
    public static BadgeState getBadgeState(Context context, NewBadgeMode mode) {
        String key = getBadgeKey(context, mode);
        Gson gson = new Gson();
        BadgeState result = null;
        String value = PrefUtils.getString(context, key, "");

        // An absent key yields a fresh BadgeState rather than null, so callers can read the counts
        // directly; unlike the native variant, nothing is written back.
        if (TextUtils.isEmpty(value)) {
            result = new BadgeState();
        } else {
            result = gson.fromJson(value.toString(), BadgeState.class);
        }

        return result;
    }

    public static String getBadgeKey(Context context, NewBadgeMode mode) {
        String result = null;

        // Each enum value maps to a fixed preference key; changing a key orphans badge data
        // already stored under the old one.
        switch (mode) {
            case Market:
                result = "key_market";
                break;
            case PayCenter:
                result = "key_pay_center";
                break;
            case Achievement:
                result = "key_achievement";
                break;
            case News:
                result = "key_news";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 取得功能庫/會員中心的未讀數量
     */
    public static int getLeftMenuCount(Context context) {
        BadgeState board_market = getBadgeState(context, NewBadgeMode.Market);
        int market = board_market.totalCount - board_market.readCount;

        BadgeState board_achievement = getBadgeState(context, NewBadgeMode.Achievement);
        int achievement = board_achievement.totalCount - board_achievement.readCount;

        new StringBuilder().append("LeftMenu Count : ").append(market).append(achievement);
        // Only the sum is clamped, so one module's negative difference offsets the other: market
        // -2 and achievement 3 give 1.
        int result = market + achievement;
        return (result < 0) ? 0 : result;
    }

    /**
     * 取得原生的紅點資訊
     */
    public static BadgeState getNativeBadgeState(Context context, NewBadgeNativeMode mode) {
        String key = getNativeBadgeKey(context, mode);
        Gson gson = new Gson();
        BadgeState result = null;
        String value = PrefUtils.getString(context, key, "");

        // The first read persists this default state, so later reads parse it from preferences
        // instead of recreating it with one unread item.
        if (TextUtils.isEmpty(value)) {
            result = new BadgeState();
            // 首次建立時預設為一則未讀
            switch (mode) {
                case Barcode:
                    result.totalCount = 1;
                    result.readCount = 0;
                    break;
                case Setting:
                    result.totalCount = 1;
                    result.readCount = 0;
                    break;
                default:
                    break;
            }

            PrefUtils.putString(context, key, gson.toJson(result));
        } else {
            result = gson.fromJson(value.toString(), BadgeState.class);
        }

        return result;
    }

    public static int getNativeUnreadCount(Context context, NewBadgeNativeMode mode) {
        BadgeState badgeState = getNativeBadgeState(context, mode);
        int result = badgeState.totalCount - badgeState.readCount;

        return result;
    }

    public static String getNativeBadgeKey(Context context, NewBadgeNativeMode mode) {
        String result = null;

        switch (mode) {
            case Barcode:
                result = "key_native_badge_barcode";
                break;
            case Setting:
                result = "key_native_badge_setting";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 更新指定模組的紅點狀態，並且寫回Preference
     * @param json Badge Json
     */
    public static void updateBadge(Context context, JsonObject json, NewBadgeMode mode) {
        String key = getBadgeKey(context, mode);
        Gson gson = new Gson();
        BadgeState badge = gson.fromJson(json.toString(), BadgeState.class);

        // 檢查本地讀過的數量是否大於badge
        BadgeState previous = getBadgeState(context, mode);
        int prevN = previous.readCount;
        if (prevN > badge.readCount) {
            badge.readCount = prevN;
        }

        PrefUtils.putString(context, key, gson.toJson(badge));
    }

    public static void updateNativeBadge(Context context, JSONObject json, NewBadgeNativeMode mode) {
        String key = getNativeBadgeKey(context, mode);
        Gson gson = new Gson();
        BadgeState badge = gson.fromJson(json.toString(), BadgeState.class);

        // 檢查本地讀過的數量是否大於badge
        BadgeState previous = getNativeBadgeState(context, mode);
        int prevN = previous.readCount;
        if (prevN > badge.readCount) {
            badge.readCount = prevN;
        }

        PrefUtils.putString(context, key, gson.toJson(badge));
    }

    /**
     * 更新所有模組的紅點狀態，並且寫回Preference
     */
    public static void applyServerBadges(Context context, JsonObject json) {
        try {
            String status = json.get("statusCode").getAsString();

            // Updates are applied only when statusCode is "200" (case-insensitive). The four
            // modules are written in order, so a missing or non-object entry throws, leaves the
            // earlier modules saved and skips the rest.
            if (status.equalsIgnoreCase("200")) {
                updateBadge(context, json.get("market").getAsJsonObject(), NewBadgeMode.Market);
                updateBadge(context, json.get("pay_center").getAsJsonObject(), NewBadgeMode.PayCenter);
                updateBadge(context, json.get("achievement").getAsJsonObject(), NewBadgeMode.Achievement);
                updateBadge(context, json.get("news").getAsJsonObject(), NewBadgeMode.News);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
