/*
 * Binds TeachAssignActivity's two message TextViews and sends back-button clicks to its
 * no-argument onViewClicked. unbind clears both fields and the listener, and it can run only once.
 */
package valneria.viewcontroller.einvoice;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.lib.valneria.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TeachAssignActivity_ViewBinding implements Unbinder {
  public TeachAssignActivity target;

  /**
   * The back button has no field on the activity, so its view is kept here for unbind.
   */
  public View btnBackView;

  public TeachAssignActivity_ViewBinding(TeachAssignActivity target, View source) {
    this.target = target;

    target.mTextMessage1 = Utils.findRequiredViewAsType(source, R.id.text_message1, "field 'mTextMessage1'", TextView.class);
    target.mTextMessage2 = Utils.findRequiredViewAsType(source, R.id.text_message2, "field 'mTextMessage2'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onViewClicked'");
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The handler takes no view, so the clicked view v is not passed on.
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    TeachAssignActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a second unbind throw.
    this.target = null;

    target.mTextMessage1 = null;
    target.mTextMessage2 = null;

    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
