package receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lib.valneria.R;

import achievement.AchievementItem;

import valneria.helper.ActivityHelper;
import valneria.utils.DialogHelper;
import valneria.utils.PrefUtils;

/**
 * Receives the broadcast ActivityHelper sends when the server grants an achievement (extra "code")
 * and tells the user on the home screen, by the achievement's title when the stored list has it.
 */
public class AchievementReceiver extends BroadcastReceiver {

    public final Activity activity;

    public AchievementReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String code = intent.getStringExtra(ActivityHelper.EXTRA_CODE);
        if (TextUtils.isEmpty(code) || activity.isFinishing()) {
            return;
        }
        DialogHelper.showAlertDialog(activity, activity.getString(R.string.msg_achievement_done), getTitle(context, code));
    }

    /** The title of the achievement with this code in pref achievement_content, else the code. */
    public static String getTitle(Context context, String code) {
        try {
            AchievementItem[] items = new Gson().fromJson(
                    PrefUtils.getString(context, "achievement_content", "[]"), AchievementItem[].class);
            for (AchievementItem item : items) {
                if (code.equals(item.getCode()) && !TextUtils.isEmpty(item.getTitle())) {
                    return item.getTitle();
                }
            }
        } catch (RuntimeException e) {
            // An unreadable list leaves the code as the title.
        }
        return code;
    }
}
