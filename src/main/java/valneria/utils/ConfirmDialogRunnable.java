/*
 * When run, builds and shows the first dialog of a two-step confirmation. It is normally posted to
 * the UI thread by DialogHelper.showConfirmDialogAsync. Its fields hold both dialogs' texts and
 * the callback. OK hands the whole object to ConfirmClickListener, which opens the second dialog,
 * while Cancel reports false at once.
 */
package valneria.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.lib.valneria.R;

public class ConfirmDialogRunnable implements Runnable {
    public final Context context;
    public final String title;
    public final String message;
    public final String confirmTitle;
    public final String confirmMessage;
    public final DialogHelper.ConfirmCallback callback;

    public ConfirmDialogRunnable(Context context, String title, String message, 
                               String confirmTitle, String confirmMessage, DialogHelper.ConfirmCallback callback) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.confirmTitle = confirmTitle;
        this.confirmMessage = confirmMessage;
        this.callback = callback;
    }

    /**
     * Back and outside taps are disabled, so the first dialog closes only through one of its two
     * buttons.
     */
    public void run() {
        // 建立確認對話框
        new android.app.AlertDialog.Builder(context, DialogHelper.getThemeStyle())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.dlg_ok, new ConfirmClickListener(this))
                .setNegativeButton(R.string.dlg_nok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel on the first step ends the sequence here; the callback receives
                        // true only from OK on the second dialog.
                        callback.onResult(false);
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create().show();
    }
}
