/*
 * Connects EInvoiceNavigationActivity to its layout. Two image views become fields, and four
 * buttons with no field on the activity get debounced listeners that pass the clicked view to
 * onViewClicked. unbind empties the target, the two fields and the four listeners, and it throws
 * if called again.
 */
package valneria.viewcontroller.einvoice;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.lib.valneria.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EInvoiceNavigationActivity_ViewBinding implements Unbinder {
  public EInvoiceNavigationActivity target;

  /**
   * Button views are held only so that unbind can detach their listeners.
   */
  public View btnBackView;

  public View btnFaqView;

  public View btnNoApplyView;

  public View btnYesApplyView;

  public EInvoiceNavigationActivity_ViewBinding(EInvoiceNavigationActivity target, View source) {
    this.target = target;

    // Lookups are required, so a missing image id fails here, before onCreate calls
    // updateApplyImages on these fields.
    target.mImgYesApply = Utils.findRequiredViewAsType(source, R.id.img_yes_apply, "field 'mImgYesApply'", ImageView.class);
    target.mImgNoApply = Utils.findRequiredViewAsType(source, R.id.img_no_apply, "field 'mImgNoApply'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onViewClicked'");
    btnBackView = view;
    // Debouncing helps keep a quick double tap from starting the same child activity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_faq, "method 'onViewClicked'");
    btnFaqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_no_apply, "method 'onViewClicked'");
    btnNoApplyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_yes_apply, "method 'onViewClicked'");
    btnYesApplyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    EInvoiceNavigationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a second unbind hits the guard above.
    this.target = null;

    target.mImgYesApply = null;
    target.mImgNoApply = null;

    // Removing each listener drops its captured reference to the activity.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnFaqView.setOnClickListener(null);
    btnFaqView = null;
    btnNoApplyView.setOnClickListener(null);
    btnNoApplyView = null;
    btnYesApplyView.setOnClickListener(null);
    btnYesApplyView = null;
  }
}
