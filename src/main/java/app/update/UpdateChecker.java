/*
 * Gathers device and usage data, posts it to an update server, and stores the server's reply in
 * static fields of main and in the default shared preferences; it also shows store and product-key
 * dialogs. initialize counts rows in rec_table, reads the telephony device ID (keeping its last
 * seven characters and an AES hex form), reads the Android ID, and picks an edition label from the
 * package name. It then calls postUpdateRequest on a new thread. The reply is a comma-separated
 * line whose first field selects UPDATE, MSGBOX, OK, ERROR or TOAST handling. showProductKeyDialog
 * saves an entered key to main.prod and to preferences, then runs a fresh initialize so the key
 * reaches the server.
 */
package app.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.lib.valneria.R;
import com.lib.valneria.main;

import app.settings.Servers;

import valneria.utils.AesCipher;
import valneria.utils.NetworkUtils;
import valneria.utils.PrefUtils;
import valneria.utils.DialogHelper;

import valneria.helper.database.DatabaseHelper;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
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

/**
 * Checks for app updates, shows buy/key dialogs, and posts update requests to server.
 */
public class UpdateChecker {

    /**
     * Hex ciphertext of the device ID, sent as DATA. It is empty when encryption throws.
     */
    public String key;
    /**
     * Copied from initialize's local before the thread starts, because the background thread reads
     * fields rather than the method's locals.
     */
    public String androidId;
    /**
     * Row count of rec_table, sent as SER. It is 0 when the query throws SQLException.
     */
    public int recordCount = 0;
    /**
     * The last seven characters of the device ID, sent as RNO. It stays empty when the ID is
     * shorter than seven characters or cannot be read.
     */
    public String deviceSuffix = "";
    /**
     * STD, EX or IT depending on the package name. It stays empty when the package name is empty.
     */
    public String edition = "";

    /**
     * Shows the buy dialog advising the user to upgrade to the Ex version.
     *
     * @param activity Activity that owns the dialog.
     * @param mode 1 for the purchase message, otherwise the warning message.
     */
    public static void showBuyDialog(final Activity activity, int mode) {
        // Only the positive button's label depends on the channel. Every branch opens the same
        // market URI.
        String storeName;

        if(PrefUtils.isGooglePlayChannel(activity)) {
            storeName = "GOOGLE PLAY";
        }
        else if(PrefUtils.isHuaweiChannel(activity)) {
            storeName = "華為應用商店";
        }
        else {
            storeName = "商城";
        }

        // Mode 1 shows buyex_msg and any other value shows buyex_warning. The two dialogs are
        // otherwise identical, and Skip only dismisses.
        if (mode == 1) {
            if (DialogHelper.isValidActivity(activity)) {
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getResources().getString(R.string.buyex_title))
                        .setMessage(activity.getResources().getString(R.string.buyex_msg))
                        .setPositiveButton(storeName,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Intent goMarket = new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=com.lib.cwmoneyex"));
                                        activity.startActivity(goMarket);
                                    }
                                })
                        .setNegativeButton("Skip", // No Action
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).create().show();
            }
        } else {
            if (DialogHelper.isValidActivity(activity)) {
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getResources().getString(R.string.buyex_title))
                        .setMessage(activity.getResources().getString(R.string.buyex_warning))
                        .setPositiveButton( storeName,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Intent goMarket = new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=com.lib.cwmoneyex"));
                                        activity.startActivity(goMarket);
                                    }
                                })
                        .setNegativeButton("Skip", // No Action
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).create().show();
            }
        }
    }

    /**
     * Shows the product key dialog when the key is missing or needs confirmation.
     *
     * @param activity Activity that owns the dialog.
     */
    public static void showProductKeyDialog(final Activity activity) {
        // Nothing is shown for an activity that DialogHelper rejects.
        if (!DialogHelper.isValidActivity(activity)) {
            return;
        }
        // Pref_FirstUse defaults to 1 when unset, so a fresh install passes this check.
        if (PrefUtils.getInt(activity, "Pref_FirstUse", 1) == 1) {
            if (isExPackage(activity)) {
                // A version string containing "Hamipass" skips the key prompt entirely.
                if (activity.getString(R.string.app_ver).indexOf("Hamipass") >= 0) {
                } else {
                    // Combined with isExPackage, the only package that passes these comparisons is
                    // com.lib.cwmoneyex, since the .cht package is excluded here.
                    if ((activity.getPackageName().toString().equalsIgnoreCase("com.sst.valneria") == false) && (activity.getPackageName().toString().equalsIgnoreCase("com.lib.valneria") == false) && (activity.getPackageName().toString().equalsIgnoreCase("com.lib.cwmoneyex.cht") == false)) {
                        // The prompt appears only while no key is held in main.prod (null or
                        // empty).
                        if (main.prod == null || main.prod.equalsIgnoreCase("")) {
                            int keyReg_tmp = main.prodErrCount + 1;
                            main.prodErrCount = keyReg_tmp;
                            if (keyReg_tmp < 0) {
                                PrefUtils.putInt(activity, "keyProdErr", keyReg_tmp);
                                return;
                            }
                            // Show Dialog
                            // Set up the input
                            LayoutInflater factory = LayoutInflater.from(activity);
                            final View textEntryView = factory.inflate(R.layout.dialog_register_ex, null);
                            final EditText input = (EditText) textEntryView.findViewById(R.id.input);
                            TextView inputtitle = (TextView) textEntryView.findViewById(R.id.inputtitle);
                            inputtitle.setText(activity.getResources().getString(R.string.prod_msg));
                            input.setText(main.prod);

                            // Build the dialog
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(activity.getResources().getString(R.string.prod_title));
                            builder.setView(textEntryView);
                            // Because the dialog cannot be cancelled, the user must pick OK or
                            // Exit.
                            builder.setCancelable(false);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Whatever text was typed, including an empty string, becomes
                                    // the key and is persisted.
                                    main.prod = input.getText().toString();
                                    // Save InputString
                                    PrefUtils.putString(activity, "keyProd", main.prod);
                                    PrefUtils.putInt(activity, "keyProdErr", 0);
                                    // Post Key
                                    UpdateChecker uc = new UpdateChecker();
                                    uc.initialize(activity);
                                    DialogHelper.showAlertDialog(activity,"Message", activity.getResources().getString(R.string.prod_finished));
                                }
                            });
                            builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The error counter is reset before the process ends.
                                    PrefUtils.putInt(activity, "keyProdErr", 0);
                                    System.exit(0);
                                }
                            });
                            builder.create().show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks whether the app is an Ex or demo Ex package.
     *
     * @param context Application or activity context.
     * @return True when the package is an Ex package.
     */
    public static boolean isExPackage(final Context context) {
        // Exactly two package names count as Ex, compared case-insensitively; every other name
        // returns false.
        if (context.getPackageName().toString().equalsIgnoreCase("com.lib.cwmoneyex")) {
            return true;
        } else if(context.getPackageName().toString().equalsIgnoreCase("com.lib.cwmoneyex.cht")) {
            return true;
        }
        return false;
    }


    /**
     * Posts app/device info to the update server and stores the reply in preferences.
     * @param URL 要使用 POST 傳遞的 URL
     * @param aid Android ID
     * @param data Encrypted device ID
     * @param ver APP version name
     * @param ser DB record count
     * @param bg Value sent as BG
     * @param lang APP language
     * @param ex APP edition
     * @param rno Last digits of the device ID
     * @param prodId Edition followed by the product key
     */
    public static void postUpdateRequest(final Context context,
                                         String URL, String aid, String data, String ver,
                                         String ser, String bg, String lang, String ex, String rno, String prodId)
    {
        SharedPreferences prefs;

        // Offline or restricted means an immediate return: nothing is sent and no preference
        // changes.
        if (NetworkUtils.isNetworkAvailable()) {
            if (!NetworkUtils.isRestricted()) {
                // Create a new HttpClient and Post Header
                HttpPost httppost = new HttpPost(URL);

                try {
                    // Add your data
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("AID", aid));
                    nameValuePairs.add(new BasicNameValuePair("DATA", data));
                    nameValuePairs.add(new BasicNameValuePair("VER", ver));
                    nameValuePairs.add(new BasicNameValuePair("SER", ser));
                    nameValuePairs.add(new BasicNameValuePair("BG", bg));
                    nameValuePairs.add(new BasicNameValuePair("LANG", lang));
                    nameValuePairs.add(new BasicNameValuePair("EX", ex));
                    nameValuePairs.add(new BasicNameValuePair("RNO", rno));
                    // The nine fields are sent as one UTF-8 form body. prodId is the edition
                    // followed by the key, for example "EX" plus "ABC123" gives "EXABC123".
                    nameValuePairs.add(new BasicNameValuePair("PRODID", prodId));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                    // Execute HTTP Post Request
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpResponse response = FirebasePerfHttpClient.execute(httpclient, httppost);
                    // A non-200 reply is ignored entirely, so no timestamp or message is written.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String res = EntityUtils.toString(response.getEntity());
                        prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        // Example: "#TOAST#,Hello%20there" splits into two fields, and the TOAST
                        // branch stores "Hello there".
                        String[] spilts = res.split(",");
                        SharedPreferences.Editor editor;

                        // Every 200 reply records the current time under keyUpdateAlert before the
                        // directive is looked at, including OK and unrecognised directives.
                        main.updateAlertTime = System.currentTimeMillis();
                        editor = prefs.edit();
                        //存入偏好设置
                        editor.putLong("keyUpdateAlert", main.updateAlertTime);
                        //提交修改
                        editor.commit();
                        // Directives are matched case-insensitively on the first field. Unlike
                        // MSGBOX, ERROR and TOAST, the UPDATE text is not URL-decoded; it is
                        // placed between two fixed strings.
                        if (spilts[0].equalsIgnoreCase("#UPDATE#")) {
                            /** Message string for update alert */
                            if(spilts.length >= 2) {
                                main.updateMsg = "2131755695"  + spilts[1] + "2131755696";
                                // The URL is replaced only when a third field exists. Otherwise
                                // the current main.updateUrl is written back unchanged.
                                if(spilts.length >= 3) {
                                    /** URL of update page */
                                    main.updateUrl = spilts[2];
                                }
                                editor = prefs.edit();
                                editor.putString("keyUpdateMsg", main.updateMsg);
                                editor.putString("keyUpdateUrl", main.updateUrl);
                                editor.commit();
                            }
                        }

                        // Like UPDATE, a MSGBOX directive without a second field changes nothing
                        // beyond the timestamp.
                        if (spilts[0].equalsIgnoreCase("#MSGBOX#")) {
                            if(spilts.length >= 2) {
                                /** Message string for alert */
                                main.updateBox = URLDecoder.decode(spilts[1], "UTF8");
                                if(spilts.length >= 3) {
                                    /** URL for alert page */
                                    main.updateUrl = spilts[2];
                                }
                                editor = prefs.edit();
                                editor.putString("keyUpdateBox", main.updateBox);
                                editor.putString("keyUpdateUrl", main.updateUrl);
                                editor.commit();
                            }
                        }

                        // OK needs no action beyond the timestamp already stored.
                        if (spilts[0].equalsIgnoreCase("#OK#")) {
                        }

                        if (spilts[0].equalsIgnoreCase("#ERROR#")) {
                            if(spilts.length >= 2) {
                                /** Message string for error */
                                main.updateErr = URLDecoder.decode(spilts[1], "UTF8");
                                editor = prefs.edit();
                                editor.putString("keyUpdateErr", main.updateErr);
                                editor.commit();
                            }
                        }

                        if (spilts[0].equalsIgnoreCase("#TOAST#")) {
                            if(spilts.length>=2) {
                                // The decoded toast text is kept both in main.updateToast and
                                // under keyUpdateToast.
                                main.updateToast = URLDecoder.decode(spilts[1], "UTF8");
                                editor = prefs.edit();
                                editor.putString("keyUpdateToast", main.updateToast);
                                editor.commit();
                            }
                        }
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Initialize device id, serial, and DB record count then post info.
     * @param context Application context to read local data
     */
    public void initialize(final Context context)
    {
        String did = "";
        String aid = "";
        // The helper is closed in the try below once the count has been read.
        DatabaseHelper mDbH = new DatabaseHelper(context);

        // Get DB record counts
        try {
            SQLiteDatabase mDb = mDbH.getDatabase();
            Cursor cursor = mDb.rawQuery(
                    "select count(" + "_id"
                            + ") FROM " + "rec_table",
                    null);
            // An empty cursor leaves recordCount at its previous value, which is 0 for a new
            // instance.
            if (cursor.moveToFirst()) {
                recordCount = cursor.getInt(0);
            }
            cursor.close();
            mDbH.close();
        } catch(SQLException e) {
            recordCount = 0;
        }

        // For Device ID
        try {
            // A missing permission or a null device ID makes this block throw, and the catch then
            // clears both did and the suffix.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            did = tm.getDeviceId();
            if(did.length()>=7) {
                // Example: a 15-character ID "351234567890123" gives substring(8, 15), which is
                // "7890123".
                deviceSuffix = did.substring(did.length()-7, did.length());
            }
        } catch (Exception e1) {
            did = "";
            deviceSuffix = "";
        }

        // Get Serial Number
        try {
            // The device ID, possibly empty, is encrypted to a hex string. Any failure leaves key
            // empty.
            key = AesCipher.encryptToHex("YOUR_AES_KEY", did);
        } catch (Exception e1) {
            key = "";
        }

        // Get Android ID
        try {
            // If reading the Android ID throws, an empty string is sent as AID instead.
            aid = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception e1) {
            aid = "";
        }

        // Check if it is Ex version or not
        String contextPackageName = context.getPackageName();
        // Package names are compared case-insensitively. Any package other than the two named ones
        // is labelled IT.
        if (!PrefUtils.isEmpty(contextPackageName)) {
            if (contextPackageName.equalsIgnoreCase("com.lib.valneria")) {
                edition = "STD";
            } else if (contextPackageName.equalsIgnoreCase("com.lib.cwmoneyex")) {
                edition = "EX";
            } else {
                edition = "IT";
            }
        }
        // Copied into the field because the anonymous thread below reads androidId, key,
        // recordCount, edition and deviceSuffix from this object.
        androidId = aid;
        // initialize returns as soon as this thread starts; the reply is handled later by
        // postUpdateRequest. With main.prod null, Java string concatenation yields "EXnull" as the
        // prodId.
        new Thread() {
            public void run() {
                try {
                    postUpdateRequest(context,
                            Servers.url("https://updates.example/update/chkupdate.asp"),
                            androidId,
                            key,
                            context.getResources().getString(R.string.app_ver),
                            Integer.toString(recordCount),
                            main.bgColor,
                            main.languageCode,
                            edition,
                            deviceSuffix,
                            edition + main.prod);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        new StringBuilder()
                .append("Start SN:")
                .append(edition)
                .append(main.prod)
                .toString();
    }

    /**
     * Every tenth start (HomeActivity): lets the in-app review ask again, since InAppReviewHelper
     * turns its flag off after each prompt.
     */
    public void checkReview(final Activity activity) {
        // Sets KEY_CAN_SHOW_REVIEW to true on every call. The code that reads the flag decides
        // when a review prompt actually appears.
        PrefUtils.putBoolean(activity, "KEY_CAN_SHOW_REVIEW", true);
    }
}
