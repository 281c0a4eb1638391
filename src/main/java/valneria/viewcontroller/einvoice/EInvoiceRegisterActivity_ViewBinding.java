/*
 * Binds three views of EInvoiceRegisterActivity's layout, a captcha container, input and image,
 * into fields of the same names. No click handling is attached. unbind clears them and can run
 * once.
 */
package valneria.viewcontroller.einvoice;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.lib.valneria.R;

import butterknife.internal.Utils;

public class EInvoiceRegisterActivity_ViewBinding implements Unbinder {
  public EInvoiceRegisterActivity target;

  public EInvoiceRegisterActivity_ViewBinding(EInvoiceRegisterActivity target, View source) {
    this.target = target;

    // Each lookup is required and typed, so a missing id or a view of the wrong class fails here.
    target.rl_captcha = Utils.findRequiredViewAsType(source, R.id.rl_captcha, "field 'rl_captcha'", RelativeLayout.class);
    target.edit_captcha = Utils.findRequiredViewAsType(source, R.id.edit_captcha, "field 'edit_captcha'", EditText.class);
    target.img_captcha = Utils.findRequiredViewAsType(source, R.id.img_captcha, "field 'img_captcha'", ImageView.class);
  }

  @Override
  public void unbind() {
    EInvoiceRegisterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeat unbind throw.
    this.target = null;

    target.rl_captcha = null;
    target.edit_captcha = null;
    target.img_captcha = null;
  }
}
