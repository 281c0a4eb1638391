/*
 * Restores the local database from the cloud as a background task. onPreExecute shows an
 * indeterminate progress dialog. doInBackground runs downloadBackup, which checks the network,
 * downloads the file, checks its header and passes the bytes to replaceDatabase. onPostExecute
 * closes the dialog, logs the outcome and calls the callback. A failure reaches the UI step
 * through errorMessage, which each failing path sets before returning false.
 */
package sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;

import analytics.Analytics;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.helper.MemberHelper;
import valneria.helper.cloud.CWCloudManager;
import valneria.utils.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import callback.BackupCallback;

import valneria.helper.database.DatabaseHelper;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Cloud restore, the mirror of CloudBackupTask: downloads the database file last uploaded to the
 * cloud API and puts it in place of the local database, while a progress dialog is shown. The
 * outcome is reported through the callback (onSuccess, or onFailure with the reason).
 */
public class ProcessStateModule extends AsyncTask<String, Void, Boolean> {

    public Context context;
    public BackupCallback callback;
    public ProgressDialog progressDialog;
    public String token;
    public String errorMessage = null;

    public ProcessStateModule(Context context, Bundle args, BackupCallback callback) {
        this.context = context;
        this.callback = callback;
        // The token passed in args under "key_token" wins; the stored cloud token is used only
        // when the bundle has no value for that key.
        this.token = args.getString("key_token", CWCloudManager.getToken(context));
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(context, "", context.getString(R.string.cwcloud_restore_waiting), true);
    }

    @Override
    public Boolean doInBackground(String... params) {
        try {
            return downloadBackup();
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * GET {api}/db/android/download with the same X-Money header as the upload. Only HTTP 200 with
     * an SQLite file in the body replaces the local database; any other status becomes the error
     * message.
     */
    public final Boolean downloadBackup() throws IOException {
        if (NetworkUtils.isAirplaneMode() || !NetworkUtils.isNetworkAvailable()) {
            errorMessage = context.getString(R.string.msg_error_please_check_network);
            return false;
        }
        DefaultHttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(CWCloudManager.getApiBaseUrl() + "/db/android/download?member_type="
                + MemberHelper.getMemberType(context));
        request.setHeader("X-Money", "Bearer " + token);
        int responseCode;
        byte[] body;
        try {
            HttpResponse httpResponse = client.execute(request);
            responseCode = httpResponse.getStatusLine().getStatusCode();
            body = EntityUtils.toByteArray(httpResponse.getEntity());
        } finally {
            // The connection manager is shut down even when execute or reading the body throws, so
            // the client's connections are released on every path.
            client.getConnectionManager().shutdown();
        }
        if (responseCode != HttpURLConnection.HTTP_OK) {
            // A failing status is reported as its bare number; for example, a 401 answer leaves
            // errorMessage as "401".
            errorMessage = String.valueOf(responseCode);
            return false;
        }
        // An SQLite file starts with the 16-byte header "SQLite format 3" followed by a NUL.
        // Comparing the first 15 bytes rejects an HTML error page or a truncated body before the
        // local data is touched.
        if (body == null || body.length < 16
                || !new String(body, 0, 15, StandardCharsets.US_ASCII).equals("SQLite format 3")) {
            errorMessage = context.getString(R.string.cwc_restore_bad_file);
            return false;
        }
        replaceDatabase(body);
        return true;
    }

    /**
     * Writes the file beside the database, then drops the old database (with its journal files)
     * and moves the new one in, so helpers opened afterwards read the restored data.
     */
    public final void replaceDatabase(byte[] data) throws IOException {
        File dbFile = context.getDatabasePath(DatabaseHelper.databaseName);
        File dir = dbFile.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // The download goes to a side file first, so a failed write throws before the current
        // database is deleted.
        File temp = new File(dir, DatabaseHelper.databaseName + ".restore");
        try (OutputStream out = new FileOutputStream(temp)) {
            out.write(data);
        }
        if (dbFile.exists()) {
            // deleteDatabase also removes the journal, WAL and shared-memory files, so no leftover
            // journal is applied to the new file.
            SQLiteDatabase.deleteDatabase(dbFile);
        }
        // A failed rename removes the side file and throws; doInBackground turns that into a false
        // result.
        if (!temp.renameTo(dbFile)) {
            temp.delete();
            throw new IOException("cannot replace " + dbFile);
        }
    }

    @Override
    public void onPostExecute(Boolean result) {
        // Dismissing can throw when the dialog's window is already gone, so the error is only
        // printed, and the field is cleared either way.
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        } finally {
            progressDialog = null;
        }

        if (result) {
            Analytics.logEvent(context, "雲端還原成功");
            main.showCustomToast(context, context.getString(R.string.cwc_restore_ok));
            if (callback != null)
                callback.onSuccess(DatabaseHelper.databaseName);
        } else {
            // A null errorMessage, such as one from an exception with no message, is logged as
            // "(NULL)".
            String evtTxt = "雲端還原失敗:" + (errorMessage == null ? "(NULL)" : errorMessage);
            Analytics.logEvent(context, evtTxt);
            FirebaseCrashlytics.getInstance().log(evtTxt);
            main.showCustomToast(context, context.getString(R.string.cwc_restore_fail));
            if (callback != null)
                callback.onFailure(errorMessage);
        }
        super.onPostExecute(result);
    }
}
