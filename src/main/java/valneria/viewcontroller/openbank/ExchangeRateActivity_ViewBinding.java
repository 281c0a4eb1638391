/*
 * Binds ExchangeRateActivity to its layout. Five views are assigned directly to the target's
 * fields. btn_save is both assigned as mBtnSave and given a debounced click handler, while
 * btn_back only gets a handler. findRequiredViewAsType and castView fail if an id is missing or
 * has another type. unbind clears every assigned field and listener and throws
 * IllegalStateException when called twice.
 */
package valneria.viewcontroller.openbank;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.lib.valneria.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ExchangeRateActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; the check at the start of unbind relies on this.
     */
    public ExchangeRateActivity target;

    public View saveView;
    public View backView;

    public ExchangeRateActivity_ViewBinding(final ExchangeRateActivity target, View view) {
        this.target = target;

        target.mTitle = Utils.findRequiredViewAsType(view, R.id.title, "field 'mTitle'", TextView.class);
        target.mHeader = Utils.findRequiredViewAsType(view, R.id.header, "field 'mHeader'", RelativeLayout.class);
        target.mWebView = Utils.findRequiredViewAsType(view, R.id.webView, "field 'mWebView'", WebView.class);
        target.mRoot = Utils.findRequiredViewAsType(view, R.id.root, "field 'mRoot'", LinearLayout.class);
        target.mProgressBar = Utils.findRequiredViewAsType(view, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);

        btnSave:{
            // The same view serves as the field and the click source, so it is looked up once and
            // then cast.
            saveView = Utils.findRequiredView(view, R.id.btn_save, "field 'mBtnSave' and method 'onClickSave'");
            target.mBtnSave = Utils.castView(saveView, R.id.btn_save, "field 'mBtnSave'", Button.class);
            saveView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClickSave(view);
                }
            });
        }

        back:{
            backView = Utils.findRequiredView(view, R.id.btn_back, "method 'onClickFinish'");
            backView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClickFinish(view);
                }
            });
        }
    }

    @Override
    public void unbind() {
        // Copied to a local before this.target is cleared, so the target's fields can still be
        // nulled afterwards.
        ExchangeRateActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTitle = null;
        target.mHeader = null;
        target.mWebView = null;
        target.mRoot = null;
        target.mProgressBar = null;
        target.mBtnSave = null;

        saveView.setOnClickListener(null);
        saveView = null;

        backView.setOnClickListener(null);
        backView = null;
    }
}
