/*
 * Runs a background license check against a verification server, stores the date of the last
 * success in preferences, and reports failures through a dialog that is posted to a main-thread
 * handler. startVerification picks a variant by package name: postVerify shows a dialog on
 * failure, while postVerifyQuiet only logs an analytics event on success. Both variants POST four
 * form fields, parse an XML reply, and map its numeric error code to a string resource kept in the
 * shared message field. On success, markVerified writes today's date and counts down the
 * "keyHamiLostCount" counter, starting verification again while the counter stays above zero.
 * showMessage raises that counter through isVerificationStale, and it opens the dialog only when
 * the stored date is missing or more than three days from today.
 */
package app.update;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.lib.valneria.R;

import app.settings.Servers;

import valneria.utils.NetworkUtils;
import valneria.utils.PrefUtils;
import valneria.utils.DateUtils;
import valneria.utils.DialogHelper;
import valneria.utils.XmlResultParser;

import analytics.Analytics;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Verifies Chunghwa HamiPass purchases and shows verification status dialogs.
 */
public class HamiPassVerifier {

    /**
     * Set by startVerification and read later by the worker thread's analytics call and by
     * messageHandler, so dialogs are built from the context of the most recent startVerification
     * call.
     */
    public Context context;
    /**
     * Holds the text of the last mapped error. It starts empty, and both post methods treat a null
     * or empty value as a successful verification.
     */
    public String message = "";

    /**
     * Checks whether the CHT HamiPass verification completed recently.
     * Expiration is set to three days.
     *
     * @param context Application context to read shared preferences.
     * @return True when verification is within three days.
     */
    public static boolean isVerifiedRecently(final Context context) {
        // The empty default stands for "never verified", and in that case the method returns false
        // without parsing any date.
        String buf = PrefUtils.getString(context, "keyHamiVerifyTime", "");
        boolean isDateTimePass = false;
        if (!PrefUtils.isEmpty(buf)) {
            // Today's string and the stored string are parsed with the same yyyy/MM/dd pattern, so
            // the time of day never enters the day difference.
            String nowDateTime = DateUtils.getDateString(0);
            Date d1 = DateUtils.parseDate(buf, "yyyy/MM/dd");
            Date d2 = DateUtils.parseDate(nowDateTime, "yyyy/MM/dd");
            int diffDays = DateUtils.daysBetween(d1.getTime(), d2.getTime());
            // The window is symmetric. A difference of 3 or -3 still passes, while 4 or -4 fails.
            if((diffDays <= 3) && (diffDays >= -3)) {
                isDateTimePass = true;
            } else {
                isDateTimePass = false;
            }
        }
        return isDateTimePass;
    }

    /**
     * Starts HamiPass verification in a background thread.
     *
     * @param c Context used for verification.
     */
    public void startVerification(final Context c)
    {
        // Kept in the field so the anonymous Runnable and messageHandler can reach it after this
        // method returns.
        context = c;
        // Package names are compared case-insensitively. Any package other than the two below
        // starts no thread and leaves the stored state unchanged.
        if (c.getPackageName().toString().equalsIgnoreCase("com.lib.cwmoneyex.cht")) {
            // The network call runs on a new thread because Android rejects network I/O on the
            // main thread.
            new Thread(new Runnable() {
                public void run() {
                    getSdkInfo();
                    getBluetoothName();
                    postVerify(context,
                            Servers.url("https://hamifans.renvifen.net/HamiPass/AuthCS"),
                            "YOUR_SERVICE_ID",
                            "YOUR_APP_ID",
                            "Android 5.0",
                            "S3"
                    );
                }
            }).start();
        } else if (c.getPackageName().toString().equalsIgnoreCase("com.lib.valneria")) {
            // This variant sends the Bluetooth adapter name as the device field and uses the quiet
            // path, so a failure here never opens a dialog.
            new Thread(new Runnable() {
                public void run() {
                    getSdkInfo();
                    String bluetooth = getBluetoothName();
                    postVerifyQuiet(context,
                            Servers.url("https://hamifans.renvifen.net/HamiPass/AuthCS"),
                            "YOUR_SERVICE_ID",
                            "YOUR_APP_ID",
                            "Android 7.0",
                            bluetooth
                    );
                }
            }).start();
        }
    }

    /**
     * Posts CHT HamiPass verification parameters to the server.
     *
     * @param context Activity executing verification.
     * @param URL POST URL.
     * @param serviceId Service identifier.
     * @param appId App identifier.
     * @param os OS version.
     * @param device Device name.
     */
    public final void postVerify(Context context, String URL, String serviceId, String appId, String os, String device)
    {
        // When the network is unavailable or restricted, the method returns at once: no request is
        // sent, no dialog opens and the lost counter is not touched.
        if (NetworkUtils.isNetworkAvailable()) {
            if (!NetworkUtils.isRestricted()) {
                // Create a new HttpClient and Post Header
                HttpPost httppost = new HttpPost(URL);

                try {
                    // Add your data
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    // The four fields are sent as a UTF-8 form body in this order: serviceId,
                    // appId, os, device.
                    nameValuePairs.add(new BasicNameValuePair("serviceId", serviceId));
                    nameValuePairs.add(new BasicNameValuePair("appId", appId));
                    nameValuePairs.add(new BasicNameValuePair("os", os));
                    nameValuePairs.add(new BasicNameValuePair("device", device));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                    // Execute HTTP Post Request
                    HttpClient httpclient = new DefaultHttpClient();
                    // Executed through the Firebase Performance wrapper, which times the request
                    // around the client's own execute call.
                    HttpResponse response = FirebasePerfHttpClient.execute(httpclient, httppost);
                    Integer.toString(response.getStatusLine().getStatusCode());
                    // Only a 200 reply reaches XML parsing. Any other status is shown as error 11
                    // in a cancelable dialog.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        // Get Response
                        String res = EntityUtils.toString(response.getEntity());
                        // Get xml parser
                        XmlPullParser xmlResponseParser = XmlPullParserFactory.newInstance().newPullParser();
                        // The whole body is read into a string before parsing, and XmlResultParser
                        // then exposes the result and error codes it found.
                        xmlResponseParser.setInput(new StringReader(res));
                        XmlResultParser myXmlResponseParser = new XmlResultParser();
                        // Bind xml parser
                        myXmlResponseParser.parse(xmlResponseParser);
                        String retCode = myXmlResponseParser.getResultCode();
                        // A null result code throws here, which ends in the generic catch below
                        // and is shown as error 11.
                        if (retCode.equalsIgnoreCase("fail")) {
                            myXmlResponseParser.getErrorCode();
                        }
                        String errCode = myXmlResponseParser.getErrorCode();
                        // The "0" prefix makes an empty code parse as 0, meaning success, and
                        // turns "11" into "011", which is still 11. A non-numeric or null code,
                        // such as "0null", throws NumberFormatException, and the generic catch
                        // shows it as error 11.
                        int intErrCode = Integer.valueOf(Integer.parseInt("0"+errCode));
                        // A code not listed here, for example 3, leaves message as it was, so the
                        // empty-or-not check below decides the outcome.
                        switch(intErrCode) {
                            case 0:
                                break;
                            case 1:
                                message = context.getResources().getString(R.string.CHT_ERR_001);
                                break;
                            case 2:
                                message = context.getResources().getString(R.string.CHT_ERR_002);
                                break;
                            case 11:
                                message = context.getResources().getString(R.string.CHT_ERR_011);
                                break;
                            case 12:
                                message = context.getResources().getString(R.string.CHT_ERR_012);
                                break;
                            case 13:
                                message = context.getResources().getString(R.string.CHT_ERR_013);
                                break;
                            case 14:
                                message = context.getResources().getString(R.string.CHT_ERR_014);
                                break;
                            case 15:
                                message = context.getResources().getString(R.string.CHT_ERR_015);
                                break;
                            case 16:
                                message = context.getResources().getString(R.string.CHT_ERR_016);
                                break;
                            case 50:
                                message = context.getResources().getString(R.string.CHT_ERR_050);
                                break;
                            case 51:
                                message = context.getResources().getString(R.string.CHT_ERR_051);
                                break;
                            case 99:
                                message = context.getResources().getString(R.string.CHT_ERR_099);
                                break;
                        }
                        // A server-reported error opens a non-cancelable dialog (false). No mapped
                        // text counts as success and records today's date.
                        if (message != null && message.length() > 0) {
                            showMessage(context, message, false);
                        } else {
                            markVerified(context);
                        }
                    } else {
                        // Transport and HTTP failures pass true, so unlike server-reported errors
                        // their dialog can be cancelled.
                        message = context.getResources().getString(R.string.CHT_ERR_011);
                        showMessage(context, message, true);
                    }
                } catch(ClientProtocolException e) {
                    // Each exception branch maps to the same error 11 text and the same cancelable
                    // dialog; the branches differ only in exception type.
                    message = context.getResources().getString(R.string.CHT_ERR_011);
                    showMessage(context, message, true);
                    e.printStackTrace();
                } catch(IOException e) {
                    message = context.getResources().getString(R.string.CHT_ERR_011);
                    showMessage(context, message, true);
                    e.printStackTrace();
                } catch(Exception e) {
                    message = context.getResources().getString(R.string.CHT_ERR_011);
                    showMessage(context, message, true);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts CHT HamiPass verification parameters quietly without showing UI.
     *
     * @param context Activity executing verification.
     * @param URL POST URL.
     * @param serviceId Service identifier.
     * @param appId App identifier.
     * @param os OS version.
     * @param device Device name.
     */
    public final void postVerifyQuiet(Context context, String URL, String serviceId, String appId, String os, String device)
    {
        // This is the same network gate as postVerify: offline or restricted means nothing is sent
        // and nothing is stored.
        if (NetworkUtils.isNetworkAvailable()) {
            if (!NetworkUtils.isRestricted()) {
                // Create a new HttpClient and Post Header
                HttpPost httppost = new HttpPost(URL);

                try {
                    // Add your data
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("serviceId", serviceId));
                    nameValuePairs.add(new BasicNameValuePair("appId", appId));
                    nameValuePairs.add(new BasicNameValuePair("os", os));
                    nameValuePairs.add(new BasicNameValuePair("device", device));
                    // The form body is identical to postVerify. Only the handling of the result
                    // differs.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                    // Execute HTTP Post Request
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpResponse response = FirebasePerfHttpClient.execute(httpclient, httppost);
                    Integer.toString(response.getStatusLine().getStatusCode());
                    if (response.getStatusLine().getStatusCode() == 200) {
                        // Get Response
                        String res = EntityUtils.toString(response.getEntity());
                        // Get xml parser
                        XmlPullParser xmlResponseParser = XmlPullParserFactory.newInstance().newPullParser();
                        xmlResponseParser.setInput(new StringReader(res));
                        XmlResultParser myXmlResponseParser = new XmlResultParser();
                        // Bind xml parser
                        myXmlResponseParser.parse(xmlResponseParser);
                        String retCode = myXmlResponseParser.getResultCode();
                        if (retCode.equalsIgnoreCase("fail")) {
                            myXmlResponseParser.getErrorCode();
                        }
                        String errCode = myXmlResponseParser.getErrorCode();
                        // The "0" prefix parsing works the same as in postVerify: an empty code
                        // becomes 0, and a non-numeric code throws into the catch below.
                        int intErrCode = Integer.valueOf(Integer.parseInt("0"+errCode));
                        switch(intErrCode) {
                            case 0:
                                break;
                            case 1:
                                message = context.getResources().getString(R.string.CHT_ERR_001);
                                break;
                            case 2:
                                message = context.getResources().getString(R.string.CHT_ERR_002);
                                break;
                            case 11:
                                message = context.getResources().getString(R.string.CHT_ERR_011);
                                break;
                            case 12:
                                message = context.getResources().getString(R.string.CHT_ERR_012);
                                break;
                            case 13:
                                message = context.getResources().getString(R.string.CHT_ERR_013);
                                break;
                            case 14:
                                message = context.getResources().getString(R.string.CHT_ERR_014);
                                break;
                            case 15:
                                message = context.getResources().getString(R.string.CHT_ERR_015);
                                break;
                            case 16:
                                message = context.getResources().getString(R.string.CHT_ERR_016);
                                break;
                            case 50:
                                message = context.getResources().getString(R.string.CHT_ERR_050);
                                break;
                            case 51:
                                message = context.getResources().getString(R.string.CHT_ERR_051);
                                break;
                            case 99:
                                message = context.getResources().getString(R.string.CHT_ERR_099);
                                break;
                        }
                        // Success logs an analytics event through the field context and records
                        // the date. A mapped error is kept only in message, with no dialog and no
                        // change to the lost counter.
                        if (message == null || message.length() <= 0) {
                            Analytics.logEvent(this.context, "驗證中華電信HamiPass成功");
                            markVerified(context);
                        }
                    } else {
                        // A non-200 reply sets the error 11 text but shows nothing, so the date is
                        // left unchanged.
                        message = context.getResources().getString(R.string.CHT_ERR_011);
                        new StringBuilder().append("Error Response: ").append(response.getStatusLine().toString());
                    }
                } catch(Exception e) {
                    message = context.getResources().getString(R.string.CHT_ERR_011);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the Android SDK information.
     *
     * @return SDK information text.
     */
    public String getSdkInfo() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        // For example, SDK_INT 24 with release "7.0" gives "Android SDK: 24 (7.0)".
        return "Android SDK: " + sdkVersion + " (" + release + ")";
    }

    /**
     * Returns the Bluetooth adapter name when available.
     *
     * @return Bluetooth adapter name.
     */
    public String getBluetoothName() {
        String blueToothName;
        try {
            // getDefaultAdapter returns null on devices without Bluetooth. The resulting
            // exception, like any other thrown here, falls back to the fixed label.
            blueToothName = BluetoothAdapter.getDefaultAdapter().getName();
        } catch(Exception e) {
            blueToothName = "S7";
        }
        return blueToothName;
    }
    /**
     * Counts a missed verification and checks whether HamiPass verification is missing
     * or has not been completed in the last three days.
     *
     * @param context Application context to read shared preferences.
     * @return True when verification is missing or older than three days.
     */
    public final boolean isVerificationStale(final Context context) {
        String buf = PrefUtils.getString(context, "keyHamiVerifyTime", "");
        // The counter below goes up on every call, so each stale check, and therefore each
        // showMessage call, counts one missed verification even when no dialog follows.
        boolean isDateTimePass = false;
        // Total lost count
        PrefUtils.putInt(context, "keyHamiLostCount", PrefUtils.getInt(context, "keyHamiLostCount", 0) + 1);
        if (!PrefUtils.isEmpty(buf)) {
            String nowDateTime = DateUtils.getDateString(0);
            Date d1 = DateUtils.parseDate(buf, "yyyy/MM/dd");
            Date d2 = DateUtils.parseDate(nowDateTime, "yyyy/MM/dd");
            int diffDays = DateUtils.daysBetween(d1.getTime(), d2.getTime());
            // This uses the same ±3 day window as isVerifiedRecently with the result inverted. A
            // difference of 2 is fresh (false), and 5 is stale (true).
            if((diffDays <= 3) && (diffDays >= -3)) {
                isDateTimePass = false;
            } else {
                isDateTimePass = true;
            }
        } else {
            // No stored date at all counts as stale, unlike isVerifiedRecently, which returns
            // false for the same case.
            isDateTimePass = true;
        }
        return isDateTimePass;
    }

    /**
     * Marks CHT verification as complete and verifies again while missed verifications remain.
     *
     * @param context Application context to write shared preferences.
     */
    public final void markVerified(final Context context) {
        // Worked example: with a count of 2, the count drops to 1, which is still above zero, so
        // verification starts again. The next success drops it to 0 and the chain stops. With 1 or
        // 0 there is no rerun.
        int intLostCount;
        // Write now date time
        PrefUtils.putString(context, "keyHamiVerifyTime", DateUtils.getDateString(0));
        // If verifications were missed, count one down and verify again
        intLostCount = PrefUtils.getInt(context, "keyHamiLostCount", 0);
        // The counter is only decremented when positive, so it never goes below zero here.
        if (intLostCount > 0) {
            intLostCount--;
            PrefUtils.putInt(context, "keyHamiLostCount", intLostCount);
            // Each rerun goes through startVerification and so spawns another thread. It only does
            // something when the context's package matches one of the two handled names.
            if (intLostCount > 0) {
                // Verify again
                startVerification(context);
            }
        }
    }

    /**
     * Handler() binds to the Looper of the thread that builds this object, so a HamiPassVerifier
     * must be constructed on the main thread for the dialog to reach the UI from the worker
     * thread.
     */
    public Handler messageHandler = new Handler() {
        public void handleMessage(Message paramAnonymousMessage)
        {
            super.handleMessage(paramAnonymousMessage);
            Bundle localBundle = paramAnonymousMessage.getData();
            // These keys must match the ones written in showMessage.
            String msg = localBundle.getString("key_message");
            boolean candoCancel = localBundle.getBoolean("key_can_quit");
            // No dialog is built when DialogHelper rejects the stored context, and the message is
            // then dropped.
            if (DialogHelper.isValidActivity(context)) {
                new AlertDialog.Builder(context)
                        .setTitle(context.getResources().getString(R.string.buyex_title_cht))
                        .setMessage(msg)
                        .setPositiveButton("GooglePlay",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // The positive button opens the store page and then ends
                                        // the process. The Close button below also calls
                                        // System.exit(0), so both choices terminate the app.
                                        Intent goMarket = new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=com.lib.cwmoneyex"));
                                        context.startActivity(goMarket);
                                        System.exit(0);
                                    }
                                })
                        .setCancelable(candoCancel)
                        .setNegativeButton("Close", // No Action
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        System.exit(0);
                                    }
                                }).create().show();
            }
        }
    };

    /**
     * Shows a verification message when local data is older than three days.
     *
     * @param context Application context to read shared preferences.
     * @param message Message text to show.
     * @param candoCancel Whether the dialog allows cancellation.
     */
    public void showMessage(Context context, String message, boolean candoCancel) {
        // Only a missing or stale verification date leads to a dialog, but the stale check also
        // increments the lost counter on every call.
        if(isVerificationStale(context)) {
            // Show messages
            Message localMessage = new Message();
            // The bundle carries the text under "key_message" and the cancel flag under
            // "key_can_quit", which is how handleMessage reads them back.
            Bundle localBundle = new Bundle();
            localBundle.putString("key_message", message);
            localBundle.putBoolean("key_can_quit", candoCancel);
            localMessage.setData(localBundle);
            // Handing the message to messageHandler moves dialog creation from the worker thread
            // onto the handler's Looper thread.
            messageHandler.sendMessage(localMessage);
        }
    }
}
