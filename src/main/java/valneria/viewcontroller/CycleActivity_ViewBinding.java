package valneria.viewcontroller;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.R;
import butterknife.Unbinder;

import d2.ViewClickListener;
import d2.ViewFinder;

/**
 * Wires CycleActivity's fields and click handlers to views found in source. unbind reverses this
 * and may run only once.
 */
public class CycleActivity_ViewBinding implements Unbinder {
  private CycleActivity target;

  private View btnAddView;

  private View btnBackView;

  public CycleActivity_ViewBinding(final CycleActivity target, View source) {
    this.target = target;

    View view;
    // mTitle uses butterknife's R.id.title, unlike the other views, which use the app's R.ViewIds.
    target.mTitle = ViewFinder.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mHeader = ViewFinder.findRequiredViewAsType(source, com.lib.valneria.R.ViewIds.header, "field 'mHeader'", RelativeLayout.class);
    target.mListview = ViewFinder.findRequiredViewAsType(source, com.lib.valneria.R.ViewIds.listview, "field 'mListview'", ListView.class);
    target.mBg = ViewFinder.findRequiredViewAsType(source, com.lib.valneria.R.ViewIds.bg, "field 'mBg'", LinearLayout.class);
    view = ViewFinder.findRequiredView(source, com.lib.valneria.R.ViewIds.btn_add, "field 'mBtnAdd' and method 'onViewClicked'");
    target.mBtnAdd = ViewFinder.castView(view, com.lib.valneria.R.ViewIds.btn_add, "field 'mBtnAdd'", Button.class);
    // Kept so that unbind can detach the listener.
    btnAddView = view;
    // Both buttons route to the same onViewClicked, which switches on the view id.
    view.setOnClickListener(new ViewClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.mTitleRemind = ViewFinder.findRequiredViewAsType(source, com.lib.valneria.R.ViewIds.title_remind, "field 'mTitleRemind'", TextView.class);
    view = ViewFinder.findRequiredView(source, com.lib.valneria.R.ViewIds.btn_back, "method 'onViewClicked'");
    btnBackView = view;
    view.setOnClickListener(new ViewClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    CycleActivity target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mHeader = null;
    target.mListview = null;
    target.mBg = null;
    target.mBtnAdd = null;
    target.mTitleRemind = null;

    // Clearing the listeners drops the views' references to the activity.
    btnAddView.setOnClickListener(null);
    btnAddView = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
