package valneria.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import api.CloudRepository;

import valneria.utils.DialogHelper;
import valneria.viewcontroller.LoginActivity;

/**
 * The dynamic links HomeActivity receives (extra "dynamic_link"): a link whose query holds an
 * invite "code" joins the shared book of that code. Joining needs a login, so a link that comes
 * while logged out waits as pending until the user has logged in.
 */
public class DynamicLinkManager {

    public static DynamicLinkManager instance;

    public boolean pending = false;
    public String pendingCode = null;
    /** The last link handled, so the same intent seen again on resume does not join twice. */
    public String lastLink = null;

    public static synchronized DynamicLinkManager getInstance() {
        if (instance == null) {
            instance = new DynamicLinkManager();
        }
        return instance;
    }

    public boolean hasPending() {
        return pending && pendingCode != null;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
        if (!pending) {
            pendingCode = null;
        }
    }

    public void handle(Activity activity, String link) {
        if (link.equals(lastLink)) {
            return;
        }
        lastLink = link;
        String code = Uri.parse(link).getQueryParameter("code");
        if (TextUtils.isEmpty(code)) {
            return;
        }
        if (!MemberHelper.isLoggedIn()) {
            pendingCode = code;
            pending = true;
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivityForResult(intent, 9002);
            return;
        }
        joinSharedBook(activity, code);
    }

    public void handlePending(Activity activity) {
        String code = pendingCode;
        setPending(false);
        joinSharedBook(activity, code);
    }

    public void joinSharedBook(Activity activity, String code) {
        CloudRepository.getInstance().addFamilyMember(code,
                response -> DialogHelper.showAlertDialog(activity, "共享帳本", getMessage(response, "已加入共享帳本")),
                error -> DialogHelper.showAlertDialog(activity, "共享帳本", "邀請碼無效，無法加入共享帳本"));
    }

    public static String getMessage(JsonObject response, String fallback) {
        if (response != null && response.has("message") && !response.get("message").isJsonNull()) {
            return response.get("message").getAsString();
        }
        return fallback;
    }
}
