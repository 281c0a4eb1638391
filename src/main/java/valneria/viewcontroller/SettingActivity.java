/*
 * Shows the app's settings screen from an XML preference resource and reacts to it. onCreate
 * localizes the screen, titles it with the version and loads the preferences. It registers this
 * activity as change listener for the background and auto-backup lists and removes or disables
 * entries the device or account state cannot support. When launched with kind "backup", it also
 * scrolls to the auto-backup entry. onPreferenceChange checks auto-backup choices and keeps list
 * summaries in step with values. onPreferenceTreeClick dispatches clicks by key to store pages, a
 * web page, other activities, dialogs, a backup-time record and cloud logout.
 */
package valneria.viewcontroller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import app.settings.Servers;
import app.theme.ThemeManager;
import app.update.UpdateChecker;

import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.helper.MemberHelper;
import valneria.helper.cloud.CWCloudManager;
import valneria.helper.database.DBMethod;
import valneria.utils.DialogHelper;
import valneria.utils.PrefUtils;
import valneria.view.PrizeDialog;

import analytics.Analytics;

@SuppressWarnings("deprecation")
public class SettingActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener {
    /**
     * Assigned from the "kind" extra whenever onCreate has an intent, even when that extra is
     * absent; being static, the last value is shared across instances.
     */
    public static String launchKind;
    // Member variables
    public int iCount = 0;

    // Removes any preferences in the settings screen that may not be supported
    // on this user's device.
    public final void removeUnsupportedPreferences() {
        // Only without Google Play: drops keyProd when UpdateChecker.isExPackage is true and drops
        // keyGPS from the keyGroup category. Any exception, such as one from a missing keyGroup,
        // is printed and the rest of the screen is kept.
        if (!PrefUtils.isGooglePlayAvailable(this)) {
            try {
                if (UpdateChecker.isExPackage(this)) {
                    getPreferenceScreen().removePreference(
                            (EditTextPreference) findPreference("keyProd"));
                }
                PreferenceCategory pc = (PreferenceCategory) findPreference("keyGroup");
                pc.removePreference((CheckBoxPreference) findPreference("keyGPS"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Runs one second later on the current thread's looper and computes key's row in the flattened
     * list. Each top-level entry and each category header counts one row, and each category child
     * before the match counts one. For example, with [A, Cat{B, C}] and key C: A makes 1, Cat
     * makes 2, B makes 3, then C matches, so position 3, which is C's row.
     */
    public final void scrollToPreference(final String key) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    PreferenceScreen ps = getPreferenceScreen();
                    if (ps != null) {
                        int found = 0;
                        int position = 0;

                        for (int i = 0; (i < ps.getPreferenceCount()) && (found == 0); i++) {
                            Preference pref = ps.getPreference(i);
                            if (pref != null) {
                                // A top-level match stops the loop with position equal to the
                                // number of rows before it; key A in the example gives 0.
                                if (ps.getPreference(i).getKey().equals(key)) {
                                    break;
                                }
                                if (pref instanceof PreferenceCategory) {
                                    position++;
                                    PreferenceCategory pc = (PreferenceCategory) pref;
                                    for (int j = 0; (j < pc.getPreferenceCount()) && (found == 0); j++) {
                                        if (pc.getPreference(j).getKey().equals(key)) {
                                            pref = pc.getPreference(j);
                                            // Setting found ends both loops, because each loop
                                            // condition also requires found to be 0.
                                            found = 1;
                                            break;
                                        }
                                        position++;
                                    }
                                } else {
                                    position++;
                                }
                            }
                        }
                        // Scroll to the found preference in ListActivity
                        getListView().setSelection(position);
                        // Selecting the row and then performing a click on it opens that
                        // preference as if the user had tapped it.
                        getListView().performItemClick(getListView(), position,
                                getListView().getItemIdAtPosition(position));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any string resource is read below, so the title and preference texts are
        // loaded after main.setLocale.
        main.setLocale(this, main.languageCode);

        String appName = getResources().getString(R.string.app_longname);
        setTitle(appName + " Ver" + PrefUtils.getVersionName(this));

        addPreferencesFromResource(R.xml.activity_setting);
        Analytics.logScreen(this, "設定頁面");

        ((ListPreference) findPreference("keyBG")).setOnPreferenceChangeListener(this);
        ((ListPreference) findPreference("keyAutoBackupDB")).setOnPreferenceChangeListener(this);

        // Must follow addPreferencesFromResource, since it finds preferences by key in the loaded
        // screen.
        removeUnsupportedPreferences();

        // The logout entry starts disabled unless an account is bound; the logout dialog disables
        // it again after logging out.
        if (!CWCloudManager.isBound(this)) {
            findPreference("keyCWCloudLogout").setEnabled(false);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // keyAlert6 is a one-time flag: the first visit shows the pref_hint toast and commits
        // true, so later visits skip the toast.
        main.alert6Enabled = prefs.getBoolean("keyAlert6", false);
        if (main.alert6Enabled == false) {
            main.showToast(this, getResources().getString(R.string.pref_hint), true);
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("keyAlert6", true);
            ed.commit();
            main.alert6Enabled = true;
        }


        // The assignment inside the condition stores the extra before the emptiness test. Only
        // kind "backup", in any letter case, schedules the delayed scroll to keyAutoBackup.
        if (getIntent() != null && !PrefUtils.isEmpty(launchKind = getIntent().getStringExtra("kind"))) {
            if (launchKind.equalsIgnoreCase("backup")) {
                scrollToPreference("keyAutoBackup");
            }
        }

        PreferenceScreen preferenceScreen = getPreferenceScreen();
        Preference preference = findPreference("keyGoEX");
        if (preference != null) {
            preferenceScreen.removePreference(preference);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event (repeat count 0) finishes with RESULT_OK and the launching
        // intent as data; held-key repeats and other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(RESULT_OK, getIntent());
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // ThemeManager.initTheme runs on every pause, after any setting changes made while this
        // screen was shown.
        ThemeManager.initTheme();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only list preferences are handled. Returning true lets the new value be stored;
        // returning false rejects it.
        if (preference instanceof ListPreference) {
            ListPreference list = (ListPreference) preference;
            CharSequence[] entries = list.getEntries();
            if (list.getKey().equalsIgnoreCase("keyAutoBackupDB")) {

                final boolean backupSuccess = main.backupSuccess;

                String val = (String) newValue;
                // The values are numeric strings, and any value above 0 enables auto backup. That
                // requires a saved token and a prior successful backup; otherwise a dialog
                // explains and the change is refused. For example, "0" always passes, while "7"
                // with no token is rejected and the summary stays as it was.
                int pid = Integer.valueOf(val);
                if (pid > 0) {
                    String token = CWCloudManager.getToken(this);

                    if (PrefUtils.isEmpty(token) || !backupSuccess) {

                        DialogHelper.showAlertDialog(this, getString(R.string.alert_title), getString(R.string.pref_msg_autobackup));
                        return false;
                    }
                }
                // The summary shows the entry label at the index of the new value in the list's
                // values array.
                list.setSummary(entries[list.findIndexOfValue(val)]);
            } else {
                list.setSummary(entries[list.findIndexOfValue((String) newValue)]);
            }
        }

        return true;
    }

    @Override
    public boolean onPreferenceTreeClick
            (PreferenceScreen preferenceScreen, final Preference preference) {

        // Keys are compared case-insensitively one after another and no branch returns early. The
        // method ends by returning false, so default handling stays in place.
        if (preference.getKey().equalsIgnoreCase("keyGoEX")) {
            Intent intent7 = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=com.lib.cwmoneyex")
            );
            startActivity(intent7);
        }

        if (preference.getKey().equalsIgnoreCase("keyPolicy")) {
            Intent intent8 = new Intent(Intent.ACTION_VIEW, Uri.parse(Servers.url("https://www.vendor.example/copyright")));
            startActivity(intent8);
        }

        if (preference.getKey().equalsIgnoreCase("keyPWD")) {
            Intent sintentpwd = new Intent(this, LockMenuActivity.class);
            startActivity(sintentpwd);
        }

        if (preference.getKey().equalsIgnoreCase("keyCyclePay")) {
            Intent it = new Intent();
            it.setClass(this, CycleActivity.class);
            startActivity(it);
        }

        if (preference.getKey().equalsIgnoreCase("keyInvoice")) {
            Analytics.logScreen(this, "統一發票對獎頁面");
            // Vibrates for main.vibrateDuration only when main.vibrateEnabled is set, then opens
            // the prize dialog.
            if (main.vibrateEnabled) {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(main.vibrateDuration);
            }
            new PrizeDialog().show2(this);
        }

        if (preference.getKey().equalsIgnoreCase("keyAbout")) {
            // iCount lasts as long as this activity instance. Clicks 1 and 2 on About show the
            // soft_intro dialog. Click 3 and every later one show the confirm dialog instead, and
            // OK there calls DBMethod.backupAll.
            iCount++;

            if (iCount >= 3) {
                String strTitle = getString(R.string.sys_hide_function1);
                String strMessage = getString(R.string.sys_hide_function_msg1);

                DialogHelper.showConfirmDialog(this, strTitle, strMessage, new DialogHelper.ConfirmCallback() {
                    @Override
                    public void onResult(boolean isOK) {
                        if (isOK) {
                            new DBMethod().backupAll(SettingActivity.this);
                        }
                    }
                });
            } else {

                // Built only when DialogHelper.isValidActivity allows it; the positive button
                // opens a store page, and the negative button just closes the dialog.
                if (DialogHelper.isValidActivity(this))
                    new AlertDialog.Builder(this)
                            .setTitle("Message")
                            .setMessage(getResources().getString(R.string.soft_intro))
                            .setPositiveButton(
                                    getResources().getString(R.string.menu_mark),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Intent intent7 = new Intent(Intent.ACTION_VIEW, Uri
                                                    .parse("market://details?id=com.lib.valneria"));
                                            startActivity(intent7);
                                        }
                                    }).setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();

            }
        }

        if (preference.getKey().equalsIgnoreCase("keyMarket")) {
            // Opens the store listing for this app's own package name.
            Intent sintent7 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName().toString()));
            startActivity(sintent7);
        }

        if (preference.getKey().equalsIgnoreCase("keyLang")) {
            main.showToast(this, getResources().getString(R.string.soft_lang), false);
        }

        if (preference.getKey().equalsIgnoreCase("keyAutoBackup")) {
            // Records the click time both in main.backupTime and in default preferences under
            // keyBackupTime; commit writes it synchronously.
            main.backupTime = System.currentTimeMillis();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            prefs.edit();
            SharedPreferences.Editor ed = prefs.edit();
            ed.putLong("keyBackupTime", main.backupTime);
            ed.commit();
        }

        if (preference.getKey().equalsIgnoreCase("keyEmail")) {
            Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
            String uriText = "mailto:?subject=" + getResources().getString(R.string.app_name) + "&body=" + getResources().getString(R.string.soft_share) + "https://market.android.com/details?PlatformId=com.lib.cwmoneyex";
            // Spaces are replaced by %20 before parsing so the mailto subject and body survive as
            // one URI; no other characters are encoded.
            Uri uri = Uri.parse(uriText.replace(" ", "%20"));
            mailIntent.setData(uri);
            startActivity(Intent.createChooser(mailIntent, getResources().getString(R.string.app_name)));
        }

        if (preference.getKey().equalsIgnoreCase("keyAutoBackupDB")) {
            // Only a hint toast is shown when not bound; the list still opens, and
            // onPreferenceChange separately refuses a value above 0 without a token.
            if (PrefUtils.getBoolean(this, "keySuccessBindCWCloud", false) == false) {
                main.showToast(this, getString(R.string.pref_login_first), false);
            }
        }

        if (preference.getKey().equalsIgnoreCase("keyCWCloudLogout")) {
            final String email = CWCloudManager.getSavedEmail(this);

            // The message shows the saved email between the account label and the logout question,
            // separated by line breaks.
            String message = getString(R.string.pref_login_account) + "：\n" + email + "\n\n" + getString(R.string.pref_is_logout);
            String title = getString(R.string.str_logout);

            if (DialogHelper.isValidActivity(this)) {
                new AlertDialog.Builder(this)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(getString(R.string.dlg_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // On confirm: log out, disable this entry, clear member data and
                                // notify the user, then wipe WebView cookies. CookieSyncManager is
                                // created before CookieManager is used and synced afterwards so
                                // the removal is flushed.
                                CWCloudManager.logout(SettingActivity.this);

                                findPreference("keyCWCloudLogout").setEnabled(false);

                                MemberHelper.clearMemberData(SettingActivity.this);

                                main.showToast(SettingActivity.this, getString(R.string.str_logout_success), false);

                                CookieSyncManager.createInstance(SettingActivity.this);

                                CookieManager cookieManager = CookieManager.getInstance();
                                cookieManager.setAcceptCookie(true);
                                cookieManager.removeSessionCookie();
                                cookieManager.removeAllCookie();
                                CookieSyncManager.getInstance().sync();
                            }
                        })
                        .setNeutralButton(getString(R.string.dlg_nok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .show();
            }
        }

        return false;
    }
}
