/*
 * Connects two buttons in a SubKindActivity layout to that activity's onViewClicked handler, and
 * later detaches them. The constructor looks up each required view in the given source view, keeps
 * it in a field, and installs a debouncing click listener. unbind may run once after construction:
 * it drops the target and removes both listeners.
 */
package valneria.viewcontroller;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lib.valneria.R;

public class SubKindActivity_ViewBinding implements Unbinder {
  public SubKindActivity target;

  public View viewNextTime;

  public View viewLastTime;

  /**
   * Both buttons forward to the same target method, so onViewClicked must tell them apart by the
   * clicked view's id.
   */
  public SubKindActivity_ViewBinding(final SubKindActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_next_time, "method 'onViewClicked'");
    viewNextTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_last_time, "method 'onViewClicked'");
    viewLastTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    SubKindActivity target = this.target;
    // A second unbind call fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewNextTime.setOnClickListener(null);
    viewNextTime = null;
    viewLastTime.setOnClickListener(null);
    viewLastTime = null;
  }
}
