package valneria.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashSet;
import java.util.Set;

import api.CloudRepository;
import valneria.utils.PrefUtils;

/**
 * Achievements the user earns in the app, each known by a code ("LVQM", "CRCM", "6EMR" ...).
 * A code is kept until the server has answered for it, so achievements earned offline or logged
 * out are reported later by checkAll. A granted one is announced with the broadcast ACTION
 * (extra EXTRA_CODE), which HomeActivity's AchievementReceiver shows.
 */
public class ActivityHelper {
    public static final String ACTION = "com.lib.valneria.ACHIEVEMENT";
    public static final String EXTRA_CODE = "code";
    public static final String KEY_PENDING = "keyPendingAchievements";

    public static void reportAchievement(Context context, String code) {
        final Context app = context.getApplicationContext();
        synchronized (ActivityHelper.class) {
            Set<String> pending = getPending(app);
            pending.add(code);
            savePending(app, pending);
        }
        post(app, code);
    }

    /** Reports again every achievement the server has not answered for yet. */
    public static void checkAll(Activity activity) {
        final Context app = activity.getApplicationContext();
        for (String code : getPending(app)) {
            post(app, code);
        }
    }

    private static void post(final Context app, final String code) {
        // postGainBonus skips the call when logged out or offline; the code then stays pending.
        CloudRepository.getInstance().postGainBonus(code, result -> {
            if (result == null) {
                return;
            }
            synchronized (ActivityHelper.class) {
                Set<String> pending = getPending(app);
                pending.remove(code);
                savePending(app, pending);
            }
            if ("200".equals(result)) {
                app.sendBroadcast(new Intent(ACTION).setPackage(app.getPackageName()).putExtra(EXTRA_CODE, code));
            }
        });
    }

    private static synchronized Set<String> getPending(Context context) {
        Set<String> codes = new LinkedHashSet<>();
        for (String code : PrefUtils.getString(context, KEY_PENDING, "").split(",")) {
            if (!PrefUtils.isEmpty(code)) {
                codes.add(code);
            }
        }
        return codes;
    }

    private static synchronized void savePending(Context context, Set<String> codes) {
        PrefUtils.putString(context, KEY_PENDING, String.join(",", codes));
    }
}
