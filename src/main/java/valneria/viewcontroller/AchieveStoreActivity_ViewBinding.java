/*
 * Connects AchieveStoreActivity's public view fields to views found by ID in a source view, and
 * routes clicks on btn_back, left_pad and right_pad to onViewClicked. The constructor does all the
 * lookups and assigns the listeners. unbind reverses this once, nulling the activity's fields and
 * removing the listeners, and a second call throws IllegalStateException.
 */
package valneria.viewcontroller;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;

import com.lib.valneria.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AchieveStoreActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, and that null is what marks the binding as already cleared.
     */
    public AchieveStoreActivity target;

    /**
     * These views are kept only so unbind can detach their click listeners.
     */
    public View viewBtnBack;
    public View viewLeftPad;
    public View viewRightPad;

    @UiThread
    public AchieveStoreActivity_ViewBinding(final AchieveStoreActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws when the view is missing or of the wrong type, and the
        // description string names the field in the error.
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebView.class);
        target.mTvPoint = Utils.findRequiredViewAsType(source, R.id.tv_point, "field 'mTvPoint'", TextView.class);
        target.mIvPoint = Utils.findRequiredViewAsType(source, R.id.iv_point, "field 'mIvPoint'", ImageView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        // btn_back is both a field and a click target, so it is found once and then cast to
        // ImageButton.
        view = Utils.findRequiredView(source, R.id.btn_back, "field 'mBtnBack' and method 'onViewClicked'");
        target.mBtnBack = Utils.castView(view, R.id.btn_back, "field 'mBtnBack'", ImageButton.class);
        viewBtnBack = view;
        // DebouncingOnClickListener filters rapid repeated clicks before calling doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View v) {
                target.onViewClicked(v);
            }
        });
        target.mScrollAchieve = Utils.findRequiredViewAsType(source, R.id.scroll_achieve, "field 'mScrollAchieve'", ScrollView.class);
        target.mContentView = Utils.findRequiredViewAsType(source, R.id.cl_content_view, "field 'mContentView'", ConstraintLayout.class);
        view = Utils.findRequiredView(source, R.id.left_pad, "method 'onViewClicked'");
        viewLeftPad = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.right_pad, "method 'onViewClicked'");
        viewRightPad = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View v) {
                target.onViewClicked(v);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        AchieveStoreActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Cleared before the other fields, so any later unbind call fails at the check above.
        this.target = null;

        target.mWebView = null;
        target.mTvPoint = null;
        target.mIvPoint = null;
        target.mTitle = null;
        target.mBtnBack = null;
        target.mScrollAchieve = null;
        target.mContentView = null;

        viewBtnBack.setOnClickListener(null);
        viewBtnBack = null;
        viewLeftPad.setOnClickListener(null);
        viewLeftPad = null;
        viewRightPad.setOnClickListener(null);
        viewRightPad = null;
    }
}
