/*
 * Connects a TransFragment to its inflated layout. Each view id is looked up, checked against the
 * expected widget type and stored in the fragment's matching field; this covers title labels,
 * entry fields, three CWSpinner pickers, layout containers and buttons. Seven views (the money,
 * fee, date and remark fields plus the btnFee_trans, btnSave_trans and btn_templet buttons) get
 * click listeners that all forward to the fragment's single onViewClicked, which receives the
 * clicked view. Those seven views are also held here so unbind can remove their listeners. unbind
 * may run only once; it nulls every fragment field set here and then detaches the listeners.
 */
package valneria.viewcontroller.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.lib.valneria.R;

import valneria.view.CWSpinner;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TransFragment_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind, so a null value marks the binding as already released.
   */
  public TransFragment target;

  /**
   * Held only so unbind can remove the click listener; the same view is also cast and stored on
   * the fragment.
   */
  public View viewEdMoney;

  public View viewEdDate;

  public View viewEdMoneyFee;

  public View viewEdRemark;

  public View viewBtnFeeTrans;

  public View viewBtnSaveTrans;

  public View viewBtnTemplet;

  public TransFragment_ViewBinding(final TransFragment target, View source) {
    this.target = target;

    View view;
    target.mTitleMoney = Utils.findRequiredViewAsType(source, R.id.title_money, "field 'mTitleMoney'", TextView.class);
    // Looked up as a plain View first, so one reference can both receive the listener and be cast
    // into mEdMoney.
    view = Utils.findRequiredView(source, R.id.tMoney, "field 'mEdMoney' and method 'onViewClicked'");
    target.mEdMoney = Utils.castView(view, R.id.tMoney, "field 'mEdMoney'", EditText.class);
    viewEdMoney = view;
    // Text fields are wired like the buttons: a click on the money field also reaches
    // onViewClicked, with that field as its argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTitleFeemon = Utils.findRequiredViewAsType(source, R.id.title_feemon, "field 'mTitleFeemon'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tMoneyFee, "field 'mEdMoneyFee' and method 'onViewClicked'");
    target.mEdMoneyFee = Utils.castView(view, R.id.tMoneyFee, "field 'mEdMoneyFee'", EditText.class);
    viewEdMoneyFee = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTitleDate = Utils.findRequiredViewAsType(source, R.id.title_date, "field 'mTitleDate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tDate, "field 'mEdDate' and method 'onViewClicked'");
    target.mEdDate = Utils.castView(view, R.id.tDate, "field 'mEdDate'", EditText.class);
    viewEdDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTitleTranSrc = Utils.findRequiredViewAsType(source, R.id.title_tran_src, "field 'mTitleTranSrc'", TextView.class);
    // The three CWSpinner pickers are only bound; this class attaches no listener to them.
    target.mSpSrcAcc = Utils.findRequiredViewAsType(source, R.id.tSource, "field 'mSpSrcAcc'", CWSpinner.class);
    target.mTitleTranDest = Utils.findRequiredViewAsType(source, R.id.title_tran_dest, "field 'mTitleTranDest'", TextView.class);
    target.mSpDestAcc = Utils.findRequiredViewAsType(source, R.id.tDest, "field 'mSpDestAcc'", CWSpinner.class);
    target.mTitleItem = Utils.findRequiredViewAsType(source, R.id.title_item, "field 'mTitleItem'", TextView.class);
    target.mSpItem = Utils.findRequiredViewAsType(source, R.id.tItem, "field 'mSpItem'", CWSpinner.class);
    target.mTitleRemark = Utils.findRequiredViewAsType(source, R.id.title_remark, "field 'mTitleRemark'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tRemark, "field 'mEdRemark' and method 'onViewClicked'");
    target.mEdRemark = Utils.castView(view, R.id.tRemark, "field 'mEdRemark'", EditText.class);
    viewEdRemark = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mOutHeader = Utils.findRequiredViewAsType(source, R.id.outHeader, "field 'mOutHeader'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnFee_trans, "field 'mBtnFeeTrans' and method 'onViewClicked'");
    target.mBtnFeeTrans = Utils.castView(view, R.id.btnFee_trans, "field 'mBtnFeeTrans'", Button.class);
    viewBtnFeeTrans = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The save button shares the single handler with the fields and the other buttons, and a rapid
    // repeat tap is dropped by the debouncing listener before reaching it.
    view = Utils.findRequiredView(source, R.id.btnSave_trans, "field 'mBtnSaveTrans' and method 'onViewClicked'");
    target.mBtnSaveTrans = Utils.castView(view, R.id.btnSave_trans, "field 'mBtnSaveTrans'", Button.class);
    viewBtnSaveTrans = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mBottom = Utils.findRequiredViewAsType(source, R.id.bottom, "field 'mBottom'", RelativeLayout.class);
    target.mBgTransview = Utils.findRequiredViewAsType(source, R.id.bg_transview, "field 'mBgTransview'", RelativeLayout.class);
    target.mScrollview = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'mScrollview'", ScrollView.class);
    // Wired last among the clickable views; it feeds the same onViewClicked as the other six.
    view = Utils.findRequiredView(source, R.id.btn_templet, "field 'mBtnTemplet' and method 'onViewClicked'");
    target.mBtnTemplet = Utils.castView(view, R.id.btn_templet, "field 'mBtnTemplet'", Button.class);
    viewBtnTemplet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mBottomLine = Utils.findRequiredViewAsType(source, R.id.bottom_line, "field 'mBottomLine'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    TransFragment target = this.target;
    // A second call throws because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on, fragment code that reads any of these fields sees null until a new binding is
    // created.
    target.mTitleMoney = null;
    target.mEdMoney = null;
    target.mTitleFeemon = null;
    target.mEdMoneyFee = null;
    target.mTitleDate = null;
    target.mEdDate = null;
    target.mTitleTranSrc = null;
    target.mSpSrcAcc = null;
    target.mTitleTranDest = null;
    target.mSpDestAcc = null;
    target.mTitleItem = null;
    target.mSpItem = null;
    target.mTitleRemark = null;
    target.mEdRemark = null;
    target.mOutHeader = null;
    target.mBtnFeeTrans = null;
    target.mBtnSaveTrans = null;
    target.mBottom = null;
    target.mBgTransview = null;
    target.mScrollview = null;
    target.mBtnTemplet = null;
    target.mBottomLine = null;

    // Setting null detaches the debounced listeners, which otherwise keep references to this
    // binding and, through it, to the fragment.
    viewEdMoney.setOnClickListener(null);
    viewEdMoney = null;
    viewEdMoneyFee.setOnClickListener(null);
    viewEdMoneyFee = null;
    viewEdDate.setOnClickListener(null);
    viewEdDate = null;
    viewEdRemark.setOnClickListener(null);
    viewEdRemark = null;
    viewBtnFeeTrans.setOnClickListener(null);
    viewBtnFeeTrans = null;
    viewBtnSaveTrans.setOnClickListener(null);
    viewBtnSaveTrans = null;
    viewBtnTemplet.setOnClickListener(null);
    viewBtnTemplet = null;
  }
}
