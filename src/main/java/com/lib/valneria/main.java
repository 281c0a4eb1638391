/*
 * Keeps the app's settings in static fields and supplies helpers for number formatting, drawable
 * and list lookups, bitmap downsampling, toasts, vibration, sound playback and locale changes.
 * loadSettings fills most fields from the default SharedPreferences, and other code then reads the
 * fields directly, so values stay at their declared defaults until it has run. vibrate2 reads
 * vibrateEnabled and vibrateDuration from that load. setLocale calls loadSettings before it
 * applies the locale. Toasts and vibration are posted to the main looper, so callers on any thread
 * can use them. Each MediaPlayer that playSound creates is released by its own completion or error
 * listener.
 */
package com.lib.valneria;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.settings.Servers;
import valneria.utils.PrefUtils;

/**
 * All members are static, so the fields act as process-wide state shared by every caller.
 */
public class main {
    /**
     * Both handlers run their work on the main thread, whichever thread posts it.
     */
    public static Handler vibrateHandler = new Handler(Looper.getMainLooper());
    /**
     * showCustomToast posts through this handler and builds a new main-looper handler if the field
     * has been set to null.
     */
    public static Handler toastHandler = new Handler(Looper.getMainLooper());
    public static boolean newScanEngine = true;
    public static boolean autoCalc = true;
    public static boolean quickEntry = false;
    public static boolean gpsEnabled = false;
    public static boolean vibrateEnabled = false;
    public static String bgColor = "0";
    public static boolean rateEnabled = false;
    public static boolean hideNews = false;
    /**
     * Vibration length in milliseconds passed to Vibrator.vibrate; loadSettings parses it from the
     * string preference "keyVibList".
     */
    public static int vibrateDuration = 30;
    public static boolean alert1Enabled = false;
    public static boolean alert2Enabled = false;
    public static boolean alert3Enabled = false;
    /**
     * loadSettings replaces this with "" when "keyAlertVer" is absent, so the declared default
     * lasts only until the first load.
     */
    public static String alertVersion = "0.96.1";
    public static boolean alert6Enabled = false;
    public static boolean alert7Enabled = false;
    public static long updateAlertTime = 0l;
    public static long backupTime = 0l;
    public static int autoBackupDbCount = 3;
    public static boolean backupSuccess = false;
    /**
     * playAlertSound declares a local with the same name, so that method does not write to this
     * field.
     */
    public static long lastTime = 0;
    public static String autoBackupInterval = "10";
    /**
     * The defaults 9 and 34 match the fallbacks loadSettings uses for "keyFeeKind" and
     * "keyFeeSKind".
     */
    public static int feeKind = 9;
    public static int feeSubKind = 34;
    public static boolean transEnabled = true;
    public static Boolean hideBalance = false;
    public static Boolean autoPopup = true;
    public static boolean killEnabled = false;
    public static int calendarDisplay = 0;
    public static boolean displayImage = false;
    public static float budgetMonth = 0f;
    public static boolean startMonday = false;
    /**
     * loadSettings maps the "keyLang" code "en_HK" to ENG_HK, "zh_HK" to ZH_HK and "en" to ENG,
     * ignoring case; any other code gives ZH_TW.
     */
    public enum ELanguage { ZH_TW, ZH_HK, ENG_HK, ENG }
    public static ELanguage language = ELanguage.ZH_TW;	//繁體中文
    public static String updateToast = "";
    public static String updateMsg = "";
    public static String updateUrl = "";
    public static String updateBox = "";
    public static String updateErr = "";
    public static String languageCode = "";
    public static boolean backExit = false;
    /**
     * Set by loadSettings to the entry of R.array.listMoneyArray at the index stored under
     * "keySign".
     */
    public static String currencyName = "0";
    public static boolean sortEnabled = true;
    /**
     * Holds "1" to "5"; loadSettings turns it into the outSign/inSign pair, e.g. "3" gives
     * "Out"/"In".
     */
    public static String outInSignValue = "1";
    public static String outSign = "-";
    public static String inSign = "+";
    public static int monthStart = 0;
    public static int monthEnd = 0;
    public static String prod = "";
    public static int prodErrCount = 0;
    public static String sharedText = "";
    public static boolean pendingFlag = false;
    /**
     * loadSettings rebuilds this from todayBaseUrl with a query chosen by package name.
     */
    public static String todayUrlWithParams = Servers.url("https://www.ledger.example/a/today?os=android&type=free");
    public static String todayBaseUrl = Servers.url("https://www.ledger.example/a/today");
    // Reset by the home screen when it starts.
    public static long idleTime = 0;
    /**
     * A weak reference, so holding it does not keep an activity alive; get() may return null at
     * any time.
     */
    public static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static void setCurrentActivity(Activity activity) {
        // Replaces the reference outright; passing null clears it.
        currentActivity = new WeakReference<>(activity);
    }
    /**
     * With a null or empty prefix the default pattern has no grouping and at most two fraction
     * digits. 3.456f gives "3.46" and 2.0f gives "2". An invalid pattern makes applyPattern throw,
     * and the method returns "0".
     */
    public static String formatWithPattern(String prefix, float monArg) {

        DecimalFormat df = new DecimalFormat();
        String filePatternPositive = "";
        try
        {
            if (prefix != null && !prefix.equals("")) {
                filePatternPositive = prefix;
                df.applyPattern(filePatternPositive);
            }
            else
            {
                filePatternPositive = "########0.##;-########0.##";
                df.applyPattern(filePatternPositive);
            }
            return df.format(monArg);
        } catch (Exception e)
        {
            return "0";
        }
    }

    /**
     * Pads only one-character results: 7 gives "07" and 12 gives "12". -5 already has two
     * characters, so it is returned as "-5".
     */
    public static String padTwoDigits(int value) {
        String v = value + "";
        if (v.length() == 1) {
            return "0" + v;
        } else {
            return v;
        }
    }

//--------------String 型態的數字，每個千分號--------------------
    public static String formatThousands(String value) {
        try
        {
            // A null or non-numeric string throws here and the method returns "0".
            BigDecimal df1 = new BigDecimal(value);
            // Truncates toward zero to three decimals before formatting, so "1234567.8999" gives
            // "1,234,567.899" rather than rounding up. "-0.0005" becomes zero and shows as "0".
            df1 = df1.setScale(3, BigDecimal.ROUND_DOWN);

            DecimalFormat df = new DecimalFormat();

            df.applyPattern("###,###,##0.###;-###,###,##0.###");

            return df.format(df1);
            } catch (Exception e)
            {
            return "0";
            }
    }

//--------------String 型態的數字，秀小數點位數幾--------------------
    public static String formatDecimal(String value, int decNumber) {
        try
        {
            // A negative count is treated as zero, which yields a pattern with no fraction part.
            if (decNumber < 0) {
                decNumber = 0;
            }
            StringBuffer filePatternPositiveX = new StringBuffer();
            StringBuffer filePatternPositiveS = new StringBuffer();
            // The dot is added only before the first '#', so a count of 2 builds
            // "###,###,##0.##;-###,###,##0.##". Because the digits are '#', trailing zeros are
            // dropped.
            for (int idx = 0; idx < decNumber; idx++) {
                if (idx == 0) {
                    filePatternPositiveS.append(".");
                }
                filePatternPositiveS.append("#");
            }
            filePatternPositiveX.append("###,###,##0").append(filePatternPositiveS.toString()).
                    append(";").append("-").append("###,###,##0").
                    append(filePatternPositiveS.toString());

            BigDecimal df1 = new BigDecimal(value);
            // Truncating first means DecimalFormat never has to round: "1234.567" with 2 digits
            // gives 1234.56, shown as "1,234.56".
            df1 = df1.setScale(decNumber, BigDecimal.ROUND_DOWN);

            DecimalFormat df = new DecimalFormat();

            df.applyPattern(filePatternPositiveX.toString());

            return df.format(df1);
        } catch (Exception e)
        {
            return "0";
        }
    }

/**
 * 找出相對的ImageId，如果找不到返回 fallback
 *
 * @param context
 * @param imgName
 * @param fallback
 * @return ImageId
 */
public static int resolveDrawable(Context context, String imgName, int fallback) {
    try {
        // getIdentifier returns 0 when no drawable has that name, so both a missing name and an
        // exception fall through to the fallback.
        int resId = context.getResources().getIdentifier(imgName, "drawable", context.getPackageName());
        if (resId > 0) return resId;
    } catch (Exception ignored) {}
    return fallback;
}

/**
 * Works like resolveDrawable with R.drawable.k99 as the fixed fallback.
 */
public static int resolveDrawableK99(Context context, String imgName) {
    int imgID = R.drawable.k99;

    try
    {
        int resId = context.getResources().getIdentifier(imgName, "drawable", context
                .getPackageName());

        if (resId > 0)
        {
            imgID = resId;
        }
    } catch (Exception ex)
    {
        imgID = R.drawable.k99;
    }

    return imgID;
}
/**
 * Works like resolveDrawable with R.drawable.i99 as the fixed fallback.
 */
public static int resolveDrawableI99(Context context, String imgName) {
        int imgID = R.drawable.i99;

        try
        {
            int resId = context.getResources().getIdentifier(imgName, "drawable", context
                    .getPackageName());

            if (resId > 0)
            {
                imgID = resId;
            }
        } catch (Exception ex)
        {
            imgID = R.drawable.i99;
            }

        return imgID;
}
//--------------找出List中，和SubKind對應的陣列位置--------------------
public static int indexOfValue(List<Integer> value, int subKind) {
    int idx;
    // Returns the last matching index, not the first: [5, 7, 5] with 5 gives 2. No match also
    // returns 0, which looks the same as a match at index 0.
    int final_idx = 0;

    for (idx = 0; idx < value.size(); idx++)
    {
        // Unboxes each Integer for the comparison, so a null element throws NullPointerException.
        if (value.get(idx) == subKind)
            final_idx = idx;
        }

    return final_idx;
}
public static Bitmap decodeSampledBitmap(String pathName) {

        int scala = 1;

    BitmapFactory.Options options = new BitmapFactory.Options();
    // 先把options.inJustDecodeBounds設為true預先讀取Options，
    // 靠Options可以取得圖片大小.
        options.inJustDecodeBounds = true;

    // With inJustDecodeBounds set, this call fills only outWidth and outHeight and decodes no
    // pixels.
    BitmapFactory.decodeFile(pathName, options);
        int imgWidth = options.outWidth;
        int imgHeight = options.outHeight;

        // Each pass halves both sides and adds 1 to scala until half the longer side drops below
        // 100. For 800x600 the passes reach 400, 200 and 100, then stop at 50, leaving scala at 4.
        // The decoder rounds a sample size down to a power of two.
        while (true) {
        if (Math.max(imgWidth, imgHeight) / 2 < 100)
        {
        break;
        }
        imgWidth /= 2;
        imgHeight /= 2;
        scala++;
        }

        // 設定取得的scala,返回縮小的圖片,
        // 這樣就不會Out Of Memory啦.
        options = new BitmapFactory.Options();
        // The fresh Options clears inJustDecodeBounds, so this decode loads pixels. The result may
        // be null if the file can't be decoded.
        options.inSampleSize = scala;

        Bitmap bm = BitmapFactory.decodeFile(pathName, options);

        return bm;
}
//--------------找出List中，和SubKind對應的Name--------------------
public static String findLabel(List<Integer> value, List<String> label, int subKind) {
    int idx;
    // Returns the label at the last matching index, or "" when no value matches. label must have
    // an entry at every index that matches.
    String final_label = "";

    for (idx = 0; idx < value.size(); idx++)
    {
        if (value.get(idx) == subKind)
            final_label = label.get(idx);
        }

    return final_label;
}
//------------------------數字判斷-----------
public static boolean isNumeric(String str) {
        // Accepts an optional sign, one or more digits and an optional dot followed by at least
        // one digit. "-12.5" passes, while "12.", ".5" and "1e3" fail. A null string throws from
        // matcher.
        Pattern pattern = Pattern.compile("^([-+]?\\d+)(\\.\\d+)?$");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches())
        {
        return false;
        }
        return true;
}
//-----------------------------播放聲音 release-----------------
public static void releasePlayer(MediaPlayer _mediaPlayer) {
        // Called from both playSound listeners; the player can't be used after this.
        _mediaPlayer.release();
}
public static void vibrate2(Context context) {
        // Does nothing until loadSettings has set vibrateEnabled, i.e. when the stored duration is
        // above 0.
        if (vibrateEnabled)
        {
            Vibrator vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibe.vibrate(vibrateDuration);
        }
}
//--------------------------Toast Message------------------------
public static void showToast(Context context, String msg, boolean longDuration) {
        // The toast is posted to the main thread, so any thread may call this. A null context or
        // an empty message shows nothing.
        if (context != null && !PrefUtils.isEmpty(msg))
        {
            // A new main-looper handler is built on each call instead of reusing toastHandler.
            android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, longDuration ? Toast.LENGTH_LONG
                            : Toast.LENGTH_SHORT).show();
                    }
                });
        }
}
    public static float parseFloatSafe(String value) {
        // Null, empty or unparsable input gives 0f, e.g. "1,5" gives 0f. Float.parseFloat trims
        // surrounding whitespace, so " 2.5 " gives 2.5.
        if (value == null || value.equalsIgnoreCase(""))
        {
            return 0f;
        }

        try
        {
            return Float.parseFloat(value);
        } catch (Exception ex)
        {
            return 0f;
        }
    }
    public static void playAlertSound(Context context) {
        SharedPreferences sp_auth = PreferenceManager.getDefaultSharedPreferences(context);
        String ring1outsIr = String.valueOf(sp_auth.getString("keyOutRing", ""));
        Boolean ring1outsDef = sp_auth.getBoolean("keyOutDef", false);

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Date time = cal.getTime();
        // Epoch milliseconds do not depend on the calendar's time zone, so GMT here changes
        // nothing about the stored value.
        long lastTime = time.getTime();
        SharedPreferences.Editor sh_editor = sp_auth.edit();
        sh_editor.putLong("keyLastTrack", lastTime);
        // commit writes synchronously, so the time under "keyLastTrack" is on disk before playback
        // begins.
        sh_editor.commit();

        try
        {
            // With "keyOutDef" false the bundled ring1 plays; otherwise the URI stored under
            // "keyOutRing" plays. Any exception is swallowed and nothing plays.
            if (!ring1outsDef)
            {
                main.playSound(context, R.raw.ring1, Uri.parse(""));
            } else
            {
                // Passing -1 as the resource id makes playSound take the URI branch.
                main.playSound(context, -1, Uri.parse(ring1outsIr));
            }
        } catch (Exception e1)
        {

        }
    }
    public static void playSound(Context context, int r, Uri u) {

        MediaPlayer _mediaPlayer = null;

        // A positive id selects the resource; zero or less selects the URI. MediaPlayer.create
        // returns null when it can't prepare the source, and then nothing plays.
        if (r > 0)
        {
            _mediaPlayer = MediaPlayer.create(context, r);
        } else
        {
            _mediaPlayer = MediaPlayer.create(context, u);
        }

        if (_mediaPlayer != null)
        {
            _mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    releasePlayer(mp);
                }
            });

            // onPlayerError returns true, so the error counts as handled and the completion
            // listener is not called afterwards.
            _mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return onPlayerError(mp, what, extra);
                }
            });

            _mediaPlayer.start();
        }
}
    public static void vibrateAsync(Context context) {
        // Posts to the main thread, so callers on any thread can use it; the check of
        // vibrateEnabled happens when the runnable runs.
        vibrateHandler.post(() -> vibrate2(context));
        }
    public static void loadSettings(Context context) {
        // One try covers the whole load, so any exception stops reading at that step and leaves
        // every later field at its previous value.
        try
        {
            SharedPreferences sp_auth = PreferenceManager.getDefaultSharedPreferences(context);

            languageCode = sp_auth.getString("keyLang", "");
            // Reset before matching, so an unknown or empty code always ends as ZH_TW.
            language = ELanguage.ZH_TW; //繁體中文， 預設值
            if (languageCode != null)
            {
                if (languageCode.equalsIgnoreCase("en_HK"))
                    language = ELanguage.ENG_HK;
                else if (languageCode.equalsIgnoreCase("zh_HK"))
                    language = ELanguage.ZH_HK;
                else if (languageCode.equalsIgnoreCase("en"))
                    language = ELanguage.ENG;
                }

            newScanEngine = sp_auth.getBoolean("keyNewScanEngine", true);

            autoCalc = sp_auth.getBoolean("keyAutocalc", true);
            quickEntry = sp_auth.getBoolean("keyQuick", false);
            gpsEnabled = sp_auth.getBoolean("keyGPS", false);

            bgColor = sp_auth.getString("keyBG", "0");

            alertVersion = sp_auth.getString("keyAlertVer", "");
            alert1Enabled = sp_auth.getBoolean("keyAlert1", false);
            alert2Enabled = sp_auth.getBoolean("keyAlert2", false);
            alert3Enabled = sp_auth.getBoolean("keyAlert3", false);
            // 不使用的id
            boolean alert5enable = sp_auth.getBoolean("keyAlert5", false);
            alert6Enabled = sp_auth.getBoolean("keyAlert6", false);
            alert7Enabled = sp_auth.getBoolean("keyAlert7", false);
            boolean alert8enable = sp_auth.getBoolean("keyAlert8", false);
            rateEnabled = sp_auth.getBoolean("keyRate", false);

            transEnabled = sp_auth.getBoolean("keyTrans", true);

            killEnabled = sp_auth.getBoolean("keyKill", false);

            sortEnabled = sp_auth.getBoolean("keySort", true);

            // 收支模式
            outInSignValue = sp_auth.getString("keyOutInSign", "1");

            // A non-numeric value throws and aborts the rest of the load. Numbers outside 1 to 5
            // leave the previous signs in place.
            switch (Integer.parseInt(outInSignValue))
            {
                case 1:
                    outSign = "-";
                    inSign = "+";
                    break;
                case 2:
                    outSign = "↗";
                    inSign = "↙";
                    break;
                case 3:
                    outSign = "Out";
                    inSign = "In";
                    break;
                case 4:
                    outSign = "Expense";
                    inSign = "Income";
                    break;
                case 5:
                    outSign = "\u652f\u51fa"; // 支出
                    inSign = "\u6536\u5165"; // 收入
                    break;
            }
            String[] moneyArray = context.getResources().getStringArray(R.array.listMoneyArray);

            String signValue = sp_auth.getString("keySign", "0");
            int signIndex;
            // An unparsable "keySign" is rewritten to "0" and index 0 is used. An index beyond the
            // array still throws at the assignment below, which ends the load.
            try
            {
                signIndex = Integer.parseInt(signValue);
            } catch (Exception ex)
            {
                // 設定值無法解析時重設為預設幣別
                signIndex = 0;
                try
                {
                    PrefUtils.putString(context, "keySign", "0");
                } finally
                {
                    currencyName = moneyArray[0];
                }
            }
            currencyName = moneyArray[signIndex];


            String updateTime = sp_auth.getString("keyUpdateTime", "3");
            feeKind = sp_auth.getInt("keyFeeKind", 9);
            feeSubKind = sp_auth.getInt("keyFeeSKind", 34);
            updateAlertTime = sp_auth.getLong("keyUpdateAlert", 0);
            updateToast = sp_auth.getString("keyUpdateToast", "");
            updateMsg = sp_auth.getString("keyUpdateMsg", "");
            updateBox = sp_auth.getString("keyUpdateBox", "");
            updateErr = sp_auth.getString("keyUpdateErr", "");
            updateUrl = sp_auth.getString("keyUpdateUrl", Servers.url("http://android.vendor.example"));
            backExit = sp_auth.getBoolean("keyBackExit", false);
            long certTime = sp_auth.getLong("keyCertTime", 0);
            long certErr = sp_auth.getLong("keyCertErr", 0);

            main.monthStart = Integer.parseInt(sp_auth.getString("keyMonthStart", "0"));
            main.monthEnd = Integer.parseInt(sp_auth.getString("keyMonthEnd", "0"));

            hideBalance = sp_auth.getBoolean("keyHideBalance", false);
            autoPopup = sp_auth.getBoolean("keyAutoPop", true);
            prod = sp_auth.getString("keyProd", "");
            prodErrCount = sp_auth.getInt("keyProdErr", 0);
            displayImage = sp_auth.getBoolean("keyDisplayImage", false);

            // Parsed from a string preference, so a non-numeric value aborts the remaining reads.
            vibrateDuration = Integer.parseInt(sp_auth.getString("keyVibList", "30"));
            // A stored value of 0 or less turns vibration off.
            vibrateEnabled = vibrateDuration > 0;

            autoBackupInterval = sp_auth.getString("keyAutoBackup", "10");
            backupTime = sp_auth.getLong("keyBackupTime", 0);

            calendarDisplay = Integer.parseInt(sp_auth.getString("keyCalendarDisplay", "0"));
            hideNews = sp_auth.getBoolean("keyHideNews", false);
            // English forces the news off whatever "keyHideNews" holds.
            if (language == ELanguage.ENG) hideNews = true;
            autoBackupDbCount = Integer.parseInt(sp_auth.getString("keyAutoBackupDB", "3"));

            boolean keyBindCWCloud = sp_auth.getBoolean("keySuccessBindCWCloud", false);
            boolean autoSync = sp_auth.getBoolean("keyNotify", true);
            int periodTimeSetting = Integer.parseInt(sp_auth.getString("keyAlertHour", "24"));
            backupSuccess = sp_auth.getBoolean("keyIsBackupSuccess", false);
            budgetMonth = sp_auth.getFloat("keyBudgetMonth", 0f);
            startMonday = sp_auth.getBoolean("keyStartMonday", false);
            // Only the first package name gets type=free; every other package name gets type=ex.
            if (context.getPackageName().toString().equalsIgnoreCase("com.lib.valneria")) {
                todayUrlWithParams = String.format("%s%s", todayBaseUrl, "?os=android&type=free");
            } else if (context.getPackageName().toString().equalsIgnoreCase("com.lib.cwmoneyex")) {
                todayUrlWithParams = String.format("%s%s", todayBaseUrl, "?os=android&type=ex");
            } else {
                //如果有其他 package name，給一個預設值
                todayUrlWithParams = String.format("%s%s", todayBaseUrl, "?os=android&type=ex");
            }

        } catch (Exception ex)
        {

            // The error is only printed; the fields already read keep their new values.
            ex.printStackTrace();
        }
}

    //設置語系
    public static void setLocale(Context context, String lang) {
        if (context == null)
        {
            return;
        }
        try
        {
            // Reloads every setting before the locale is changed, so language and the related
            // fields match the stored preferences.
            loadSettings(context);
            Resources res = context.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            // An empty tag, or any tag containing "zh", selects Traditional Chinese, so "zh_HK"
            // also maps there. Other tags such as "en" become the language of a new Locale.
            if (PrefUtils.isEmpty(lang) || lang.indexOf("zh") >= 0)
            {
                conf.locale = Locale.TRADITIONAL_CHINESE;
            } else
            {
                conf.locale = new Locale(lang);
            }
            // Sets both the JVM default locale and this context's resource configuration, so later
            // lookups through these resources use the new language.
            Locale.setDefault(conf.locale);
            res.updateConfiguration(conf, dm);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void showCustomToast(Context context, String msg) {
        // Always shows a long toast; a null context or an empty message shows nothing.
        if (context != null && !PrefUtils.isEmpty(msg))
        {
            if (toastHandler == null)
            {
                toastHandler = new Handler(Looper.getMainLooper());
            }
            toastHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public static String getDefaultLocale() {
        // A fixed hyphenated tag, unlike the underscore codes read from "keyLang".
        return "zh-TW";
    }

    // 播放錯誤時視為已處理
    public static boolean onPlayerError(MediaPlayer mp, int what, int extra) {
        // Releases the failed player so it is not used again.
        releasePlayer(mp);
        return true;
    }
}
