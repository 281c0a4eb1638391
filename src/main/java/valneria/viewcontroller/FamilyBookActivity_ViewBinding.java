/*
 * Connects FamilyBookActivity's six view fields and its back, close and info buttons to the
 * inflated layout. The constructor looks up each view by id as a required view, so a missing id or
 * wrong type fails at bind time, and each button gets a debounced listener that forwards to
 * onViewClicked. unbind reverses every step, and calling it twice throws.
 */
package valneria.viewcontroller;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lib.valneria.R;
import butterknife.Unbinder;

public class FamilyBookActivity_ViewBinding implements Unbinder {
    public FamilyBookActivity target;

    public View btnBackView;
    public View btnCloseView;
    public View btnInfoView;

    /**
     * Keeps the button views so unbind can detach their listeners.
     */
    public FamilyBookActivity_ViewBinding(final FamilyBookActivity target, View source) {
        this.target = target;

        View view;
        // The quoted descriptions only appear in the error ButterKnife raises when a view is
        // missing or of the wrong type.
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        target.mHeader = Utils.findRequiredViewAsType(source, com.lib.valneria.R.id.header, "field 'mHeader'", ConstraintLayout.class);
        target.mWebView = Utils.findRequiredViewAsType(source, com.lib.valneria.R.id.webView, "field 'mWebView'", WebView.class);
        target.mRoot = Utils.findRequiredViewAsType(source, com.lib.valneria.R.id.root, "field 'mRoot'", LinearLayout.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, com.lib.valneria.R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
        target.mContentView = Utils.findRequiredViewAsType(source, com.lib.valneria.R.id.cl_conetnt, "field 'mContentView'", ConstraintLayout.class);
        view = Utils.findRequiredView(source, com.lib.valneria.R.id.btn_back, "method 'onViewClicked'");
        btnBackView = view;
        // DebouncingOnClickListener drops extra clicks arriving before the first has been handled,
        // so a double tap cannot run onViewClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, com.lib.valneria.R.id.btn_close, "method 'onViewClicked'");
        btnCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, com.lib.valneria.R.id.btn_info, "method 'onViewClicked'");
        btnInfoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        FamilyBookActivity target = this.target;
        // A null target means the bindings were already cleared, so a second unbind throws instead
        // of touching views that are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitle = null;
        target.mHeader = null;
        target.mWebView = null;
        target.mRoot = null;
        target.mProgressBar = null;
        target.mContentView = null;

        btnBackView.setOnClickListener(null);
        btnBackView = null;
        btnCloseView.setOnClickListener(null);
        btnCloseView = null;
        btnInfoView.setOnClickListener(null);
        btnInfoView = null;
    }
}
