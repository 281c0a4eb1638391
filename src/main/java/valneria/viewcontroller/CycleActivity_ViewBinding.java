/*
 * Binds CycleActivity's view fields by id and sends clicks on btn_add and btn_back to
 * onViewClicked. unbind reverses this by clearing the fields and listeners. The required lookups
 * throw an exception naming the field if a view is missing from the layout.
 */
package valneria.viewcontroller;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.valneria.R;
import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CycleActivity_ViewBinding implements Unbinder {
  private CycleActivity target;

  /**
   * Kept so unbind can detach the click listeners; btn_back has no field of its own in the
   * activity.
   */
  private View btnAddView;

  private View btnBackView;

  public CycleActivity_ViewBinding(final CycleActivity target, View source) {
    this.target = target;

    View view;
    // mTitle uses the app's R.id.title, like the other views.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mHeader = Utils.findRequiredViewAsType(source, R.id.header, "field 'mHeader'", RelativeLayout.class);
    target.mListview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListview'", ListView.class);
    target.mBg = Utils.findRequiredViewAsType(source, R.id.bg, "field 'mBg'", LinearLayout.class);
    // One lookup serves two purposes: it is cast to Button for mBtnAdd and it receives the click
    // listener.
    view = Utils.findRequiredView(source, R.id.btn_add, "field 'mBtnAdd' and method 'onViewClicked'");
    target.mBtnAdd = Utils.castView(view, R.id.btn_add, "field 'mBtnAdd'", Button.class);
    btnAddView = view;
    // DebouncingOnClickListener filters rapid repeat clicks, so a double tap does not launch the
    // editor twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.mTitleRemind = Utils.findRequiredViewAsType(source, R.id.title_remind, "field 'mTitleRemind'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onViewClicked'");
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    CycleActivity target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mHeader = null;
    target.mListview = null;
    target.mBg = null;
    target.mBtnAdd = null;
    target.mTitleRemind = null;

    // Removing the listeners breaks the views' references back to the activity through the
    // anonymous listeners.
    btnAddView.setOnClickListener(null);
    btnAddView = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
