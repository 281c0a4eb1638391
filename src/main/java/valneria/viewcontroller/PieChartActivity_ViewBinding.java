/*
 * Binds a PieChartActivity's chart and empty-state views from a source view. Debounced listeners
 * route clicks on the empty-state image and on the back button to the activity's onViewClicked.
 * The two clickable views are held here so unbind can remove their listeners. unbind throws if the
 * bindings were already cleared.
 */
package valneria.viewcontroller;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;

import com.lib.valneria.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PieChartActivity_ViewBinding implements Unbinder {
  public PieChartActivity target;

  public View viewImgEmpty;

  public View viewBtnBack;

  public PieChartActivity_ViewBinding(final PieChartActivity target, View source) {
    this.target = target;

    View view;
    target.mGroupChart = Utils.findRequiredViewAsType(source, R.id.group_chart, "field 'mGroupChart'", RelativeLayout.class);
    target.mGroupEmpty = Utils.findRequiredViewAsType(source, R.id.group_empty, "field 'mGroupEmpty'", ConstraintLayout.class);
    // The empty-state image is both a field and a click target, hence the separate find-then-cast
    // steps.
    view = Utils.findRequiredView(source, R.id.img_empty, "field 'mImgEmpty' and method 'onViewClicked'");
    target.mImgEmpty = Utils.castView(view, R.id.img_empty, "field 'mImgEmpty'", ImageView.class);
    viewImgEmpty = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The back button is bound for clicks only, so no activity field receives it.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onViewClicked'");
    viewBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    PieChartActivity target = this.target;
    // A null target marks bindings already released, so a repeated unbind fails here rather than
    // on the nulled view references below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGroupChart = null;
    target.mGroupEmpty = null;
    target.mImgEmpty = null;

    viewImgEmpty.setOnClickListener(null);
    viewImgEmpty = null;
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
  }
}
