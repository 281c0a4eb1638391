/*
 * Shows the privacy page in a web view inside an AlertDialog whose one button dismisses it and
 * then runs onClose.
 */
package dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lib.valneria.R;

import app.settings.Servers;

/**
 * The privacy and terms page (layout dialog_privacy) in a dialog; its button closes it and then runs
 * onClose.
 */
public class PrivacyDialog {

    public static final String PRIVACY_URL = "https://www.vendor.example/copyright";

    public static void show(Activity activity, final Runnable onClose) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_privacy, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        if (dialog.getWindow() != null) {
            // A transparent window background lets the layout's own shape show instead of the
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        ((TextView) view.findViewById(R.id.txt_btn)).setText(R.string.dlg_ok);
        LinearLayout button = (LinearLayout) view.findViewById(R.id.ll_btn);
        button.setOnClickListener(v -> {
            dialog.dismiss();
            // onClose runs after dismiss and is called unconditionally, so callers must pass a
            // non-null Runnable.
            onClose.run();
        });
        ((WebView) view.findViewById(R.id.wbv)).loadUrl(Servers.url(PRIVACY_URL));
        // Showing a dialog on a finishing activity can fail with a bad window token; in that case
        // nothing shows and onClose never runs.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }
}
