/*
 * Gates VIP features on member status from MemberHelper. requireVip returns silently for VIP
 * members and otherwise offers an upgrade dialog that opens InAppDescActivity. isVipUnlocked
 * answers whether a feature counts as unlocked.
 */
package app.feature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import valneria.helper.MemberHelper;
import valneria.utils.DialogHelper;
import valneria.viewcontroller.InAppDescActivity;

/**
 * VIP 功能檢查
 */
public class VipGate {

    //region Public Methods


    public static void requireVip(final Context context) {

        if(MemberHelper.isVip()) {
            return;
        }

        // The context must be an Activity, because confirming casts it to start the upgrade
        // screen; choosing close does nothing.
        DialogHelper.showConfirmDialogWithButtons(context, "提示", "請升級至VIP以解鎖此功能", "前往升級", "關閉", new DialogHelper.ConfirmCallback() {
            @Override
            public void onResult(boolean isConfirm) {

                if(isConfirm) {

                    Intent intent = new Intent();
                    intent.setClass(context, InAppDescActivity.class);
                    ((Activity) context).startActivity(intent);
                }
            }
        });
    }

    /**
     * A logged-in user gets exactly their VIP status. When not logged in, a true result from
     * LanguageCheck.isTraditionalChinese() also unlocks.
     */
    public static boolean isVipUnlocked() {
        boolean result = false;

        if(MemberHelper.isLoggedIn()) {
            result = MemberHelper.isVip();
        } else {

            if(LanguageCheck.isTraditionalChinese()) {
                result = true;
            } else if(MemberHelper.isVip()) {
                result = true;
            }
        }

        return result;
    }


    //endregion

}
