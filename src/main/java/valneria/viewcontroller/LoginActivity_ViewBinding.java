/*
 * Connects a LoginActivity to the views of its inflated layout. The constructor finds each view by
 * resource id, stores it in the activity's fields, and routes clicks on seven views to the
 * activity's single onViewClicked method. Views that get a listener are also kept in this object's
 * own fields so that unbind can detach the listeners later. unbind may run once after
 * construction: it clears the activity's view fields, removes the listeners and drops the target,
 * and a second call throws.
 */
package valneria.viewcontroller;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.lib.valneria.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind, which treats a null value here as proof that it
   * already ran.
   */
  public LoginActivity target;

  /**
   * Each view field below keeps a view that received a click listener, so unbind can detach it.
   * The back button is kept only here, because the activity has no field for it.
   */
  public View viewTextForgive;

  public View viewBtnNormal;

  public View viewBtnGoogleplus;

  public View viewBtnFacebook;

  public View viewTextBottomFunc;

  public View viewTextTerms2;

  public View viewBtnBack;

  /**
   * Lookups run in order against source. Each find or cast throws with a message built from the
   * given description, so a layout that lacks an id, or holds a different view type under it,
   * stops the bind at that view.
   */
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.mTextTitlePage = Utils.findRequiredViewAsType(source, R.id.text_title_page, "field 'mTextTitlePage'", TextView.class);
    target.mEditAccount = Utils.findRequiredViewAsType(source, R.id.edit_account, "field 'mEditAccount'", EditText.class);
    target.mEditPassword = Utils.findRequiredViewAsType(source, R.id.edit_password, "field 'mEditPassword'", EditText.class);
    target.mEditPasswordAgain = Utils.findRequiredViewAsType(source, R.id.edit_password_again, "field 'mEditPasswordAgain'", EditText.class);
    // Clickable views are first found as plain View, so the same reference can be cast for the
    // activity field and also kept here for listener removal.
    view = Utils.findRequiredView(source, R.id.text_forgive, "field 'mTextForgive' and method 'onViewClicked'");
    target.mTextForgive = Utils.castView(view, R.id.text_forgive, "field 'mTextForgive'", TextView.class);
    viewTextForgive = view;
    // All seven listeners forward to the same onViewClicked, which has to tell the views apart by
    // the clicked view's id. The debouncing base class ignores further clicks on any debounced
    // view until a reset posted to the main thread has run.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_normal, "field 'mBtnNormal' and method 'onViewClicked'");
    target.mBtnNormal = Utils.castView(view, R.id.btn_normal, "field 'mBtnNormal'", Button.class);
    viewBtnNormal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_googleplus, "field 'mBtnGoogleplus' and method 'onViewClicked'");
    target.mBtnGoogleplus = Utils.castView(view, R.id.btn_googleplus, "field 'mBtnGoogleplus'", Button.class);
    viewBtnGoogleplus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_facebook, "field 'mBtnFacebook' and method 'onViewClicked'");
    target.mBtnFacebook = Utils.castView(view, R.id.btn_facebook, "field 'mBtnFacebook'", Button.class);
    viewBtnFacebook = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_bottom_func, "field 'mTextBottomFunc' and method 'onViewClicked'");
    target.mTextBottomFunc = Utils.castView(view, R.id.text_bottom_func, "field 'mTextBottomFunc'", TextView.class);
    viewTextBottomFunc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.root, "field 'mRoot'", LinearLayout.class);
    target.mCheckTerms = Utils.findRequiredViewAsType(source, R.id.check_terms, "field 'mCheckTerms'", CheckBox.class);
    target.mGroupPasswordAgain = Utils.findRequiredViewAsType(source, R.id.group_password_again, "field 'mGroupPasswordAgain'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.text_terms2, "field 'mTextTerms2' and method 'onViewClicked'");
    target.mTextTerms2 = Utils.castView(view, R.id.text_terms2, "field 'mTextTerms2'", TextView.class);
    viewTextTerms2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mImageLogo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'mImageLogo'", ImageView.class);
    // The description names only the method, since no activity field holds the back button.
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
    LoginActivity target = this.target;
    // A null target means unbind already ran, so a second call throws instead of touching the
    // views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's fields releases its references to the views once it is unbound.
    target.mTextTitlePage = null;
    target.mEditAccount = null;
    target.mEditPassword = null;
    target.mEditPasswordAgain = null;
    target.mTextForgive = null;
    target.mBtnNormal = null;
    target.mBtnGoogleplus = null;
    target.mBtnFacebook = null;
    target.mTextBottomFunc = null;
    target.mRoot = null;
    target.mCheckTerms = null;
    target.mGroupPasswordAgain = null;
    target.mTextTerms2 = null;
    target.mImageLogo = null;

    // Each anonymous listener holds the activity through the captured target, so removing the
    // listeners stops the views from reaching the activity through a click handler.
    viewTextForgive.setOnClickListener(null);
    viewTextForgive = null;
    viewBtnNormal.setOnClickListener(null);
    viewBtnNormal = null;
    viewBtnGoogleplus.setOnClickListener(null);
    viewBtnGoogleplus = null;
    viewBtnFacebook.setOnClickListener(null);
    viewBtnFacebook = null;
    viewTextBottomFunc.setOnClickListener(null);
    viewTextBottomFunc = null;
    viewTextTerms2.setOnClickListener(null);
    viewTextTerms2 = null;
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
  }
}
