/*
 * Builds and shows two styled modal dialogs from layout resources: a one-button message dialog and
 * a two-button choice dialog that reports the user's pick through EmailChoiceListener. Both
 * methods apply the same window setup: float-up animation, centered, transparent background and
 * 60% dim. Each then fills TextViews found in its layout and shows the dialog only when the
 * context is an Activity that is not finishing. Each button handler closes its own dialog.
 */
package app.invoice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lib.valneria.R;

import valneria.utils.PrefUtils;

/**
 * Dialog Helper
 */

public class DialogHelper {

    /**
     * Returns without doing anything when the context is null. Title, content and button text are
     * set as given, and the confirm button only closes the dialog.
     */
    public static void showConfirmDialog(final Context activity, String title, String content, String textConfirm) {
        if (activity == null) return;
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_custom_msg_confirm);

        dialog.getWindow().getAttributes().windowAnimations = R.style.AnimationDialogFloatUp;
        dialog.setCancelable(true);
        // Back still cancels the dialog, but taps outside it are ignored.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // ColorDrawable(0) is fully transparent, so the layout's own background shows instead of
        // the default window frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().getAttributes().dimAmount = 0.6f;

        TextView mTitle = (TextView)dialog.findViewById(R.id.tv_title);
        TextView mContent = (TextView)dialog.findViewById(R.id.tv_content);
        TextView mOk = (TextView)dialog.findViewById(R.id.tv_confirm);


        mTitle.setText(title);
        mContent.setText(content);
        mOk.setText(textConfirm);

        mOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            }

        });

        // A dialog built on a non-Activity Context, or on an Activity that is finishing, is
        // created but never shown.
        if (activity instanceof Activity && !((Activity) activity).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * The text shown is content, a newline, then the had_registered_barcode string. listener must
     * be non-null, since both buttons call it.
     */
    public static void showEmailUsedDialog(final Context activity, String content, final EmailChoiceListener listener) {
        if (activity == null) return;
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_email_used);

        dialog.getWindow().getAttributes().windowAnimations = R.style.AnimationDialogFloatUp;
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().getAttributes().dimAmount = 0.6f;

        TextView mContent = (TextView)dialog.findViewById(R.id.tv_content);
        TextView mOk = (TextView)dialog.findViewById(R.id.btn_verify_code);
        TextView mCancel = (TextView)dialog.findViewById(R.id.btn_another_email);


        StringBuffer cb = new StringBuffer();
        cb.append(content).append("\n").append(activity.getResources().getString(R.string.had_registered_barcode));
        mContent.setText(cb.toString());

        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that PrefUtils.isFastDoubleClick flags return here, before reaching the
                // listener.
                if (PrefUtils.isFastDoubleClick()) return;
                // The listener runs before the dialog closes. true means the btn_verify_code
                // button was pressed.
                listener.onChoice(true);

                if (dialog.isShowing()) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (PrefUtils.isFastDoubleClick()) return;
                // false means btn_another_email was pressed. Closing with Back never calls the
                // listener.
                listener.onChoice(false);

                if (dialog.isShowing()) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            }

        });

        if (activity instanceof Activity && !((Activity) activity).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Receives the choice from showEmailUsedDialog: true from btn_verify_code, false from
     * btn_another_email.
     */
    public interface EmailChoiceListener {
        void onChoice(boolean useVerifyCode);
    }
}
