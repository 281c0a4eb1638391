/*
 * Shows the user's stored mobile barcode as a Code 39 image with its text, and lets the user boost
 * screen brightness for scanning, toggle auto-sync, pick a sync range and start a sync, or unbind.
 * Brightness state lives in static fields shared with the toggle listener. loadBarcodeState, run
 * from onCreate, first captures the system brightness mode and level, then applies the stored
 * barcode level when the toggle is on and WRITE_SETTINGS is granted. onPause writes the captured
 * values back and onResume reapplies the barcode level, so the boost only lasts while the screen
 * is in front. Both system setters check canWriteSettings before writing.
 */
package valneria.viewcontroller.einvoice;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.lib.valneria.R;
import com.lib.valneria.WidgetBarcode;

import valneria.helper.ActivityHelper;
import valneria.helper.einvoice.EInvoiceHelper;
import valneria.utils.BitmapUtils;
import valneria.utils.DateUtils;
import valneria.utils.DialogHelper;
import valneria.utils.LogUtils;
import valneria.utils.PrefUtils;
import valneria.utils.RemoteConfigHelper;

import analytics.Analytics;

import app.theme.ThemedActivity;

public class EInvoiceBarcodeActivity extends ThemedActivity {

    /**
     * Barcode brightness on the 0–255 scale written to Settings.System.SCREEN_BRIGHTNESS. It is
     * read from the keyBarcodeLight preference with 255 as the default and unboxed by onResume, so
     * loadBarcodeState must have run first.
     */
    public static Integer barcodeLightLevel;
    /**
     * Mirrors the brightness toggle and the keyBarcodeSwitch preference; it is static, so every
     * instance and the static helpers see the same value.
     */
    public static Boolean barcodeSwitchOn = false;
    /**
     * System brightness mode and level captured before any change. They are null until first read,
     * and both onPause and the toggle restore them only when both are non-null.
     */
    public static Integer savedBrightnessMode;
    public static Integer savedBrightnessLevel;

    @BindView(R.id.img_barcode)
    public ImageView mImgBarcode;

    @BindView(R.id.text_barcode)
    public TextView mTextBarcode;

    @BindView(R.id.text_sync_time)
    public TextView mTextSyncTime;

    @BindView(R.id.text_teach_widget)
    public TextView mTextTeachWidget;

    @BindView(R.id.text_teach_assign)
    public TextView mTextTeachAssign;

    @BindView(R.id.switch_brightness)
    public SwitchCompat mSwitchBrightness;

    @BindView(R.id.switch_autosync)
    public SwitchCompat mSwitchAutosync;

    @BindView(R.id.text_unbind)
    public TextView mTextUnbind;

    @BindView(R.id.btn_choice_date)
    public Button mBtnChoiceDate;

    /**
     * Position chosen in the sync-range dialog; 0 preselects the first entry, and syncInvoices
     * maps it to Normal.
     */
    public int selectedDateIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_einvoice_barcode);
        ButterKnife.bind(this);

        setupViews();

        // 讀取發票條碼資訊
        loadBarcodeState();

        showFirstBarcodeHint();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts the barcode brightness back after onPause restored the user's own.
        if (mSwitchBrightness.isChecked() && canWriteSettings(this)) {
            setBrightnessMode(this, 0);
            setBrightnessLevel(this, barcodeLightLevel);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Writes back the captured user level and mode so the boost does not outlast the screen.
        // This is skipped when the toggle is off or when either value was never read.
        if (mSwitchBrightness.isChecked() && savedBrightnessLevel != null && savedBrightnessMode != null) {
            setBrightnessLevel(this, (int) savedBrightnessLevel);
            setBrightnessMode(this, (int) savedBrightnessMode);
        }
    }

    /**
     * Step 0. check Write permission
     */
    public static boolean hasWritePermission(EInvoiceBarcodeActivity act, Context c) {
        return act.canWriteSettings(c);
    }

    /**
     * Step 0. ask for Write permission
     */
    public static void requestWritePermission(EInvoiceBarcodeActivity act, Context c) {
        act.showWritePermissionDialog(c);
    }

    /**
     * Returns the result of setBrightnessMode, which is false when the context is null or
     * WRITE_SETTINGS is not granted.
     */
    public static boolean applyBrightnessMode(EInvoiceBarcodeActivity act, Context context, int mode) {
        return act.setBrightnessMode(context, mode);
    }

    /**
     * Returns the result of setBrightnessLevel; the toggle listener persists the level only when
     * this is true.
     */
    public static boolean applyBrightnessLevel(EInvoiceBarcodeActivity act, Context context, int level) {
        return act.setBrightnessLevel(context, level);
    }

    /**
     * Used by the unbind flow so the home-screen barcode widgets redraw with the overwritten code.
     */
    public static void notifyWidgetUpdate(EInvoiceBarcodeActivity act) {
        act.sendWidgetUpdate();
    }

    @OnClick
    public void onViewClicked(View view) {
        // Hides the keyboard before any navigation; the single Intent is used only by the three
        // cases that start another screen.
        PrefUtils.hideKeyboard(this);
        Intent intent = new Intent();
        // Receives clicks from the seven views that the binding class wires; any other id falls to
        // default and does nothing.
        switch (view.getId()) {
            case R.id.btn_faq:
                intent.setClass(this, EInvoiceDescActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.text_teach_widget:
                intent.setClass(this, TeachWidgetActivity.class);
                startActivity(intent);
                break;
            case R.id.text_teach_assign:
                intent.setClass(this, TeachAssignActivity.class);
                startActivity(intent);
                break;
            case R.id.text_unbind:
                showUnbindDialog();
                break;
            case R.id.btn_choice_date:
                showDatePicker();
                break;
            case R.id.btn_sync:
                syncInvoices();
                break;
            default:
                break;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // view actions
    // ---------------------------------------------------------------------------------------------
    @TargetApi(23)
    public final boolean canWriteSettings(Context context) {
        // A null context counts as no permission, which also makes both brightness setters return
        // false.
        if (context == null) {
            return false;
        }
        // Settings.System.canWrite exists only from API 23; on older releases this method reports
        // the permission as granted.
        if (Build.VERSION.SDK_INT >= 23) {
            if (Settings.System.canWrite(context)) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the one-time hint about the mobile barcode.
     */
    public final void showFirstBarcodeHint() {
        // Preference value 0 means the hint was never acknowledged. Only the positive button
        // writes 1, so choosing 'next time' shows the hint again on the next onCreate.
        if (PrefUtils.getInt(this, "Pref_FirstMobileBarcodeHint", 0) == 0) {
            if (DialogHelper.isValidActivity(this)) {
                // The dialog is not cancelable, so the user must pick one of the two buttons.
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.title_first_mobile_barcode_hint)
                        .setMessage(R.string.msg_first_mobile_barcode_hint)
                        .setPositiveButton(R.string.comm_understand, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                PrefUtils.putInt(EInvoiceBarcodeActivity.this, "Pref_FirstMobileBarcodeHint", 1);
                                arg0.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.dlg_nexttime, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                            }
                        })
                        .setCancelable(false);

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    /**
     * Changing the system screen brightness needs the write-settings permission,
     * so this dialog guides the user to grant it.
     */
    public final void showWritePermissionDialog(final Context context) {
        DialogHelper.showConfirmDialog(
                context,
                context.getString(R.string.alert_title),
                context.getString(R.string.open_brightness_permission),
                (isConfirm) -> {
                    if (isConfirm) {
                        // go to App Setting
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                                .setData(Uri.parse("package:" + context.getPackageName()))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context. The
                        // toggle stays unchecked on return, so the user turns it on again after
                        // granting.
                        context.startActivity(intent);
                    } else {
                        // user refuse to grant write permission
                        barcodeSwitchOn = false;
                        mSwitchBrightness.setChecked(barcodeSwitchOn);
                    }
                }
        );
    }

    public final void loadBarcodeState() {
        // The default of 255 is the top of the system brightness range and is used until the
        // toggle listener stores a level.
        barcodeLightLevel = PrefUtils.getInt(this, "keyBarcodeLight", 255);
        barcodeSwitchOn = PrefUtils.getBoolean(this, "keyBarcodeSwitch", false);

        try {
            String ts = EInvoiceHelper.getMobileCode(this);
            // Encodes CODE_39 at 1000×160 pixels. A WriterException or IllegalArgumentException
            // from the encoder is only printed, which leaves the image view without a bitmap while
            // the text below still shows the code.
            Bitmap bitmap = BitmapUtils.createQrBitmap(ts, BarcodeFormat.CODE_39, 1000, 160);
            mImgBarcode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        mTextBarcode.setText(EInvoiceHelper.getMobileCode(this));

        // setupViews already attached the auto-sync listener, so this setChecked fires it and
        // writes the value just read back through setAutoSyncBarcode.
        mSwitchAutosync.setChecked(EInvoiceHelper.isAutoSyncBarcode(this));

        try {
            // These must be read before the writes below; otherwise the saved values would be the
            // barcode's own and onPause could not restore the user's settings. If the mode setting
            // is missing, the level read is skipped too and the previous static values stay.
            savedBrightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            savedBrightnessLevel = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        String lastSync = PrefUtils.getString(this, "keyLastSyncTime", null);
        // Hides the label when no sync has been recorded. onSyncResult writes this preference, but
        // the label is refreshed only here.
        if (PrefUtils.isEmpty(lastSync)) {
            mTextSyncTime.setVisibility(View.GONE);
        } else {
            mTextSyncTime.setText(getString(R.string.einvoice_last_sync_time) + " : " + lastSync);
        }

        mSwitchBrightness.setChecked(barcodeSwitchOn);
        if (barcodeSwitchOn) {
            // set brightness mode to Manual
            setBrightnessMode(this, 0);
        }
        // Manual mode is requested before the permission check; setBrightnessMode checks
        // permission itself and returns false without it.
        boolean hasPermission = true;
        if (barcodeSwitchOn) {
            hasPermission = canWriteSettings(this);
        }

        // The static flag stays true only when the toggle was on and the level could be written;
        // otherwise it is cleared, while the stored preference and the switch view keep their
        // values.
        if (barcodeSwitchOn && hasPermission) {
            setBrightnessLevel(this, barcodeLightLevel);
        } else {
            barcodeSwitchOn = false; // safe first
        }
    }

    public final void setupViews() {
        mTextTeachWidget.setPaintFlags(mTextTeachWidget.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mTextTeachAssign.setPaintFlags(mTextTeachAssign.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mTextUnbind.setPaintFlags(mTextUnbind.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // State lists are matched in order, so the checked set comes first and the empty set last
        // as the fallback. Thumbs are opaque, and tracks use alpha 0x4D, about 30%.
        int[] colors = new int[]{0xFFFF6633, 0xFFF1F1F1};
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}};

        DrawableCompat.setTintList(mSwitchBrightness.getThumbDrawable(), new ColorStateList(states, colors));
        DrawableCompat.setTintList(mSwitchAutosync.getThumbDrawable(), new ColorStateList(states, colors));

        colors = new int[]{0x4DFF6633, 0x4D2F2F2F};
        states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}};
        DrawableCompat.setTintList(mSwitchBrightness.getTrackDrawable(), new ColorStateList(states, colors));
        DrawableCompat.setTintList(mSwitchAutosync.getTrackDrawable(), new ColorStateList(states, colors));

        // This is an OnClickListener, so isChecked already holds the new state when it runs, and
        // programmatic setChecked calls never reach it.
        mSwitchBrightness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity act = EInvoiceBarcodeActivity.this;
                boolean hasPermission = true;
                if (mSwitchBrightness.isChecked()) {
                    hasPermission = hasWritePermission(EInvoiceBarcodeActivity.this, act);
                }
                // Turning the toggle on without permission reverts the switch and opens the
                // permission dialog; nothing is persisted in that case.
                if (mSwitchBrightness.isChecked() && !hasPermission) {
                    mSwitchBrightness.setChecked(false);
                    requestWritePermission(EInvoiceBarcodeActivity.this, act);
                } else {
                    barcodeSwitchOn = mSwitchBrightness.isChecked();
                    PrefUtils.putBoolean(act, "keyBarcodeSwitch", barcodeSwitchOn);
                    if (barcodeSwitchOn) {
                        // Set brightness manual mode
                        applyBrightnessMode(EInvoiceBarcodeActivity.this, act, 0);
                        // Set brightness level
                        if (applyBrightnessLevel(EInvoiceBarcodeActivity.this, act, barcodeLightLevel)) {
                            // The level is persisted only when it was written; with the default,
                            // 255 is stored.
                            PrefUtils.putInt(act, "keyBarcodeLight", (int) barcodeLightLevel);
                        }
                    } else if (savedBrightnessLevel != null && savedBrightnessMode != null) {
                        // Turning the toggle off writes back the values captured in
                        // loadBarcodeState, level first and then mode.
                        applyBrightnessLevel(EInvoiceBarcodeActivity.this, act, (int) savedBrightnessLevel);
                        // Restore the saved brightness mode
                        applyBrightnessMode(EInvoiceBarcodeActivity.this, act, (int) savedBrightnessMode);
                    }
                }
            }
        });

        mSwitchAutosync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean switchOn) {
                // This also runs on programmatic setChecked, as in loadBarcodeState.
                EInvoiceHelper.setAutoSyncBarcode(EInvoiceBarcodeActivity.this, switchOn);
            }
        });
    }

    /**
     * Asks the barcode widget to refresh.
     */
    public final void sendWidgetUpdate() {
        // Collects the ids of every placed WidgetBarcode instance and sends them in an explicit
        // update broadcast to that provider, so all of them refresh.
        int[] ids = AppWidgetManager.getInstance(this).getAppWidgetIds(new android.content.ComponentName(this, WidgetBarcode.class));

        Intent intent = new Intent(this, WidgetBarcode.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }

    public final boolean setBrightnessLevel(Context context, int level) {
        if (context == null) {
            return false;
        }
        if (canWriteSettings(context)) {
            // From API 17 the system-wide level is written. Older releases change only this
            // window's brightness, and only when the context is an Activity.
            if (Build.VERSION.SDK_INT >= 17) {
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, level);
            } else {
                try {
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        // Converts 0–255 to a percent and clamps values below 10%. Level 20 gives
                        // 7.84% and becomes 0.1, level 128 gives 50.2% and becomes 0.502, and
                        // level 255 gives 1.0.
                        float screenBrightness = level / 255.0f * 100.0f;
                        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
                        if (screenBrightness < 10.0f) {
                            layoutParams.screenBrightness = 0.1f;
                        } else {
                            layoutParams.screenBrightness = screenBrightness / 100.0f;
                        }
                        activity.getWindow().setAttributes(layoutParams);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returns true whenever permission was present, even if the older-release path threw
            // or the context was not an Activity.
            return true;
        }
        return false;
    }

    public final boolean setBrightnessMode(Context context, int mode) {
        if (context == null) {
            return false;
        }
        if (canWriteSettings(context)) {
            // Callers pass 0 for manual mode or a mode read back from the system; this returns
            // true after the write without checking its outcome.
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
            return true;
        }
        return false;
    }

    public final void showDatePicker() {
        if (DialogHelper.isValidActivity(this)) {
            final String[] list;
            // A remote-config flag picks the longer list of ranges; selectedDateIndex is the
            // preselected position in whichever list is shown.
            if (RemoteConfigHelper.isAllInvoiceSyncPeriodOptionEnabled()) {
                list = getResources().getStringArray(R.array.listSyncBarcodeDate_full);
            } else {
                list = getResources().getStringArray(R.array.listSyncBarcodeDate);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this, DialogHelper.getThemeStyle());
            builder.setSingleChoiceItems(list, selectedDateIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Selecting closes the dialog at once; the index drives syncInvoices and the
                    // button label shows the chosen text.
                    dialog.cancel();
                    selectedDateIndex = which;
                    mBtnChoiceDate.setText(list[which]);
                }
            });
            builder.setTitle(getResources().getString(R.string.dlg_title_einvoice_choice_date));
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    public final void syncInvoices() {
        EInvoiceHelper.EInvoiceDateRangeMode range = EInvoiceHelper.EInvoiceDateRangeMode.Normal;
        // Index 0, and any index above 4 from the longer list, keep Normal; for example, index 3
        // selects ThreeMonth.
        switch (selectedDateIndex) {
            case 1:
                range = EInvoiceHelper.EInvoiceDateRangeMode.OneMonth;
                break;
            case 2:
                range = EInvoiceHelper.EInvoiceDateRangeMode.TwoMonth;
                break;
            case 3:
                range = EInvoiceHelper.EInvoiceDateRangeMode.ThreeMonth;
                break;
            case 4:
                range = EInvoiceHelper.EInvoiceDateRangeMode.SixMonth;
                break;
        }
        new EInvoiceHelper(this).startSync(this, range, false, (success, result) -> {
            onSyncResult(success, result);
        });
    }

    private void onSyncResult(boolean isSuccess, String message) {
        // Clears the helper's syncing state first, whether the sync succeeded or failed.
        EInvoiceHelper.resetSyncing();

        if (isSuccess) {
            LogUtils.log("同步手機條碼成功");
            ActivityHelper.reportAchievement(this, "CRCM");
            Analytics.logEvent(this, "手機條碼-同步成功");
            // Stores the local time as yyyy/MM/dd HH:mm:ss for the label that loadBarcodeState
            // shows.
            PrefUtils.putString(this, "keyLastSyncTime", DateUtils.formatDate(new java.util.Date(System.currentTimeMillis()), "yyyy/MM/dd HH:mm:ss"));
        } else {
            Analytics.logEvent(this, "手機條碼-同步失敗");
        }
    }

    public final void showUnbindDialog() {
        DialogHelper.showConfirmDialog(this, getString(R.string.alert_title), "確定要解除綁定手機條碼？",
                isConfirm -> {
                    // Only a confirmed choice overwrites the stored mobile and verify codes,
                    // refreshes the widgets and closes the screen; cancelling leaves everything as
                    // it is.
                    if (isConfirm) {
                        Analytics.logEvent(this, "手機條碼-重新綁定");
                        EInvoiceHelper.setMobileCode(this, "");
                        EInvoiceHelper.setVerifyCode(this, "");
                        notifyWidgetUpdate(EInvoiceBarcodeActivity.this);
                        finish();
                    }
                }
        );
    }
}
