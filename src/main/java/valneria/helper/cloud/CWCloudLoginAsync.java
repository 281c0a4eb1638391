/*
 * Runs one account login request off the main thread and shows a progress dialog meanwhile; the
 * request uses either an email and password or a social auth token with an app id. On success, the
 * returned id and userId are kept in fields and stored encrypted through
 * CWCloudManager.saveCredentials. onPostExecute then marks the account bound and either reports
 * success or, in AUTO_BACKUP mode, starts a CloudBackupTask with those values. Every failure,
 * whether offline, an HTTP error or bad JSON, reaches the listener as the same network error
 * message.
 */
package valneria.helper.cloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import analytics.Analytics;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.utils.NetworkUtils;

import java.io.IOException;

import callback.BackupCallback;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CWCloudLoginAsync extends AsyncTask<String, Void, Boolean> {
    public ProgressDialog progressDialog;
    public Context context = null;
    public String token = "";
    public String userId = "";
    public BackupCallback listener = null;
    /**
     * The mode picks the request shape in doInBackground, the analytics event on failure and the
     * action taken after success.
     */
    public enum EMode {
        /** 直接登入 */
        NORMAL,
        /** 自動備份 */
        AUTO_BACKUP,
        FIRST,
        FACEBOOK,
        GOOGLE_PLUS
    }
    public EMode mode = EMode.NORMAL;

    public CWCloudLoginAsync(Context context, BackupCallback listener, EMode mode) {
        this.context = context;
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    public void onPreExecute() {
        // Shown here and dismissed in onPostExecute, so context has to be one that can host a
        // dialog.
        this.progressDialog = ProgressDialog.show(this.context, "", "CWCloud LoginActivity...", true);
        super.onPreExecute();
    }

    @Override
    public Boolean doInBackground(String... args) {
        try {
            // When offline, this returns false before any request is built, and onPostExecute
            // reports that as the network error.
            if(NetworkUtils.isAirplaneMode() || !NetworkUtils.isNetworkAvailable()) {
                return false;
            }

            OkHttpClient client = new OkHttpClient();
            Request request = null;
            FormBody body = null;

            // args[0] is the base URL: password modes append /members/login, while social modes
            // post to args[0] as given. args[1] and args[2] are the email and password, or the
            // auth token and app id.
            switch (mode) {
                case NORMAL:
                case AUTO_BACKUP:
                case FIRST:
                    body = new FormBody.Builder()
                            .add("email", args[1])
                            .add("password", args[2])
                            .build();
                    request = new Request.Builder().url(args[0] + "/members/login").post(body).build();
                    break;
                case FACEBOOK:
                case GOOGLE_PLUS:
                    body = new FormBody.Builder()
                            .add("auth_token", args[1])
                            .add("app_id", args[2])
                            .build();
                    request = new Request.Builder().url(args[0]).post(body).build();
                    break;
            }

            Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));

            if(response.isSuccessful()) {
                String content = response.body().string();
                JSONObject obj = new JSONObject(content);
                // getString throws JSONException if either field is missing, which turns a
                // successful HTTP response into a failed login.
                this.token = obj.getString("id");
                this.userId = obj.getString("userId");

                // 儲存登入資訊
                CWCloudManager.saveCredentials(context, token, userId);

                return true;
            } else {
                //失敗處裡(沒有成功)
                switch (mode) {
                    case NORMAL:
                    case FIRST:
                        Analytics.logEvent(context, "登入-一般登入失敗,原因" + response.code());
                        break;
                    case AUTO_BACKUP:
                        Analytics.logEvent(context, "登入-自動備份登入失敗,原因" + response.code());
                        break;
                    case FACEBOOK:
                        Analytics.logEvent(context, "登入-Facebook登入失敗,原因" + response.code());
                        break;
                    case GOOGLE_PLUS:
                        Analytics.logEvent(context, "登入-Google登入失敗,原因" + response.code());
                        break;
                    default:
                        break;
                }

                // The toast shows the status code and args[1], which is the email in password
                // modes or the auth token in social modes.
                main.showCustomToast(context, context.getResources().getString(R.string.cwc_login_fail) +
                        ", status:" + response.code() +
                        ", login email:" + args[1]);

                response.close();
                return false;
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onPostExecute(Boolean isSuccess) {
        try {
            // Dismissal is guarded and wrapped because the dialog's window may already be gone;
            // the field is cleared either way.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            progressDialog = null;
        }

        if (isSuccess) {
            // saveCredentials already set the bound flag in the background; this sets it again on
            // the main thread.
            CWCloudManager.setBound(this.context, isSuccess);
            switch (mode) {
                case NORMAL:
                case FIRST:
                case FACEBOOK:
                case GOOGLE_PLUS:
                    this.listener.onSuccess("Success");
                    break;
                case AUTO_BACKUP:
                    // The backup task receives the credentials in a bundle under the same keys
                    // that CWCloudManager.startSync uses, and it takes over this listener for its
                    // own result.
                    Bundle args1 = new Bundle();
                    args1.putString("key_token", token);
                    args1.putString("key_userid", userId);
                    CloudBackupTask cloudBackupTask = new CloudBackupTask(this.context, args1);
                    cloudBackupTask.setCallback(this.listener);
                    cloudBackupTask.execute();

                    break;
            }


        } else {
            this.listener.onError(this.context.getString(R.string.msg_error_please_check_network));
        }

        super.onPostExecute(isSuccess);
    }
}
