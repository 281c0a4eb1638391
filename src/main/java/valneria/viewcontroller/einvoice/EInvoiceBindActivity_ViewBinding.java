/*
 * Wires the views of EInvoiceBindActivity's inflated layout into the activity's fields. It sends
 * clicks on four views (bind button, captcha image, back and FAQ buttons) to the activity's single
 * onViewClicked handler, which tells them apart by view id. The constructor needs the layout to
 * exist, because each lookup requires its view to be present. unbind reverses every field
 * assignment and listener, so the activity no longer holds these views once bindings are cleared.
 */
package valneria.viewcontroller.einvoice;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.lib.valneria.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EInvoiceBindActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; a null value marks the bindings as cleared, and a second unbind then
   * throws.
   */
  public EInvoiceBindActivity target;

  /**
   * Click views are kept here as well as in the activity's fields because the back and FAQ buttons
   * have no field on the target, yet unbind still has to remove their listeners.
   */
  public View btnBindView;

  public View imgCaptchaView;

  public View btnBackView;

  public View btnFaqView;

  public EInvoiceBindActivity_ViewBinding(EInvoiceBindActivity target, View source) {
    this.target = target;

    target.mEditCellPhone = Utils.findRequiredViewAsType(source, R.id.edit_cellphone, "field 'mEditCellPhone'", EditText.class);
    target.mEditVerify = Utils.findRequiredViewAsType(source, R.id.edit_verify, "field 'mEditVerify'", EditText.class);
    target.mEditCaptcha = Utils.findRequiredViewAsType(source, R.id.edit_captcha, "field 'mEditCaptcha'", EditText.class);
    View view;
    // The description names both the field and the method, so an error about a missing view says
    // what needed it.
    view = Utils.findRequiredView(source, R.id.btn_bind, "field 'mBtnBind' and method 'onViewClicked'");
    target.mBtnBind = Utils.castView(view, R.id.btn_bind, "field 'mBtnBind'", Button.class);
    btnBindView = view;
    // A debouncing listener drops a rapid repeat click, so one tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_captcha, "field 'mImgCaptcha' and method 'onViewClicked'");
    target.mImgCaptcha = Utils.castView(view, R.id.img_captcha, "field 'mImgCaptcha'", ImageView.class);
    imgCaptchaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onViewClicked'");
    btnBackView = view;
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
  }

  @Override
  public void unbind() {
    EInvoiceBindActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditCellPhone = null;
    target.mEditVerify = null;
    target.mEditCaptcha = null;
    target.mBtnBind = null;
    target.mImgCaptcha = null;

    // Detaching the listeners matters because each anonymous listener captures target and would
    // otherwise keep referring to the activity.
    btnBindView.setOnClickListener(null);
    btnBindView = null;
    imgCaptchaView.setOnClickListener(null);
    imgCaptchaView = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnFaqView.setOnClickListener(null);
    btnFaqView = null;
  }
}
