/*
 * Binds the budget screen's views into an activity's fields and routes clicks from nine views to
 * one handler, then undoes the binding on unbind. The constructor looks up each view by id inside
 * the given source view and assigns ten of them to the activity's fields. It also attaches a
 * debouncing listener to nine clickable views, and each listener forwards the clicked view to the
 * activity's onViewClicked. Those clickable views are kept in this object's fields so unbind can
 * detach their listeners later; a second call to unbind throws.
 */
package valneria.viewcontroller;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.lib.valneria.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BudgetActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; null here means the bindings are already cleared.
   */
  public BudgetActivity target;

  /**
   * Kept only so unbind can remove this view's click listener; the other view fields below serve
   * the same purpose for their own views.
   */
  public View inputBudgetView;

  public View backView;

  public View editView;

  public View kindPreView;

  public View sortView;

  public View itemPreView;

  public View penView;

  public View lastTimeView;

  public View nextTimeView;

  public BudgetActivity_ViewBinding(final BudgetActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from source or the view has the wrong type; the quoted
    // description is used in that error message.
    target.mTotalBudget = Utils.findRequiredViewAsType(source, R.id.total_budget, "field 'mTotalBudget'", TextView.class);
    // This view is both a field and a click target, so it is found once and then cast, and the
    // field and the listener share one instance.
    view = Utils.findRequiredView(source, R.id.input_budget, "field 'mInputBudget' and method 'onViewClicked'");
    target.mInputBudget = Utils.castView(view, R.id.input_budget, "field 'mInputBudget'", EditText.class);
    inputBudgetView = view;
    // The debouncing listener suppresses rapid repeat clicks, so a double tap reaches the handler
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The clicked view is passed through so one handler can branch on which id was clicked.
        target.onViewClicked(clicked);
      }
    });
    target.mBudgetExpense = Utils.findRequiredViewAsType(source, R.id.budget_expense, "field 'mBudgetExpense'", TextView.class);
    target.mBudgetLast = Utils.findRequiredViewAsType(source, R.id.budget_last, "field 'mBudgetLast'", TextView.class);
    target.mTitleExpense = Utils.findRequiredViewAsType(source, R.id.title_expense, "field 'mTitleExpense'", TextView.class);
    target.mTitleBudget = Utils.findRequiredViewAsType(source, R.id.title_budget, "field 'mTitleBudget'", TextView.class);
    target.mWaveLoadingViewGroup = Utils.findRequiredViewAsType(source, R.id.waveLoadingViewGroup, "field 'mWaveLoadingViewGroup'", LinearLayout.class);
    target.mTitleTotalPreIn = Utils.findRequiredViewAsType(source, R.id.acc_queryTotal, "field 'mTitleTotalPreIn'", TextView.class);
    target.mTitleTotalIn = Utils.findRequiredViewAsType(source, R.id.acc_queryTotal2, "field 'mTitleTotalIn'", TextView.class);
    target.mBudgetGroup = Utils.findRequiredViewAsType(source, R.id.budget_group, "field 'mBudgetGroup'", LinearLayout.class);
    // Views bound only for clicks get no activity field; the backView field below is the binding's
    // only handle on this one.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.mBtnEdit, "method 'onViewClicked'");
    editView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.mBtnKind_pre, "method 'onViewClicked'");
    kindPreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.mBtnSort, "method 'onViewClicked'");
    sortView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.mBtnItem_pre, "method 'onViewClicked'");
    itemPreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_pen, "method 'onViewClicked'");
    penView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_last_time, "method 'onViewClicked'");
    lastTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next_time, "method 'onViewClicked'");
    nextTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    // The field is copied and cleared before any other work, so a second unbind finds null and
    // throws instead of repeating the teardown.
    BudgetActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields drops the activity's references to its views once the screen is torn
    // down.
    target.mTotalBudget = null;
    target.mInputBudget = null;
    target.mBudgetExpense = null;
    target.mBudgetLast = null;
    target.mTitleExpense = null;
    target.mTitleBudget = null;
    target.mWaveLoadingViewGroup = null;
    target.mTitleTotalPreIn = null;
    target.mTitleTotalIn = null;
    target.mBudgetGroup = null;

    // Removing the listener also drops the anonymous listener, which captures the activity, so the
    // view stops holding the activity.
    inputBudgetView.setOnClickListener(null);
    inputBudgetView = null;
    backView.setOnClickListener(null);
    backView = null;
    editView.setOnClickListener(null);
    editView = null;
    kindPreView.setOnClickListener(null);
    kindPreView = null;
    sortView.setOnClickListener(null);
    sortView = null;
    itemPreView.setOnClickListener(null);
    itemPreView = null;
    penView.setOnClickListener(null);
    penView = null;
    lastTimeView.setOnClickListener(null);
    lastTimeView = null;
    nextTimeView.setOnClickListener(null);
    nextTimeView = null;
  }
}
