/*
 * Uploads the app's ledger database file to the cloud service as a backup, showing a progress
 * dialog while it runs and, after a success, a web page with the result. The constructor reads the
 * login token and the bundle's user id and quiet flag. Then execute runs onPreExecute on the UI
 * thread, doInBackground and uploadBackup on a worker thread, and onPostExecute back on the UI
 * thread. Failures pass between threads through errorMessage and error, which onPostExecute
 * reports to analytics, Crashlytics, a toast and the callback. On success, onComplete fires from
 * the dialog's OK button, or at once when the result is not to be shown.
 */
package valneria.helper.cloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import analytics.Analytics;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.helper.MemberHelper;
import valneria.utils.NetworkUtils;
import valneria.utils.PrefUtils;
import valneria.utils.DateUtils;
import valneria.utils.DialogHelper;

import app.settings.Servers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;

import callback.BackupCallback;

import valneria.helper.database.DatabaseHelper;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CloudBackupTask extends AsyncTask<String, Void, Boolean> {

    public Context context = null;
    public DatabaseHelper dbHelper = null;
    public ProgressDialog progressDialog;
    public BackupCallback callback = null;

    public String token = "";
    public String userId = "";
    /**
     * Written on the worker thread and read in onPostExecute. errorMessage is the text handed to
     * onFailure: a network hint, an HTTP status such as "500", or an exception message. error is
     * the exception, and stays null when the failure came without one.
     */
    public String errorMessage = null;
    public Exception error = null;
    /**
     * When true, the success toast and result dialog are skipped and onComplete is called straight
     * away; the failure toast still appears.
     */
    public boolean notShowResult;
    /**
     * The context must be an Activity, since onPostExecute casts it to call runOnUiThread. Set the
     * callback before execute so that failures and completions reach it.
     */
    public CloudBackupTask(Context context, Bundle args) {
        this.context = context;
        this.dbHelper = new DatabaseHelper(context);
        this.token = CWCloudManager.getToken(context);
        this.userId = args.getString("key_userid");
        notShowResult = args.getBoolean("key_not_show_result");
    }

    public void setCallback(BackupCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Indeterminate, so it shows no percentage; onPostExecute dismisses it whatever the
        // result.
        progressDialog = ProgressDialog.show(context, "", context.getString(R.string.cwcloud_backup_waiting), true);
    }

    @Override
    public Boolean doInBackground(String... params) {
        // Opening the helper makes SQLiteOpenHelper create the file and its tables if they are
        // missing, so uploadBackup has a file to read. Closing it releases the connection before
        // the file is copied.
        dbHelper.openReadableDatabase();
        dbHelper.close();
        // Every exception ends the same way: its message and the exception are kept for
        // onPostExecute, and the task returns false.
        try {
            return uploadBackup();

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            error = e;
        } catch (IOException e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            error = e;
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            error = e;
        }
        return false;
    }

    @Override
    public void onPostExecute(Boolean result) {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        } finally {
            progressDialog = null;
        }

        if (result) {
            Analytics.logEvent(context, "雲端備份成功");
            // The toast's file name is built the same way as the file name of the uploaded part in
            // uploadBackup.
            String ver = valneria.utils.DateUtils.getDateString(2);
            if (!this.notShowResult)
                main.showCustomToast(context, context.getResources().getString(R.string.cwc_backup_ok) + ", DB=" + DatabaseHelper.databaseName + "_" + ver + ".iDB");
            PrefUtils.putLong(context, "keyBackupTime", System.currentTimeMillis());
            PrefUtils.putBoolean(context, "keyIsBackupSuccess", true);
            // The web view starts loading the service's result page for this user and token before
            // the dialog that holds it is shown.
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_cloud_backup_webview, null);
            WebView webView = view.findViewById(R.id.cwc_web);
            webView.loadUrl(Servers.url("https://www.cloud-backup.example/cwcloud_backup?id=" + userId + "&token=" + this.token));
            ((Activity) context).runOnUiThread(() -> {
                showResultDialog(view);
            });
        } else {
            String evtTxt = "雲端備份失敗:" + (errorMessage == null ? "(NULL)" : errorMessage);
            Analytics.logEvent(context, evtTxt);
            FirebaseCrashlytics.getInstance().log( evtTxt);
            // A failure without a thrown exception (no network, or a non-200 status) gets a new
            // IllegalStateException carrying errorMessage, so Crashlytics still receives an
            // exception.
            if (error != null)
                FirebaseCrashlytics.getInstance().recordException(error);
            else
                FirebaseCrashlytics.getInstance().recordException(new IllegalStateException(errorMessage));
            main.showCustomToast(context, context.getResources().getString(R.string.cwc_backup_fail));
            if (callback != null)
                callback.onFailure(errorMessage);
        }
        super.onPostExecute(result);
    }

    public final Boolean uploadBackup() throws IOException {
        Boolean re_result = false;
        String url = CWCloudManager.getApiBaseUrl();
        // Returning here leaves error null, so onPostExecute reports only the network message.
        if (NetworkUtils.isAirplaneMode() || !NetworkUtils.isNetworkAvailable()) { // 飛航模式
            errorMessage = context.getString(R.string.msg_error_please_check_network);
            return false;
        }
        DefaultHttpClient client = new DefaultHttpClient();

        String member_type = MemberHelper.getMemberType(context);
        HttpPost request = new HttpPost(url + "/db/android/upload?member_type=" + member_type);
        request.setHeader("X-Money", "Bearer " + this.token);
        MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
        multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        String dbPath = "";
        // From API 17 the data directory comes from ApplicationInfo; older versions build the
        // /data/data path from the package name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            dbPath = context.getApplicationInfo().dataDir + "/databases/" + DatabaseHelper.databaseName;
        } else {
            dbPath = "/data/data/" + context.getPackageName() + "/databases/" + DatabaseHelper.databaseName;
        }
        File file = new File(dbPath);
        // The whole file is read into memory, with its length cast to int. readFully throws
        // EOFException if the file is shorter than that length when read. A missing file gives
        // FileNotFoundException, which is rethrown to doInBackground.
        byte[] myByteArray = new byte[(int) file.length()];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            new java.io.DataInputStream(buf).readFully(myByteArray, 0, myByteArray.length);
            buf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        String ver = valneria.utils.DateUtils.getDateString(2);

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        // The part is named "myfile" and sent as an octet stream with the file name
        // databaseName_ver.iDB, where ver comes from DateUtils.getDateString(2).
        builder = builder.addBinaryBody("myfile", myByteArray, ContentType.APPLICATION_OCTET_STREAM, DatabaseHelper.databaseName + "_" + ver + ".iDB");
        request.setEntity(builder.build());

        HttpResponse httpResponse = FirebasePerfHttpClient.execute(client, request);
        int responseCode = httpResponse.getStatusLine().getStatusCode();
        // The body is read to consume the response, although only the status code decides the
        // result.
        String json = EntityUtils.toString(httpResponse.getEntity());
        // Only status 200 counts as success. Any other status, such as 500, becomes errorMessage
        // "500" and is recorded here before onPostExecute reports it.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            re_result = true;
        } else {
            errorMessage = String.valueOf(responseCode);
            IllegalStateException ex = new IllegalStateException(errorMessage);
            FirebaseCrashlytics.getInstance().recordException(ex);
            re_result = false;
        }
        return re_result;
    }

    /**
     * OK on the result dialog ends a successful backup by calling onComplete.
     */
    private void onOkClicked(DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onComplete(null);
        }
    }

    /**
     * When the result is to be shown but the activity is no longer valid, neither the dialog nor
     * onComplete happens.
     */
    private void showResultDialog(View view) {
        if (!this.notShowResult) {
            if (DialogHelper.isValidActivity(context)) {
                new AlertDialog.Builder(context).setView(view)
                        .setPositiveButton("OK", (dialog, which) -> onOkClicked(dialog, which))
                        .show();
            }
        } else {
            if (callback != null) {
                callback.onComplete(null);
            }
        }
    }
}
