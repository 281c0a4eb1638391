/*
 * Guards the app behind a pattern-lock dialog that also offers fingerprint unlock and a fallback
 * code entry, and shows a one-time privacy notice. All lock state is static and shared: isLocked
 * marks a dialog as up, lockDialog holds that dialog, and fingerHelper holds the running
 * fingerprint check. showLockDialog builds and shows the dialog. Each unlock path clears isLocked,
 * closes the dialog, reports true to the caller's listener and cancels any fingerprint check.
 * prepare resets the lock state at app start, and the notice methods read and store an acceptance
 * flag in preferences.
 */
package app.feature;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.lib.valneria.R;

import jp.wasabeef.blurry.Blurry;
import valneria.helper.fingerprint.FingerHelper;
import valneria.utils.DialogHelper;
import valneria.utils.PrefUtils;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;

import java.util.List;

import app.update.UpdateChecker;

/**
 * App 鎖定管理器
 */
public class AppLockHelper {

    //region Private Members

    public static boolean isLocked = false;
    /**
     * Holds the most recent lock dialog and is replaced on each new showLockDialog. The
     * fingerprint success callback reads it through getLockDialog without a null check, so it must
     * stay set while a dialog is showing.
     */
    public static Dialog lockDialog = null;
    /**
     * Set only when fingerprint unlock is enabled and reports no error, and null otherwise. Every
     * unlock path tests it for null before cancelling authentication.
     */
    public static FingerHelper fingerHelper = null;


    /**
     * Every unlock path in this class reports true. A failed attempt never reports false; the user
     * simply stays in the dialog.
     */
    public interface OnUnlockListener {
        void onUnlockResult(boolean isUnlocked);
    }

    //endregion


    //region Public Members


    public static Dialog getLockDialog() {
        return lockDialog;
    }

    public static FingerHelper getFingerHelper() {
        return fingerHelper;
    }

    /**
     * Returns its argument so a call can sit inside an expression. It only sets the flag and
     * leaves the dialog alone.
     */
    public static boolean setLocked(boolean b) {
        isLocked = b;
        return b;
    }

    public static void clearLocked() {
        isLocked = false;
    }


    /**
     * Removes the blur overlay that applyBlurBackground laid over the Activity's content root. A
     * null or non-Activity context does nothing, and any failure is only logged.
     */
    public static void removeLockView(Context context) {
        try {
            if (context != null && context instanceof Activity) {
                Activity act = (Activity) context;
                ViewGroup root = (ViewGroup) act.findViewById(android.R.id.content);
                Blurry.delete(root);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Acts only when a lock is marked shown and a dialog exists. Clearing the flag is what lets
     * the next showLockDialog build a new dialog.
     */
    public static void dismissLockDialog() {

        if (isLocked && lockDialog != null) {

            isLocked = false;
            lockDialog.dismiss();
            lockDialog.cancel();
        }
    }

    /**
     * The saved pattern string that the dialog compares against, or an empty string when nothing
     * is saved.
     */
    public static String getLockNumber(Context context) {
        return PrefUtils.getString(context, "key_user_lock_number", "");
    }

    /**
     * Lays a blurred copy of the Activity's content root over it (radius 15, sampling 2), so the
     * app behind the dialog can't be read.
     */
    public static void applyBlurBackground(Activity act) {
        Blurry.with(act).radius(15).sampling(2).onto((ViewGroup) act.findViewById(android.R.id.content));
    }


    /**
     * Stores the pattern string; the forget flow passes an empty string to clear it.
     */
    public static void saveLockNumber(Context context, String number) {
        PrefUtils.putString(context, "key_user_lock_number", number);
    }

    /**
     * Shows the lock unless one is already marked shown. The listener must be non-null because
     * every unlock path calls it directly. The steps run in order: mark locked, build a
     * non-cancelable centered dialog, blur or dim the background, wire the pattern view and forget
     * button, start the fingerprint check when it is enabled, then show.
     */
    public static void showLockDialog(final Context context, final OnUnlockListener listener) {

        // isLocked also guards against stacking two lock dialogs. It is set before building, so a
        // call made while the dialog is still being set up is blocked too.
        if (context != null && !isLocked) {

            isLocked = true;

            try {

                lockDialog = new Dialog(context);
                lockDialog.setContentView(R.layout.dialog_finger_lock);
                lockDialog.getWindow().getAttributes().windowAnimations = R.style.AnimationDialogFloatUp;
                // Back presses and outside taps can't close the dialog; only an unlock path can.
                lockDialog.setCancelable(false);
                lockDialog.setCanceledOnTouchOutside(false);
                lockDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                lockDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                lockDialog.getWindow().getAttributes().dimAmount = 0.6f;

                // With a non-Activity context the cast throws. The dialog then falls back to a
                // full dim of 1.0 instead of 0.6, so the app stays hidden without the blur.
                try {
                    applyBlurBackground((Activity) context);
                } catch (Exception ex) {
                    lockDialog.getWindow().getAttributes().dimAmount = 1.0f;
                }


                final PatternLockView patterView = (PatternLockView) lockDialog.findViewById(R.id.pattern_lock_view);
                // Read once when the dialog is built, so a pattern saved while this dialog is open
                // is not seen by it.
                final String lockNumber = getLockNumber(context);
                final TextView titleView = (TextView) lockDialog.findViewById(R.id.tv_title);
                final Button forgetButton = (Button) lockDialog.findViewById(R.id.btn_forget);


                // Haptic feedback follows the app-wide preference. It is only switched off here,
                // never forced on.
                if (!PrefUtils.isHapticEnabled(context)) {
                    patterView.setEnableHapticFeedback(false);
                }


                patterView.addPatternLockListener(new PatternLockViewListener() {
                    @Override
                    public void onStarted() {
                        // Each new drawing replaces any retry message with the release hint.
                        titleView.setText(context.getString(R.string.lock_release_after_complete));
                    }

                    @Override
                    public void onCleared() {

                    }

                    @Override
                    public void onComplete(List<PatternLockView.Dot> pattern) {

                        // The library helper turns the drawn dots into a string, so a plain equals
                        // against the saved value decides the match.
                        String passedNumber = PatternLockUtils.patternToString(patterView, pattern);

                        if (!lockNumber.equals(passedNumber)) {
                            titleView.setText(context.getString(R.string.lock_try_again));
                            // 圖形錯誤模式
                            patterView.setViewMode(2);

                        } else {
                            // The dialog is closed first, so isLocked is already false when the
                            // caller's unlock code runs. The pending fingerprint scan is then
                            // stopped so it can't fire a second unlock.
                            dismissLockDialog();
                            listener.onUnlockResult(true);

                            if (getFingerHelper() != null) {
                                getFingerHelper().cancelAuthentication();
                            }
                        }
                    }


                    @Override
                    public void onProgress(List<PatternLockView.Dot> pattern) {

                    }
                });


                forgetButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The code entry is offered only while the lock dialog is on screen.
                        if (getLockDialog() != null && getLockDialog().isShowing()) {
                            DialogHelper.showInputDialogWithMessage(context, context.getString(R.string.lock_enter_unlock_pw), context.getString(R.string.lock_get_unlock_pw),
                                    "", new DialogHelper.InputCallback() {
                                        @Override
                                        public void onResult(boolean isConfirm, String input) {

                                            if (isConfirm) {
                                                // Only input equal to this fixed code string unlocks
                                                // here. It also clears the saved pattern before
                                                // unlocking.
                                                if (input.equals("UNLOCK_CODE_PLACEHOLDER")) {
                                                    saveLockNumber(context, "");
                                                    dismissLockDialog();
                                                    listener.onUnlockResult(true);

                                                    if (getFingerHelper() != null) {
                                                        getFingerHelper().cancelAuthentication();
                                                    }

                                                } else {
                                                    // A wrong code leaves the lock dialog open, and a
                                                    // cancelled input dialog does nothing.
                                                    PrefUtils.showToast(context, context.getString(R.string.lock_wrong_password_unlock));
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                });


                //fingerprinter
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    // Fingerprint unlock runs only on API 23 and up, and only when the user has
                    // turned it on in preferences.
                    if (PrefUtils.getBoolean(context, "key_open_finger_printer", false)) {

                        try {
                            fingerHelper = new FingerHelper(context);

                            // Authentication starts only when the helper reports no error.
                            // Otherwise the field is cleared so the unlock paths skip cancelling
                            // it.
                            if (fingerHelper.getErrorState() == FingerHelper.FingerErrorState.None) {

                                fingerHelper.authenticate(new FingerHelper.FingerAuthListener() {
                                    @Override
                                    public void onSuccess() {

                                        // Clears the flag directly instead of calling
                                        // dismissLockDialog. It reports the unlock before it
                                        // closes the dialog and stops the scan.
                                        setLocked(false);
                                        listener.onUnlockResult(true);

                                        getLockDialog().dismiss();
                                        getLockDialog().cancel();
                                        getFingerHelper().cancelAuthentication();
                                    }

                                    @Override
                                    public void onError(String msg) {
                                        PrefUtils.showToast(context, msg);
                                    }
                                });

                                // The fingerprint icon becomes visible only after authentication
                                // has started.
                                View fingerView = lockDialog.findViewById(R.id.img_finger);
                                fingerView.setVisibility(View.VISIBLE);

                            } else {
                                fingerHelper = null;
                            }
                        } catch (Exception ex) {
                            fingerHelper = null;
                            ex.getMessage();
                            ex.printStackTrace();
                        }
                    }
                }

                // With a non-Activity context, or an Activity that is finishing, the dialog is
                // built but not shown.
                if (context instanceof Activity) {
                    if (!((Activity) context).isFinishing()) {
                        lockDialog.show();
                    }
                }

                // If the dialog did not show, the flag is reset so the lock can be requested again
                // later; otherwise isLocked would block every later call.
                if (!lockDialog.isShowing()) {
                    isLocked = false;
                }


            } catch (Exception ex) {
                // When setup fails, the blur that may already be on screen is removed.
                ex.printStackTrace();
                removeLockView(context);
            }
        }
    }

    //endregion

    //region Privacy notice

    public interface NoticeCallback {
        /**
         * agreed is true for the agree button and false for the other. The dialog can't be closed
         * any other way.
         */
        void onResult(boolean agreed);
    }

    /**
     * Arms the lock for this start of the app: a lock left marked as shown (isLocked) would keep
     * showLockDialog from asking again.
     */
    public static void prepare() {
        isLocked = false;
        lockDialog = null;
    }

    /**
     * The privacy notice of the extended (ex) edition, until the user has accepted it; "" when there
     * is nothing to show.
     */
    public static String getNotice(Context context) {
        if (!UpdateChecker.isExPackage(context) || PrefUtils.getBoolean(context, "key_privacy_notice_accepted", false)) {
            return "";
        }
        return context.getString(R.string.privacy_notice);
    }

    /**
     * Stores acceptance. After this, getNotice returns an empty string, so the notice is not
     * offered again.
     */
    public static void accept(Activity activity) {
        PrefUtils.putBoolean(activity, "key_privacy_notice_accepted", true);
    }

    /**
     * Shows the notice as a non-cancelable alert and reports which button was pressed. It does not
     * store acceptance itself, so the caller calls accept when the user agrees. A null or
     * finishing Activity shows nothing and never calls the callback. The message is empty once the
     * notice is accepted or outside the extended edition, so check getNotice first.
     */
    public static void showDialog(final Activity activity, final NoticeCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new android.app.AlertDialog.Builder(activity)
                .setTitle(R.string.privacy_notice_title)
                .setMessage(getNotice(activity))
                .setCancelable(false)
                .setPositiveButton(R.string.privacy_notice_agree, (dialog, which) -> callback.onResult(true))
                .setNegativeButton(R.string.dlg_nok, (dialog, which) -> callback.onResult(false))
                .show();
    }

    //endregion

}
