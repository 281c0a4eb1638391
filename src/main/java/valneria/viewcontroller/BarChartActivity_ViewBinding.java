/*
 * Connects BarChartActivity's mGroupEmpty, mImgEmpty, mChartArea and mTextTitle fields to views
 * found by ID, and sends clicks on img_empty and btn_back to onViewClicked. unbind nulls those
 * fields and removes both listeners, and a second call throws IllegalStateException.
 */
package valneria.viewcontroller;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;

import com.lib.valneria.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BarChartActivity_ViewBinding implements Unbinder {
    public BarChartActivity target;

    public View viewImgEmpty;
    public View viewBtnBack;

    @UiThread
    public BarChartActivity_ViewBinding(final BarChartActivity target, View source) {
        this.target = target;

        View view;
        target.mGroupEmpty = Utils.findRequiredViewAsType(source, R.id.group_empty, "field 'mGroupEmpty'", ConstraintLayout.class);
        // img_empty is both a field and a click target, so it is found once, then cast to
        // ImageView and stored.
        view = Utils.findRequiredView(source, R.id.img_empty, "field 'mImgEmpty' and method 'onViewClicked'");
        target.mImgEmpty = Utils.castView(view, R.id.img_empty, "field 'mImgEmpty'", ImageView.class);
        viewImgEmpty = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View v) {
                target.onViewClicked(v);
            }
        });
        target.mChartArea = Utils.findRequiredViewAsType(source, R.id.barchart_area, "field 'mChartArea'", LinearLayout.class);
        target.mTextTitle = Utils.findRequiredViewAsType(source, R.id.barchart_title, "field 'mTextTitle'", TextView.class);
        // btn_back has no field and is found only so its clicks reach onViewClicked.
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'onViewClicked'");
        viewBtnBack = view;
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
        BarChartActivity target = this.target;
        // A null target means unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mGroupEmpty = null;
        target.mImgEmpty = null;
        target.mChartArea = null;
        target.mTextTitle = null;

        // Each listener is removed before its reference is dropped, so the views no longer call
        // into the activity.
        viewImgEmpty.setOnClickListener(null);
        viewImgEmpty = null;
        viewBtnBack.setOnClickListener(null);
        viewBtnBack = null;
    }
}
