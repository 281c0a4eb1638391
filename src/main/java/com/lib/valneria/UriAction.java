package com.lib.valneria;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import api.CloudRepository;

import valneria.utils.LogUtils;

/**
 * The in-app actions a link carries in its "app_action" query parameter (comma-separated), e.g.
 * https://host/page?app_action=new_browser. Pages and ads use them to leave the in-app web view
 * or to have the app check the member's VIP status.
 */
public class UriAction {

    public static final String ACTION_PARAM = "app_action";

    public enum UriActionType {
        /** Open the link (without the action) in the external browser. */
        NewBrowser("new_browser"),
        /** Load the page, then fetch the member's VIP status again. */
        CheckVipStatus("check_vip");

        public final String value;

        UriActionType(String value) {
            this.value = value;
        }

        public static UriActionType from(String value) {
            for (UriActionType type : values()) {
                if (type.value.equalsIgnoreCase(value.trim())) {
                    return type;
                }
            }
            return null;
        }
    }

    public final Uri uri;
    public final List<UriActionType> actions = new ArrayList<>();

    public UriAction(Uri uri) {
        this.uri = uri;
        String value = (uri != null && uri.isHierarchical()) ? uri.getQueryParameter(ACTION_PARAM) : null;
        if (value != null) {
            for (String part : value.split(",")) {
                UriActionType type = UriActionType.from(part);
                if (type != null) {
                    actions.add(type);
                }
            }
        }
    }

    public UriActionType getFirstActionType() {
        return actions.isEmpty() ? null : actions.get(0);
    }

    /**
     * Runs the link's actions; false when none of them opens the link, so the caller opens it itself.
     */
    public boolean open(Activity activity) {
        if (actions.isEmpty()) {
            return false;
        }
        if (actions.contains(UriActionType.NewBrowser)) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, getTargetUri()));
            } catch (ActivityNotFoundException e) {
                LogUtils.log("No browser for " + getTargetUri());
            }
        }
        return actions.contains(UriActionType.NewBrowser);
    }

    /**
     * The link without the action parameter.
     */
    public Uri getTargetUri() {
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!ACTION_PARAM.equals(name)) {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        return builder.build();
    }

    /**
     * Fetches the VIP status again when the link asks for it (after a purchase page, say).
     */
    public void verifyVipStatus(Activity activity) {
        if (actions.contains(UriActionType.CheckVipStatus)) {
            CloudRepository.getInstance().subscribeContent(isVip -> LogUtils.log("VIP status: " + isVip));
        }
    }
}
