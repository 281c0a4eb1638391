/*
 * Holds the account state in preferences and drives login, backup and state sync. Static helpers
 * read and write that state: the token and userId are stored AES-encrypted as hex with the key
 * from PrefUtils.getSecretKey, and being bound is a separate flag mirrored into main.pendingFlag.
 * Instance methods use the constructor's context and the listener field. showAccountDialog stores
 * the listener; onChoiceSelected then syncs directly, logs in first and then syncs, or opens
 * LoginActivity; startSync and runBackup launch the background tasks with the decrypted
 * credentials in a Bundle. autoBackupIfDue runs a backup once the configured day interval has
 * passed.
 */
package valneria.helper.cloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import analytics.Analytics;

import com.lib.valneria.App;
import com.lib.valneria.R;
import com.lib.valneria.main;

import app.feature.AesCrypto;
import app.settings.Servers;

import valneria.utils.DateUtils;
import valneria.utils.DialogHelper;
import valneria.utils.PrefUtils;
import valneria.viewcontroller.LoginActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import callback.BackupCallback;
import sync.ProcessStateModule;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class CWCloudManager {
    /**
     * Used by login, startSync and showAccountDialog, all of which start tasks or dialogs, so it
     * needs to be a context that can show dialogs.
     */
    public Context context = null;
    /**
     * Set by setListener or showAccountDialog and handed to each task started by runBackup or
     * startSync; it stays null until one of them runs.
     */
    public BackupCallback listener = null;

    public CWCloudManager(Context context) {
        this.context = context;
    }

    /** 取得儲存的 email */
    public static String getSavedEmail(Context context) {
        String pref_email = PrefUtils.getString(context, "keyCWC_email", "");
        if(!PrefUtils.isEmpty(pref_email)) {
            return pref_email;
        }
        return "";
    }

    /** 取得顯示用名稱 */
    public static String getDisplayName(Context context) {
        String displayName = PrefUtils.getString(context, "key_user_name", "");
        String pref_email = PrefUtils.getString(context, "keyCWC_email", "");

        if(!PrefUtils.isEmpty(displayName)) {
            return displayName;
        } else if(!PrefUtils.isEmpty(pref_email)){
            // Without a saved name, the part of the email before the first @ is shown; for example
            // user@host gives user.
            return pref_email.split("@")[0];
        }

        return "";
    }

    public static String getApiBaseUrl() {
        String apiBaseUrl = "";
        try {
            SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
            socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            apiBaseUrl = Servers.url("https://api.example/api");
        } catch (Exception e) {
            e.printStackTrace();
            apiBaseUrl = Servers.url("http://api.example/api");
        }
        return apiBaseUrl;
    }

    public static String getExpiryText(Context context){
        // Stored in seconds and converted to milliseconds; with nothing stored, the default 0
        // formats as the epoch.
        long expired_date = PrefUtils.getLong(context, "Pref_Expired_Date", 0L);
        expired_date = expired_date * 1000L;
        Date date_expired = new Date();
        date_expired.setTime(expired_date);
        return DateUtils.formatDate(date_expired, "yyyy年MM月dd日到期");
    }

    public static int getExpiredPoint(Context context) {
        return PrefUtils.getInt(context, "Pref_Expired_Point", 0);
    }


    public static String getToken(Context context) {
        String enc_token = PrefUtils.getString(context, "key_token", "");
        // An empty stored value returns "" without decrypting, so isLoggedIn treats it as logged
        // out.
        if (PrefUtils.isEmpty(enc_token)) {
            return "";
        }
        else {
            return AesCrypto.decryptHex(enc_token,PrefUtils.getSecretKey(context));
        }
    }

    public static String getUserId(Context context) {
        String enc_userId = PrefUtils.getString(context, "key_userid", "");
        if (PrefUtils.isEmpty(enc_userId)) {
            return "";
        }
        else {
            return AesCrypto.decryptHex(enc_userId,PrefUtils.getSecretKey(context));
        }
    }

    public static int getPoint(Context context) {
        return PrefUtils.getInt(context, "Pref_Point", 0);
    }

    public static String getAvatarUrl(Context context) {
        return PrefUtils.getString(context, "key_user_avatar", "");
    }

    public static boolean isBound(Context context) {
        return PrefUtils.getBoolean(context, "keySuccessBindCWCloud", false);
    }

    public static boolean isLoggedIn(Context context) {
        String token = getToken(context);
        String userId = getUserId(context);

        // Both decrypted values must be non-empty; the bound flag is kept separately, so callers
        // check it as well.
        return !PrefUtils.isEmpty(token) && !PrefUtils.isEmpty(userId);
    }

    public static void logout(Context context) {
        // Clears the bound flag and its in-memory mirror, then every stored credential and profile
        // field; the expiry values are left as stored.
        main.pendingFlag = false;

        PrefUtils.putBoolean(context, "keySuccessBindCWCloud", Boolean.FALSE);

        // 登出清除
        PrefUtils.putString(context, "keyCWC_email", "");
        PrefUtils.putString(context, "keyCWC_pass", "");
        PrefUtils.putString(context, "key_token", "");
        PrefUtils.putString(context, "key_userid", "");
        PrefUtils.putString(context, "key_user_name", "");
        PrefUtils.putString(context, "key_user_avatar", "");
        PrefUtils.putInt(context, "Pref_Point", 0);
    }

    public static void saveCredentials(Context context, String token, String userId) {
        PrefUtils.putString(context, "key_token", AesCrypto.encryptToHex(token,PrefUtils.getSecretKey(context)));
        PrefUtils.putString(context, "key_userid", AesCrypto.encryptToHex(userId,PrefUtils.getSecretKey(context)));

        // Saving credentials also marks the account bound, so isBound and isLoggedIn agree after a
        // login.
        setBound(context, true);
    }

    public static void setBound(Context context, boolean isBound) {
        main.pendingFlag = isBound;
        PrefUtils.putBoolean(context, "keySuccessBindCWCloud", isBound);
    }

    public void autoBackupIfDue(Context context) {
        // The backup is due when an interval is set, the last backup succeeded, the account is
        // bound and at least autoBackupDbCount days lie between now and main.backupTime; Math.abs
        // makes the argument order irrelevant. For example, with interval 7 a backup 9 days ago
        // triggers it and one 5 days ago does not.
        long diffDays = DateUtils.daysBetween(System.currentTimeMillis(), main.backupTime);
        boolean snapshot_success = main.backupSuccess;
        if (main.autoBackupDbCount != 0 && snapshot_success && Math.abs(diffDays) >= main.autoBackupDbCount && isBound(context)) {
            Analytics.logEvent(context,"自動備份-準備執行");
            if (isLoggedIn(context)) {
                runBackup(true);
            } else {
                // Without a usable token, a login in AUTO_BACKUP mode makes CWCloudLoginAsync
                // start the backup itself, and these empty callbacks then receive the backup's
                // result.
                Analytics.logEvent(context,"自動備份-舊版要求登入");
                login(CWCloudLoginAsync.EMode.AUTO_BACKUP, new BackupCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        // 登入成功
                    }

                    @Override
                    public void onError(String msg) {
                        // 登入失敗
                    }
                });
            }
        }
    }

    public final boolean login(CWCloudLoginAsync.EMode mode, BackupCallback listener) {
        // Returns false without starting anything when the email or password is missing; true only
        // means the task was started, and its outcome arrives through the listener.
        String email = PrefUtils.getString(this.context, "keyCWC_email", "");
        String pass = PrefUtils.getString(this.context, "keyCWC_pass", "");

        if(PrefUtils.isEmpty(email) || PrefUtils.isEmpty(pass)){
            return false;
        } else {
            CWCloudLoginAsync asyncTask = new CWCloudLoginAsync(this.context, listener, mode);
            asyncTask.execute(Servers.url("https://api.example/api"), email, pass);
        }
        return true;
    }

    /** 執行備份 */
    public void runBackup(boolean showResult) {
        Bundle args1 = new Bundle();
        // Credentials are read through the application context while the task uses this.context;
        // key_not_show_result is the inverse of showResult.
        args1.putString("key_token", CWCloudManager.getToken(App.getAppContext()));
        args1.putString("key_userid", CWCloudManager.getUserId(App.getAppContext()));
        args1.putBoolean("key_not_show_result", !showResult);
        CloudBackupTask cloudBackupAsync = new CloudBackupTask(context, args1);
        cloudBackupAsync.setCallback(listener);
        cloudBackupAsync.execute();
    }

    private void onChoiceSelected(Activity activity, DialogInterface dialog, int which) {
        // Not bound opens LoginActivity with request code 9002. Bound but without credentials logs
        // in first and syncs in onSuccess. Otherwise it syncs at once with the chosen index.
        dialog.cancel();
        if(isBound(activity)) {
            if(isLoggedIn(activity)) {
                this.startSync(which);
            } else {
                login(CWCloudLoginAsync.EMode.NORMAL, new BackupCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        syncAfterLogin(CWCloudManager.this, which);
                    }

                    @Override
                    public void onError(String msg) {
                        PrefUtils.showToast(activity, msg);
                    }
                });
            }
        } else {
            Intent i = new Intent();
            i.setClass(activity, LoginActivity.class);
            activity.startActivityForResult(i, 9002);
        }
    }

    public final void startSync(int which) {

        // 兩個工作使用同一 bundle
        Bundle args = new Bundle();
        args.putString("key_token", getToken(this.context));
        args.putString("key_userid", getUserId(this.context));

        // Index 0 runs a cloud backup and index 1 runs ProcessStateModule; any other index does
        // nothing. Both tasks get the same token and userId bundle.
        if(which == 0) {
            CloudBackupTask cloudBackupAsync = new CloudBackupTask(this.context, args);
            cloudBackupAsync.setCallback(this.listener);
            cloudBackupAsync.execute();
        }
        if(which == 1) {
            new ProcessStateModule(context, args, listener).execute();
        }
    }

    /** 設定 callback listener  */
    public void setListener(BackupCallback listener) {
        this.listener = listener;
    }

    public void showAccountDialog(final Activity activity, BackupCallback listener) {
        if(!DialogHelper.isValidActivity(activity))
            return;

        List<String> items = new ArrayList<>();
        items.add(this.context.getResources().getString(R.string.main_menu7_1));
        items.add(this.context.getResources().getString(R.string.main_menu7_2));
        CharSequence[] sequenceItems = items.toArray(new String[items.size()]);

        // Stored before the dialog opens so the task started from the chosen item reports to this
        // listener.
        this.listener = listener;

        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        // Tapping an item acts at once, with no confirm button; index 0 is shown preselected but
        // does nothing until tapped.
        builder.setSingleChoiceItems(sequenceItems, 0, (dialog, which) -> this.onChoiceSelected(activity, dialog, which));
        builder.setTitle(this.context.getResources().getString(R.string.main_menu7_title));
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * A static hop the anonymous login callback uses to call startSync on the captured manager.
     */
    public static void syncAfterLogin(CWCloudManager cwCloudManager, int which) {
        cwCloudManager.startSync(which);
    }
}
