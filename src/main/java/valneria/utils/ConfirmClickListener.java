/*
 * Positive-button handler for the first step of a two-step confirmation: it closes that dialog and
 * opens the second from its owner's confirm texts.
 */
package valneria.utils;

import android.content.DialogInterface;

public class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final ConfirmDialogRunnable owner;

    public ConfirmClickListener(ConfirmDialogRunnable owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        DialogHelper.showConfirmDialog(owner.context, owner.confirmTitle, owner.confirmMessage, owner.callback);
    }
}
