/*
 * Connects ExpenseManagerActivity's annotated fields and click handler to the views of a given
 * source layout. The constructor looks up each required view, assigns it to the activity field,
 * and attaches a debouncing click listener that routes to onViewClicked. unbind reverses that work
 * once.
 */
package valneria.viewcontroller;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.astuetz.PagerSlidingTabStrip;
import com.lib.valneria.R;

import valneria.view.CWCalcuaotrView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ExpenseManagerActivity_ViewBinding implements Unbinder {
  private ExpenseManagerActivity target;

  /**
   * These five fields keep the clickable views (qrcode_scan, btn_close_calc, btn_back,
   * btn_close_calc_group and btn_delete) so that unbind can detach their listeners.
   */
  private View view;

  private View view2;

  private View view3;

  private View view4;

  private View view5;

  public ExpenseManagerActivity_ViewBinding(final ExpenseManagerActivity target,
      View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing or the view has
    // the wrong type, so the layout must contain every one of these ids.
    target.mBarTitle = Utils.findRequiredViewAsType(source, R.id.bar_title, "field 'mBarTitle'", TextView.class);
    target.mListHeader = Utils.findRequiredViewAsType(source, R.id.listHeader, "field 'mListHeader'", RelativeLayout.class);
    target.mViewPagers = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPagers'", ViewPager.class);
    target.mBgMain = Utils.findRequiredViewAsType(source, R.id.body, "field 'mBgMain'", RelativeLayout.class);
    target.mCalculatorView = Utils.findRequiredViewAsType(source, R.id.calculator_view, "field 'mCalculatorView'", CWCalcuaotrView.class);
    target.mBottomTool = Utils.findRequiredViewAsType(source, R.id.bottom_tool, "field 'mBottomTool'", LinearLayout.class);
    // mQrcodeScan is both a field and a click source, so the view is found once, cast for the
    // field and kept for unbinding.
    view = Utils.findRequiredView(source, R.id.qrcode_scan, "field 'mQrcodeScan' and method 'onViewClicked'");
    target.mQrcodeScan = Utils.castView(view, R.id.qrcode_scan, "field 'mQrcodeScan'", RelativeLayout.class);
    this.view = view;
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so a double tap calls onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTabstrip = Utils.findRequiredViewAsType(source, R.id.tabstrip, "field 'mTabstrip'", PagerSlidingTabStrip.class);
    view2 = Utils.findRequiredView(source, R.id.btn_close_calc, "field 'mBtnCloseCalc' and method 'onViewClicked'");
    target.mBtnCloseCalc = Utils.castView(view2, R.id.btn_close_calc, "field 'mBtnCloseCalc'", Button.class);
    this.view2 = view2;
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // btn_back, btn_close_calc_group and btn_delete have click handlers only, with no field
    // assigned.
    view3 = Utils.findRequiredView(source, R.id.btn_back, "method 'onViewClicked'");
    this.view3 = view3;
    view3.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view4 = Utils.findRequiredView(source, R.id.btn_close_calc_group, "method 'onViewClicked'");
    this.view4 = view4;
    view4.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view5 = Utils.findRequiredView(source, R.id.btn_delete, "method 'onViewClicked'");
    this.view5 = view5;
    view5.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    ExpenseManagerActivity target = this.target;
    // Clearing target first makes a second unbind call throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBarTitle = null;
    target.mListHeader = null;
    target.mViewPagers = null;
    target.mBgMain = null;
    target.mCalculatorView = null;
    target.mBottomTool = null;
    target.mQrcodeScan = null;
    target.mTabstrip = null;
    target.mBtnCloseCalc = null;

    // Removing the listeners stops these views from holding a reference back to the activity.
    view.setOnClickListener(null);
    view = null;
    view2.setOnClickListener(null);
    view2 = null;
    view3.setOnClickListener(null);
    view3 = null;
    view4.setOnClickListener(null);
    view4 = null;
    view5.setOnClickListener(null);
    view5 = null;
  }
}
