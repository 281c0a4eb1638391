/*
 * Binds a RecordActivity's views from a source view. The empty-state image and the edit button are
 * stored in activity fields. Six views in all, those two plus the search, query, sort and back
 * buttons, get debounced listeners that call the activity's onViewClicked. Each clickable view is
 * also held here so unbind can detach its listener. unbind nulls the two activity fields and the
 * listeners, and it throws if bindings were already cleared.
 */
package valneria.viewcontroller;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.lib.valneria.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RecordActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value means bindings are gone and a further unbind throws.
   */
  public RecordActivity target;

  public View viewImgEmpty;

  public View viewBtnEdit;

  public View viewBtnSearch;

  public View viewBtnQuery;

  public View viewBtnSort;

  public View viewBtnBack;

  public RecordActivity_ViewBinding(final RecordActivity target, View source) {
    this.target = target;

    View view;
    // Views that are both fields and click targets are found once as plain Views and then cast to
    // their field type with the same id.
    view = Utils.findRequiredView(source, R.id.img_empty, "field 'mImgEmpty' and method 'onViewClicked'");
    target.mImgEmpty = Utils.castView(view, R.id.img_empty, "field 'mImgEmpty'", ImageView.class);
    viewImgEmpty = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mBtnEdit, "field 'mBtnEdit' and method 'onViewClicked'");
    target.mBtnEdit = Utils.castView(view, R.id.mBtnEdit, "field 'mBtnEdit'", Button.class);
    viewBtnEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Search, query, sort and back have no activity fields, only click handling, so the references
    // kept in this object are the only way unbind can reach them.
    view = Utils.findRequiredView(source, R.id.mBtnSearch_rec, "method 'onViewClicked'");
    viewBtnSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mBtnQuery_rec, "method 'onViewClicked'");
    viewBtnQuery = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mBtnSort, "method 'onViewClicked'");
    viewBtnSort = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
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
    RecordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means any later call fails at the null check above, instead of
    // dereferencing the view references nulled below.
    this.target = null;

    target.mImgEmpty = null;
    // Only the two views that were stored in activity fields are nulled on the activity; the rest
    // live only in this object.
    target.mBtnEdit = null;

    // Listeners are removed from all six clickable views so none can call onViewClicked on the
    // released activity.
    viewImgEmpty.setOnClickListener(null);
    viewImgEmpty = null;
    viewBtnEdit.setOnClickListener(null);
    viewBtnEdit = null;
    viewBtnSearch.setOnClickListener(null);
    viewBtnSearch = null;
    viewBtnQuery.setOnClickListener(null);
    viewBtnQuery = null;
    viewBtnSort.setOnClickListener(null);
    viewBtnSort = null;
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
  }
}
