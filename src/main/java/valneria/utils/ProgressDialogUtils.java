/*
 * Keeps one progress dialog for the whole app in a static field, along with a lazily created
 * main-thread Handler. The show methods build that dialog from a context, set a freshly inflated
 * dialog_custom_progress view and its tip text, and show it only while the context is a live
 * Activity. showProgressWithText reuses the dialog only when it was built for the same context and
 * otherwise dismisses it first. The async variants post their work to the main Handler.
 * dismissProgress closes the dialog and always clears the field, so the next show builds a new
 * one.
 */
package valneria.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lib.valneria.R;

public class ProgressDialogUtils {
    /**
     * Created on first use by getHandler and bound to the main looper, so everything posted to it
     * runs on the UI thread.
     */
    public static Handler mainHandler;

    /**
     * Set by showProgressAsync and showProgressWithText, and set back to null by dismissProgress.
     */
    public static AlertDialog progressDialog;

    // 檢查Context是否為有效的Activity並且未被銷毀
    public static boolean isValidActivity(Context context) {
        return context != null && context instanceof Activity && !((Activity) context).isFinishing();
    }

    // 在主線程關閉進度對話框
    public static void postDismissProgress() {
        // Lets a background thread close the dialog, since dismissProgress then runs on the UI
        // thread.
        getHandler().post(() -> dismissProgress());
    }

    // 獲取主線程處理器
    public static Handler getHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    // 關閉進度對話框
    public static void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                try {
                    // The dialog's context wraps the context it was built from. When that base is
                    // a finishing Activity, dismiss is skipped.
                    Context baseContext = ((ContextWrapper) progressDialog.getContext()).getBaseContext();
                    if (baseContext instanceof Activity) {
                        if (!((Activity) baseContext).isFinishing()) {
                            progressDialog.dismiss();
                        }
                    } else {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The field is cleared whether or not the dialog was showing or dismissed, so a later
            // show always creates a new dialog.
            progressDialog = null;
        }
    }

    // 顯示進度對話框
    public static void showProgress(Context context) {
        // Expects progressDialog to exist already; showProgressAsync creates it before posting,
        // and the posted task checks it again.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom_progress, null);
        //給提示框設置提示內容  
        progressDialog.setView(view, 0, 0, 0, 0);
        //點外邊不消失  
        progressDialog.setCanceledOnTouchOutside(false);

        TextView tvLoadMsg = view.findViewById(R.id.tvTip);
        // Always shows the same fixed loading text, whatever called it.
        tvLoadMsg.setText("載入中...");
        if (isValidActivity(context)) progressDialog.show();
    }

    public static void showProgressWithText(Context context, String msg) {
        // A context that is not a live Activity leaves the current dialog untouched and shows
        // nothing.
        if (isValidActivity(context)) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom_progress, null);
            // The first caller's context builds the dialog. Later calls from the same context reuse
            // it and only swap in a new view and message.
            if (progressDialog != null && !(progressDialog.getContext() instanceof ContextWrapper
                    && ((ContextWrapper) progressDialog.getContext()).getBaseContext() == context)) {
                // A dialog built for another context is closed and cleared, so the code below
                // builds a new one for this context.
                dismissProgress();
            }
            if (progressDialog == null) {
                // Dialogs created here use the CustomProgressDialog style.
                progressDialog = new AlertDialog.Builder(context, R.style.CustomProgressDialog).create();
            }
            //給提示框設置提示內容
            progressDialog.setView(view, 0, 0, 0, 0);
            //點外邊不消失
            progressDialog.setCanceledOnTouchOutside(false);
            TextView tvLoadMsg = view.findViewById(R.id.tvTip);
            tvLoadMsg.setText(msg);
            if (isValidActivity(context)) progressDialog.show();
        }
    }

    /**
     * The dialog is created on the caller's thread with this context, and then shown from the main
     * thread.
     */
    public static void showProgressAsync(final Context context) {
        if (progressDialog == null) {
            progressDialog = new AlertDialog.Builder(context, R.style.CustomProgressDialog).create();
        }
        getHandler().post(() -> {
            // If dismissProgress cleared the field before this task ran, nothing is shown.
            if (progressDialog != null) showProgress(context);
        });
    }

    public static void showProgressTextAsync(final Context context, final String msg) {
        // The whole show, including the context check and any rebuild, runs later on the main
        // thread.
        getHandler().post(() -> showProgressWithText(context, msg));
    }
}
