/*
 * Binds EInvoiceDescActivity's layout views into its fields. It attaches click listeners to the
 * four index buttons and the back button, and each forwards the clicked view to onViewClicked,
 * which switches on the id. Every lookup is required, so a layout missing any of these ids fails
 * during construction instead of leaving a null field. unbind clears the target reference first,
 * then nulls every field it set and removes the five listeners, so it can run only once.
 */
package valneria.viewcontroller.einvoice;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.lib.valneria.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EInvoiceDescActivity_ViewBinding implements Unbinder {
  /**
   * A null target means the bindings have been cleared.
   */
  public EInvoiceDescActivity target;

  /**
   * Kept so unbind can remove the listener; btnBackView is needed because the back button has no
   * field on the activity.
   */
  public View btnIndex1View;

  public View btnIndex2View;

  public View btnIndex3View;

  public View btnIndex4View;

  public View btnBackView;

  public EInvoiceDescActivity_ViewBinding(EInvoiceDescActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType looks up the id and casts to the given class. The quoted name goes
    // into the error if the view is missing or of another type.
    target.mTextTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'mTextTitle'", TextView.class);
    target.mHeader = Utils.findRequiredViewAsType(source, R.id.header, "field 'mHeader'", RelativeLayout.class);
    View view;
    // Index buttons are found untyped first because the same view serves as both field and click
    // source; castView then narrows it to Button for the field.
    view = Utils.findRequiredView(source, R.id.btn_index1, "field 'mBtnIndex1' and method 'onViewClicked'");
    target.mBtnIndex1 = Utils.castView(view, R.id.btn_index1, "field 'mBtnIndex1'", Button.class);
    btnIndex1View = view;
    // Each listener captures target, so it holds the activity until unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_index2, "field 'mBtnIndex2' and method 'onViewClicked'");
    target.mBtnIndex2 = Utils.castView(view, R.id.btn_index2, "field 'mBtnIndex2'", Button.class);
    btnIndex2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_index3, "field 'mBtnIndex3' and method 'onViewClicked'");
    target.mBtnIndex3 = Utils.castView(view, R.id.btn_index3, "field 'mBtnIndex3'", Button.class);
    btnIndex3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_index4, "field 'mBtnIndex4' and method 'onViewClicked'");
    target.mBtnIndex4 = Utils.castView(view, R.id.btn_index4, "field 'mBtnIndex4'", Button.class);
    btnIndex4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The section groups are bound as fields only; the activity scrolls to them but never receives
    // clicks from them.
    target.mGroup1 = Utils.findRequiredViewAsType(source, R.id.group1, "field 'mGroup1'", LinearLayout.class);
    target.mGroup2 = Utils.findRequiredViewAsType(source, R.id.group2, "field 'mGroup2'", LinearLayout.class);
    target.mGroup3 = Utils.findRequiredViewAsType(source, R.id.group3, "field 'mGroup3'", LinearLayout.class);
    target.mTextQa = Utils.findRequiredViewAsType(source, R.id.text_qa, "field 'mTextQa'", TextView.class);
    target.mGroup4 = Utils.findRequiredViewAsType(source, R.id.group4, "field 'mGroup4'", LinearLayout.class);
    target.mGroup5 = Utils.findRequiredViewAsType(source, R.id.group5, "field 'mGroup5'", LinearLayout.class);
    target.mGroup6 = Utils.findRequiredViewAsType(source, R.id.group6, "field 'mGroup6'", LinearLayout.class);
    target.mGroup7 = Utils.findRequiredViewAsType(source, R.id.group7, "field 'mGroup7'", LinearLayout.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", LinearLayout.class);
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.root, "field 'mRoot'", LinearLayout.class);
    // All bindings, mScrollview included, finish in this constructor, so an index click always
    // finds the scroll view and its target groups set.
    target.mScrollview = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'mScrollview'", ScrollView.class);
    target.mGroupQA = Utils.findRequiredViewAsType(source, R.id.groupQA, "field 'mGroupQA'", LinearLayout.class);
    target.mTextQA1 = Utils.findRequiredViewAsType(source, R.id.text_qa1, "field 'mTextQA1'", TextView.class);
    target.mTextPay1 = Utils.findRequiredViewAsType(source, R.id.text_pay, "field 'mTextPay1'", TextView.class);
    // The back button is bound for its click only and gets no field on the activity.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onViewClicked'");
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    EInvoiceDescActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to views of the discarded layout.
    target.mTextTitle = null;
    target.mHeader = null;
    target.mBtnIndex1 = null;
    target.mBtnIndex2 = null;
    target.mBtnIndex3 = null;
    target.mBtnIndex4 = null;
    target.mGroup1 = null;
    target.mGroup2 = null;
    target.mGroup3 = null;
    target.mTextQa = null;
    target.mGroup4 = null;
    target.mGroup5 = null;
    target.mGroup6 = null;
    target.mGroup7 = null;
    target.mContainer = null;
    target.mRoot = null;
    target.mScrollview = null;
    target.mGroupQA = null;
    target.mTextQA1 = null;
    target.mTextPay1 = null;

    // Listeners are removed through the views kept here, because the activity's fields were just
    // nulled.
    btnIndex1View.setOnClickListener(null);
    btnIndex1View = null;
    btnIndex2View.setOnClickListener(null);
    btnIndex2View = null;
    btnIndex3View.setOnClickListener(null);
    btnIndex3View = null;
    btnIndex4View.setOnClickListener(null);
    btnIndex4View = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
