/*
 * Attaches a debounced listener to the back button of TeachWidgetActivity's layout that calls its
 * onViewClicked. unbind removes the listener and can run only once.
 */
package valneria.viewcontroller.einvoice;

import android.view.View;

import butterknife.Unbinder;

import com.lib.valneria.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TeachWidgetActivity_ViewBinding implements Unbinder {
  public TeachWidgetActivity target;

  public View btnBackView;

  public TeachWidgetActivity_ViewBinding(TeachWidgetActivity target, View source) {
    this.target = target;

    View view;
    // The lookup is required, so it fails here if the layout lacks the back button.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onViewClicked'");
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    TeachWidgetActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
