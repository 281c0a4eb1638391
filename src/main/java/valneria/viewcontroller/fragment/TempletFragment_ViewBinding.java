/*
 * Binds TempletFragment's view fields to the views of an inflated layout and routes clicks on the
 * edit and add buttons to its onViewClicked. The constructor looks up each id and casts it to the
 * field's type. The two clickable views are also kept in fields so unbind can detach their
 * listeners. unbind reverses this once and nulls the fragment's fields.
 */
package valneria.viewcontroller.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.lib.valneria.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TempletFragment_ViewBinding implements Unbinder {
  public TempletFragment target;

  public View viewBtnEdit;

  public View viewBtnAdd;

  public TempletFragment_ViewBinding(final TempletFragment target, View source) {
    this.target = target;

    View view;
    // A missing view, or one of the wrong type, raises an error carrying the quoted field
    // description.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.btn_edit, "field 'mBtnEdit' and method 'onViewClicked'");
    target.mBtnEdit = Utils.castView(view, R.id.btn_edit, "field 'mBtnEdit'", Button.class);
    viewBtnEdit = view;
    // The debouncing listener suppresses rapid repeat clicks before forwarding the clicked view to
    // the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mBottom = Utils.findRequiredViewAsType(source, R.id.bottom, "field 'mBottom'", RelativeLayout.class);
    target.mBgTransview = Utils.findRequiredViewAsType(source, R.id.bg_transview, "field 'mBgTransview'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_add, "field 'mBtnAdd' and method 'onViewClicked'");
    target.mBtnAdd = Utils.castView(view, R.id.btn_add, "field 'mBtnAdd'", Button.class);
    viewBtnAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTextHint = Utils.findRequiredViewAsType(source, R.id.text_hint, "field 'mTextHint'", TextView.class);
  }

  @Override
  public void unbind() {
    TempletFragment target = this.target;
    // Because target is cleared first, a second unbind call fails fast instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mBtnEdit = null;
    target.mBottom = null;
    target.mBgTransview = null;
    target.mBtnAdd = null;
    target.mTextHint = null;

    viewBtnEdit.setOnClickListener(null);
    viewBtnEdit = null;
    viewBtnAdd.setOnClickListener(null);
    viewBtnAdd = null;
  }
}
