/*
 * Builds and shows Android dialogs: two-button confirmations, alerts, text input, a
 * network-failure prompt, a loading dialog with a progress text, and dialogs from custom layouts.
 * Most static methods first check that the context is a live Activity, then build the dialog
 * inside runOnUiThread, and report the user's choice through the callback interfaces. The loading
 * dialog stores its text view in the static messageView, which updateProgressText rewrites later.
 * Its AlertDialog goes in the instance field that dismiss() cancels, so both calls have to be made
 * on the same instance. The custom-layout dialogs share setupWindow, adjustWidth and showIfAlive,
 * and their click lambdas go through small static helpers that call the callback and dismiss.
 */
package valneria.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.theme.ThemeManager;

import com.lib.valneria.App;
import com.lib.valneria.R;

/**
 * 通用對話框工具類
 * 提供各種彈窗功能，包括確認對話框、提示對話框、輸入對話框等
 */
public class DialogHelper {
    
    /**
     * Shared by all instances: showLoadingDialog sets it to the latest loading text view, and
     * updateProgressText writes into it.
     */
    public static TextView messageView;
    /**
     * Each showLoadingDialog call overwrites this with the dialog it shows, and dismiss() cancels
     * whatever it holds.
     */
    public AlertDialog dialog;

    // 回調接口定義
    public interface ConfirmCallback {
        void onResult(boolean confirmed);
    }
    
    public interface InputCallback {
        /**
         * inputText is the typed text on OK and null on Cancel.
         */
        void onResult(boolean confirmed, String inputText);
    }
    
    public interface CompleteCallback {
        void onComplete();
    }

    public interface ResultCallback {
        void onResult(boolean result);
    }

    // Getter 和 Setter 方法
    public static TextView getMessageView() {
        return messageView;
    }
    
    public static TextView setMessageView(TextView view) {
        return messageView = view;
    }
    
    /**
     * Static accessors for the instance field, used by showLoadingDialog's runnable through
     * DialogHelper.this.
     */
    public static AlertDialog getDialog(DialogHelper helper) {
        return helper.dialog;
    }
    
    public static AlertDialog setDialog(DialogHelper helper, AlertDialog dialog) {
        return helper.dialog = dialog;
    }

    // 單例模式
    public static volatile DialogHelper instance;
    
    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static DialogHelper getInstance() {
        if (instance == null) {
            instance = new DialogHelper();
        }
        return instance;
    }

    /**
     * 檢查Activity是否有效且未結束
     */
    public static boolean isValidActivity(Context context) {
        // Any context that is not an Activity, such as an Application, returns false, and every
        // static method that checks it then shows nothing.
        return context != null && context instanceof Activity && !((Activity) context).isFinishing();
    }
    
    /**
     * 獲取主題樣式
     */
    public static int getThemeStyle() {
        // The number from ThemeManager.getMenuCount() is passed straight to AlertDialog.Builder as
        // its theme argument.
        return ThemeManager.getMenuCount();
    }
    
    /**
     * 檢查是否為深色主題
     */
    public static boolean isDarkTheme() {
        // A theme value of 4 counts as dark, and the input dialogs then turn their text white.
        return ThemeManager.getMenuCount() == 4;
    }

    /**
     * 顯示確認對話框
     */
    public static void showConfirmDialog(Context context, String title, String message, ConfirmCallback callback) {
        // Callers may be on any thread, because the dialog is built inside runOnUiThread, so the
        // callback runs on the UI thread.
        if (isValidActivity(context)) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    android.app.AlertDialog alertDialog = 
                            new android.app.AlertDialog.Builder(context, getThemeStyle())
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Each button reports its result before dismissing.
                                    // setCancelable(false) leaves the two buttons as the only way
                                    // to close the dialog.
                                    callback.onResult(true);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.dlg_nok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.onResult(false);
                                    dialog.dismiss();
                                }
                            })
                            .setCancelable(false)
                            .create();
                    alertDialog.show();
                }
            });
        }
    }

    /**
     * 顯示確認對話框（自定義按鈕文字）
     */
    public static void showConfirmDialogWithButtons(Context context, String title, String message, 
                                                   String positiveButtonText, String negativeButtonText, 
                                                   ConfirmCallback callback) {
        // Same flow as showConfirmDialog, with caller-supplied button labels instead of the dlg_ok
        // and dlg_nok strings.
        if (isValidActivity(context)) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    android.app.AlertDialog alertDialog = 
                            new android.app.AlertDialog.Builder(context, getThemeStyle())
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.onResult(true);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.onResult(false);
                                    dialog.dismiss();
                                }
                            })
                            .setCancelable(false)
                            .create();
                    alertDialog.show();
                }
            });
        }
    }

    /**
     * 顯示警告對話框
     */
    public static void showAlertDialog(Context context, String title, String message) {
        // There is no callback. The dialog keeps the builder's default cancelable state, so Back
        // also closes it.
        if (isValidActivity(context)) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new android.app.AlertDialog.Builder(context, getThemeStyle())
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                }
            });
        }
    }

    /**
     * 顯示確認對話框，確認後再顯示第二個確認對話框
     */
    public static void showConfirmDialogAsync(Context context, String title, String confirmTitle, 
                                             String message, String confirmMessage, ConfirmCallback callback) {
        // The arguments are reordered to match ConfirmDialogRunnable's constructor. The callback
        // gets true only after OK on both dialogs, and false from Cancel on either one.
        if (isValidActivity(context)) {
            ((Activity) context).runOnUiThread(new ConfirmDialogRunnable(context, title, message, confirmTitle, confirmMessage, callback));
        }
    }

    /**
     * 顯示輸入對話框
     */
    public static void showInputDialog(Context context, String title, String message, InputCallback callback) {
        if (isValidActivity(context)) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Here the message parameter fills the EditText's starting text; it is not
                    // shown as a dialog message.
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, getThemeStyle());
                    builder.setTitle(title);

                    // 設置輸入框
                    final EditText input = new EditText(context);
                    input.setText(message);
                    if (isDarkTheme()) {
                        input.setTextColor(Color.WHITE);
                    }
                    builder.setView(input);

                    // 設置按鈕
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The text is read when OK is clicked, so it reflects the user's
                            // edits.
                            callback.onResult(true, input.getText().toString());
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelable is left at its default, so Back or an outside tap closes
                            // the dialog without reaching either callback branch.
                            callback.onResult(false, null);
                        }
                    });

                    // 顯示對話框
                    builder.show();
                }
            });
        }
    }

    /**
     * 顯示輸入對話框（帶訊息）
     */
    public static void showInputDialogWithMessage(Context context, String title, String message, 
                                                 String defaultText, InputCallback callback) {
        if (isValidActivity(context)) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, getThemeStyle());
                    builder.setTitle(title);

                    // 設置自定義布局
                    View view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_msg_edit, null);
                    final TextView messageText = (TextView) view.findViewById(R.id.tv_msg);
                    messageText.setText(message);
                    
                    final EditText input = (EditText) view.findViewById(R.id.edit_text);
                    input.setText(defaultText);
                    
                    if (isDarkTheme()) {
                        messageText.setTextColor(Color.WHITE);
                        input.setTextColor(Color.WHITE);
                    }
                    
                    builder.setView(view);

                    // 設置按鈕
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.onResult(true, input.getText().toString());
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.onResult(false, null);
                        }
                    });

                    // 顯示對話框
                    builder.show();
                }
            });
        }
    }

    /**
     * 顯示網絡錯誤對話框
     */
    public static void showNetworkDialog(Context context, boolean isRetry, ResultCallback callback) {
        // Unlike the other static dialogs, this one uses the androidx builder without the theme
        // value. isRetry chooses between two pairs of button strings.
        if (isValidActivity(context)) {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                    builder.setTitle(R.string.dlg_title_remind);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.dlg_msg_network_fail);
                    builder.setPositiveButton(
                            (isRetry) ? context.getString(R.string.dlg_btn_network_confirm1) : context.getString(R.string.dlg_btn_network_confirm2),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog is cancelled before the callback runs, so the
                                    // callback may safely open another dialog.
                                    dialog.cancel();
                                    callback.onResult(true);
                                }
                            });
                    builder.setNegativeButton(
                            (isRetry) ? context.getString(R.string.dlg_btn_network_cancel1) : context.getString(R.string.dlg_btn_network_cancel2),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    callback.onResult(false);
                                }
                            });
                    Dialog dia = builder.create();
                    dia.show();
                }
            });
        }
    }

    /**
     * 顯示提示對話框
     */
    public static void showPromptDialog(Activity activity, String title, String message, 
                                      String positiveBtnText, String negativeBtnText, ResultCallback callback) {
        // 設置默認值
        if (positiveBtnText == null) positiveBtnText = "立即前往";
        // A null label falls back to a fixed default, as the positive label does above; an empty
        // string is kept as given.
        if (negativeBtnText == null) negativeBtnText = "拒絕";

        // 建立對話框構建器
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        // This method does not use runOnUiThread, so it has to be called on the UI thread.
        builder.setTitle(title);
        builder.setMessage(message);        

        // 設置確認按鈕
        builder.setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The callback is optional here; with null, the buttons only close the dialog.
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        });

        // 設置取消按鈕
        builder.setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onResult(false);
                }
                dialog.cancel();
            }
        });

        // 構建並顯示對話框
        Dialog dialog = builder.create();
        // The dialog is built in every case, but it is shown only while the activity is not
        // finishing.
        if (activity instanceof Activity && !activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 更新進度文字
     */
    public static void updateProgressText(Context context, int percentage) {
        // Works only after showLoadingDialog has set messageView; before that the null check skips
        // the update.
        if (isValidActivity(context)) {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    if (getMessageView() != null) {
                        // msg_wait_dealing is a format string that receives the integer
                        // percentage, so 40 is written into its placeholder.
                        getMessageView().setText(
                                String.format(context.getString(R.string.msg_wait_dealing), percentage));
                    }
                }
            });
        }
    }

    /**
     * 顯示確認對話框（使用預設文字）
     */
    public void showConfirmWithDefaults(Activity activity, String title, String content, ResultCallback callback) {
        // Fills the two buttons with the dlg_default_ok and dlg_default_cancel strings and hands
        // everything to showCustomDialog.
        showCustomDialog(
                activity,
                title,
                content,
                activity.getString(R.string.dlg_default_ok),
                activity.getString(R.string.dlg_default_cancel),
                callback
        );
    }

    /**
     * 顯示自定義對話框
     */
    public void showCustomDialog(Activity activity, String title, String content,
                               String positiveBtnText, String negativeBtnText, ResultCallback callback) {
        // 建立對話框和視圖
        final Dialog dialog = new Dialog(activity);
        // setupWindow comes first because requestWindowFeature has to run before setContentView
        // adds content.
        setupWindow(dialog);
        // dialog_normal must provide tv_title, tv_message, btn_ok, btn_cancel, and the root view
        // that adjustWidth expects.
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_normal, null);

        // 設置文字內容
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_message)).setText(content);
        ((Button) view.findViewById(R.id.btn_ok)).setText(positiveBtnText);
        ((Button) view.findViewById(R.id.btn_cancel)).setText(negativeBtnText);

        // 設置按鈕點擊事件
        view.findViewById(R.id.btn_ok).setOnClickListener(
                v -> confirmClick(callback, dialog, v)
        );

        // confirmClick and cancelClick call the callback without a null check, so callback must be
        // non-null here.
        view.findViewById(R.id.btn_cancel).setOnClickListener(
                v -> cancelClick(callback, dialog, v)
        );

        // 設置視圖並顯示
        adjustWidth(view);
        dialog.setContentView(view);
        // With cancel disabled, the dialog closes only through its buttons, so each dialog that is
        // shown ends in exactly one callback result.
        dialog.setCancelable(false);
        // If the activity is finishing, nothing is shown and the callback never fires.
        showIfAlive(activity, dialog);
    }

    /**
     * 顯示簡單訊息
     */
    public void showMessage(Activity activity, String message, CompleteCallback callback) {
        // The null buttonText keeps the button label from the dialog_message layout.
        showMessageDialog(
                activity,
                activity.getString(R.string.alert_title),
                message,
                null,
                callback
        );
    }

    /**
     * 顯示訊息對話框
     */
    public void showMessageDialog(Activity activity, String title, String content, 
                                String buttonText, CompleteCallback callback) {
        // 建立對話框和視圖
        final Dialog dialog = new Dialog(activity);
        setupWindow(dialog);
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_message, null);

        // 設置文字內容
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_message);
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        // The message is set before the optional button label and again after it, with the same
        // content.
        tvMsg.setText(content);
        
        // 設置按鈕文字（如果有指定）
        if (!TextUtils.isEmpty(buttonText)) {
            ((Button) view.findViewById(R.id.btn_ok)).setText(buttonText);
        }
        tvMsg.setText(content);

        // 設置按鈕點擊事件
        view.findViewById(R.id.btn_ok).setOnClickListener(
                v -> completeClick(callback, dialog, v)
        );

        // 設置視圖並顯示
        adjustWidth(view);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        showIfAlive(activity, dialog);
    }

    /**
     * 顯示VIP成功對話框
     */
    public void showVipSuccessDialog(Activity activity, CompleteCallback callback) {
        // 建立對話框和視圖
        final Dialog dialog = new Dialog(activity);
        // Only a tap on img_cover closes this dialog through code. completeAndDismiss calls the
        // callback without a null check, so callback must be non-null.
        setupWindow(dialog);
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_vip_success, null);

        // 設置封面點擊事件
        view.findViewById(R.id.img_cover).setOnClickListener(
                v -> completeAndDismiss(dialog, callback, v)
        );

        // 設置視圖並顯示
        adjustWidth(view);
        dialog.setContentView(view);
        // This is shown directly, without the showIfAlive check, and cancelable is left at its
        // default.
        dialog.show();
    }

    /**
     * 顯示載入對話框
     */
    public void showLoadingDialog(Context context, String message) {
        // The message is a format string that receives 0 as its first argument; later progress
        // uses msg_wait_dealing instead of this text.
        if (isValidActivity(context)) {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    // 建立載入對話框
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                    View view = ((Activity) context).getLayoutInflater().inflate(R.layout.fragment_load_dialog, null);
                    // The text view is published through the static field so that
                    // updateProgressText can rewrite it from any caller.
                    setMessageView((TextView) view.findViewById(R.id.text_msg));
                    getMessageView().setText(String.format(message, 0));
                    // show() returns the dialog it creates, and that dialog is stored on this
                    // instance for dismiss().
                    setDialog(DialogHelper.this, builder.setView(view).show());
                    getDialog(DialogHelper.this).setCancelable(false);
                }
            });
        }
    }

    /**
     * 關閉對話框
     */
    public void dismiss() {
        // Only the dialog from this instance's last showLoadingDialog is closed; messageView keeps
        // pointing at its text view.
        if (dialog != null) {
            dialog.cancel();
        }
    }

    // 輔助方法

    /**
     * 設置對話框視窗
     */
    public final void setupWindow(Dialog dialog) {
        // The transparent window background lets the custom layout draw its own shape without the
        // default dialog frame.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 調整視圖寬度
     */
    public final void adjustWidth(View view) {
        // The layout needs a ConstraintLayout with the id root whose params are
        // LinearLayout.LayoutParams; a different parent type makes this cast throw
        // ClassCastException.
        ConstraintLayout root = (ConstraintLayout) view.findViewById(R.id.root);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) root.getLayoutParams();
        // The width comes from DisplayUtils.getDialogWidth, using the application instance instead
        // of the activity.
        layoutParams.width = DisplayUtils.getDialogWidth(App.getInstance());
        // The root's params, widened to the width from DisplayUtils, are set on the inflated
        // top-level view, not on root.
        view.setLayoutParams(layoutParams);
    }

    /**
     * 僅在確認為活躍狀態時顯示對話框
     */
    public final void showIfAlive(Activity activity, Dialog dialog) {
        // A null or finishing activity leaves the dialog unshown, so no click callback for it can
        // ever fire.
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 執行 Runnable 並關閉 Dialog
     */
    public static void runAndDismiss(Runnable task, Dialog dialog, View v) {
        // The task runs first; if it throws, the dialog stays open.
        task.run();
        dialog.dismiss();
    }

    /**
     * 關閉 Dialog
     */
    public static void dismissOnClick(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * 確認按鈕點擊事件
     */
    public static void confirmClick(ResultCallback callback, Dialog dialog, View v) {
        // The result is delivered before the dialog closes, and callback must be non-null.
        callback.onResult(true);
        dialog.dismiss();
    }

    /**
     * 取消按鈕點擊事件
     */
    public static void cancelClick(ResultCallback callback, Dialog dialog, View v) {
        // Same order as confirmClick, reporting false instead.
        callback.onResult(false);
        dialog.dismiss();
    }

    /**
     * 完成按鈕點擊事件
     */
    public static void completeClick(CompleteCallback callback, Dialog dialog, View v) {
        // Unlike the other click helpers, this one tolerates a null callback, so showMessage and
        // showMessageDialog may pass null.
        if (callback != null) {
            callback.onComplete();
        }
        dialog.dismiss();
    }
    
    /**
     * 完成並關閉對話框
     */
    public static void completeAndDismiss(Dialog dialog, CompleteCallback callback, View v) {
        // This order is the reverse of completeClick: the dialog closes first, then the non-null
        // callback runs.
        dialog.dismiss();
        callback.onComplete();
    }

    /**
     * OK runs onOkRunnable and then closes the dialog, while img_close only closes it. Because
     * cancel is disabled, these two views are the only way out.
     */
    public void showBudgetAdDialog(Activity activity, Runnable onOkRunnable) {
        final Dialog dialog = new Dialog(activity);
        setupWindow(dialog);
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_budget_ad, null);
        // 設定按鈕監聽
        view.findViewById(R.id.btn_ok).setOnClickListener(v -> runAndDismiss(onOkRunnable, dialog, v));
        view.findViewById(R.id.img_close).setOnClickListener(v -> dismissOnClick(dialog, v));
        adjustWidth(view);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        showIfAlive(activity, dialog);
    }

}
