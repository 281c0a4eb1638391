package privacy;

import android.app.Activity;
import android.app.AlertDialog;

import com.lib.valneria.R;

/**
 * The privacy-policy dialog shown on first use: the user agrees or declines, and only a button
 * closes it.
 */
public class PrivacyDialogHelper {

    public interface Callback {
        void onResult(boolean agreed);
    }

    public static void show(Activity activity, Callback callback) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.privacy_title)
                .setMessage(R.string.privacy_message)
                .setCancelable(false)
                .setPositiveButton(R.string.privacy_agree, (dialog, which) -> callback.onResult(true))
                .setNegativeButton(R.string.privacy_disagree, (dialog, which) -> callback.onResult(false))
                .show();
    }
}
