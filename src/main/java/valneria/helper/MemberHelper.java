package valneria.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lib.valneria.App;

import valneria.helper.cloud.CWCloudManager;
import valneria.utils.DateUtils;
import valneria.utils.DialogHelper;
import valneria.utils.PrefUtils;
import valneria.viewcontroller.InAppDescActivity;

/**
 * The cloud member's subscription, as the server's a/subscribe reply last stored it:
 * {"is_vip": true, "member_type": "vip", "group_manager": false, "group_member": false,
 *  "expire_date": {"MAGAZINE": "2025/12/31", "SHARED_BOOK": "2025/12/31"}}.
 */
public class MemberHelper {
    public static final String KEY_INFO = "keyMemberInfo";

    /** The features a subscription unlocks, each with its own expiry date. */
    public enum MemberPermissionMode {
        MAGAZINE,
        SHARED_BOOK
    }

    private static boolean memberEnabled = false;
    private static boolean vipChanged = false;
    private static String cachedJson;
    private static JsonObject cachedInfo;

    /** Turns on the member features of the free edition. */
    public static void initialize() {
        memberEnabled = true;
    }

    public static boolean isMemberEnabled() {
        return memberEnabled;
    }

    public static boolean isLoggedIn() {
        return CWCloudManager.isLoggedIn(App.getAppContext());
    }

    public static boolean isVip() {
        return getFlag("is_vip");
    }

    public static boolean isGroupVipManager() {
        return getFlag("group_manager");
    }

    /** Members of a family group use the manager's categories and may not change them. */
    public static boolean isCategoryLocked(Context context) {
        return getFlag("group_member") && !getFlag("group_manager");
    }

    public static boolean canUseSharedBook(Context context) {
        String date = getExpireDate(context, MemberPermissionMode.SHARED_BOOK);
        return !PrefUtils.isEmpty(date) && date.compareTo(DateUtils.getDateString(0)) >= 0;
    }

    /** "yyyy/MM/dd", or "" when the subscription does not hold that feature. */
    public static String getExpireDate(Context context, MemberPermissionMode mode) {
        JsonObject info = getInfo();
        if (info == null || !info.has("expire_date") || !info.get("expire_date").isJsonObject()) {
            return "";
        }
        JsonElement date = info.getAsJsonObject("expire_date").get(mode.name());
        return date == null || date.isJsonNull() ? "" : date.getAsString();
    }

    public static String getMemberType(Context context) {
        JsonObject info = getInfo();
        if (info == null || !info.has("member_type")) {
            return "free";
        }
        return info.get("member_type").getAsString();
    }

    /** Stores the server's reply; losing VIP this way is reported once by isVipChanged. */
    public static void saveInfo(Context context, String json) {
        boolean wasVip = isVip();
        PrefUtils.putString(context, KEY_INFO, json);
        vipChanged = wasVip && !isVip();
    }

    /** True once after saveInfo took VIP away. */
    public static boolean isVipChanged() {
        boolean changed = vipChanged;
        vipChanged = false;
        return changed;
    }

    public static void clearMemberData(Context context) {
        PrefUtils.putString(context, KEY_INFO, "");
        vipChanged = false;
    }

    /** The "VIP only" prompt; the upgrade button runs onUpgrade, or opens the VIP page when it is null. */
    public static Dialog createVipDialog(final Context context, DialogInterface.OnClickListener onUpgrade) {
        DialogInterface.OnClickListener upgrade = onUpgrade != null ? onUpgrade
                : (dialog, which) -> context.startActivity(new Intent(context, InAppDescActivity.class));
        return new AlertDialog.Builder(context, DialogHelper.getThemeStyle())
                .setTitle("提示")
                .setMessage("請升級至VIP以解鎖此功能")
                .setPositiveButton("前往升級", upgrade)
                .setNegativeButton("關閉", null)
                .create();
    }

    private static boolean getFlag(String name) {
        JsonObject info = getInfo();
        return info != null && info.has(name) && info.get(name).getAsBoolean();
    }

    private static synchronized JsonObject getInfo() {
        String json = PrefUtils.getString(App.getAppContext(), KEY_INFO, "");
        if (!json.equals(cachedJson)) {
            cachedJson = json;
            try {
                JsonElement parsed = PrefUtils.isEmpty(json) ? null : JsonParser.parseString(json);
                cachedInfo = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                cachedInfo = null;
            }
        }
        return cachedInfo;
    }
}
