/*
 * Binds HomeFragment's views from a root view and routes taps on ten views to target.onViewClicked
 * through debounced listeners. The constructor assigns typed fields on target and keeps each view
 * that gets a listener in a field here. Three of those views (the add, account and calendar
 * buttons) get no field on target, so this class reaches them only through its kept views. unbind
 * is allowed once: it nulls the target fields, then removes every listener it attached.
 */
package valneria.viewcontroller.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.lib.valneria.R;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class HomeFragment_ViewBinding implements Unbinder {
  public HomeFragment target;

  /**
   * Kept only so unbind can remove listeners. Each field holds the view from one id in the
   * constructor: viewSettingClick holds group_btn_report and viewBackupClick holds group_btn_more.
   */
  public View viewInvoiceGroupClick;
  public View viewMobileBarcodeClick;
  public View viewVipClick;
  public View viewSettingClick;
  public View viewBackupClick;
  public View viewDateClick;
  public View viewCenterControlClick;
  public View viewAddClick;
  public View viewAccountClick;
  public View viewCalendarClick;

  /**
   * target is final because the anonymous listeners capture it. If an id is missing or a cast
   * fails, Butter Knife throws, and target keeps whatever fields were assigned before that point.
   */
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    target.mImgTopMask = Utils.findRequiredViewAsType(source, R.id.img_top_mask, "field 'mImgTopMask'", ImageView.class);
    target.mGroupRecord = Utils.findRequiredViewAsType(source, R.id.group_record, "field 'mGroupRecord'", ConstraintLayout.class);
    // The cast requires a RelativeLayout, or a subclass of it, under group_btn_scan. Another
    // layout type makes castView throw.
    view = Utils.findRequiredView(source, R.id.group_btn_scan, "field 'mMBtnInvoiceGroup' and method 'onViewClicked'");
    target.mMBtnInvoiceGroup = Utils.castView(view, R.id.group_btn_scan, "field 'mMBtnInvoiceGroup'", RelativeLayout.class);
    viewInvoiceGroupClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.group_btn_barcode, "field 'mMBtnMobileBarcodeGroup' and method 'onViewClicked'");
    target.mMBtnMobileBarcodeGroup = Utils.castView(view, R.id.group_btn_barcode, "field 'mMBtnMobileBarcodeGroup'", RelativeLayout.class);
    viewMobileBarcodeClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.group_btn_vip, "field 'mGroupVip' and method 'onViewClicked'");
    target.mGroupVip = Utils.castView(view, R.id.group_btn_vip, "field 'mGroupVip'", RelativeLayout.class);
    viewVipClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The id is group_btn_report, but the field and kept view use the names mMBtnSettingGroup and
    // viewSettingClick. Check the id here before changing either one.
    view = Utils.findRequiredView(source, R.id.group_btn_report, "field 'mMBtnSettingGroup' and method 'onViewClicked'");
    target.mMBtnSettingGroup = Utils.castView(view, R.id.group_btn_report, "field 'mMBtnSettingGroup'", RelativeLayout.class);
    viewSettingClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.group_btn_more, "field 'mMBtnBackupGroup' and method 'onViewClicked'");
    target.mMBtnBackupGroup = Utils.castView(view, R.id.group_btn_more, "field 'mMBtnBackupGroup'", RelativeLayout.class);
    viewBackupClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The two badges come from findRequiredView without a cast, so their fields are plain View and
    // any view type in the layout is accepted.
    target.mBadgePayView = Utils.findRequiredView(source, R.id.badge_tool_view, "field 'mBadgePayView'");
    target.mBadgeBarcodeView = Utils.findRequiredView(source, R.id.badge_barcode, "field 'mBadgeBarcodeView'");
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", RecyclerView.class);
    target.mTextMoneyCenter1 = Utils.findRequiredViewAsType(source, R.id.text_money_center1, "field 'mTextMoneyCenter1'", TextView.class);
    target.mTextMoneyCenter2 = Utils.findRequiredViewAsType(source, R.id.text_money_center2, "field 'mTextMoneyCenter2'", TextView.class);
    target.mTextMoneyCenter3 = Utils.findRequiredViewAsType(source, R.id.text_money_center3, "field 'mTextMoneyCenter3'", TextView.class);
    target.mTextTitleCenter1 = Utils.findRequiredViewAsType(source, R.id.text_title_center1, "field 'mTextTitleCenter1'", TextView.class);
    target.mTextTitleCenter2 = Utils.findRequiredViewAsType(source, R.id.text_title_center2, "field 'mTextTitleCenter2'", TextView.class);
    target.mTextTitleCenter3 = Utils.findRequiredViewAsType(source, R.id.text_title_center3, "field 'mTextTitleCenter3'", TextView.class);
    view = Utils.findRequiredView(source, R.id.text_date, "field 'mTextDate' and method 'onViewClicked'");
    target.mTextDate = Utils.castView(view, R.id.text_date, "field 'mTextDate'", TextView.class);
    viewDateClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // MaterialCalendarView is a class from a third-party library. The cast fails if the layout
    // puts any other calendar class under calendarView.
    target.widget = Utils.findRequiredViewAsType(source, R.id.calendarView, "field 'widget'", MaterialCalendarView.class);
    target.mImageBanner = Utils.findRequiredViewAsType(source, R.id.img_bg, "field 'mImageBanner'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.image_center_control, "field 'mImgCenterControl' and method 'onViewClicked'");
    target.mImgCenterControl = Utils.castView(view, R.id.image_center_control, "field 'mImgCenterControl'", ImageView.class);
    viewCenterControlClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mImageAD = Utils.findRequiredViewAsType(source, R.id.img_ad, "field 'mImageAD'", ImageView.class);
    target.mTextBroadcast = Utils.findRequiredViewAsType(source, R.id.text_broadcast, "field 'mTextBroadcast'", TextView.class);
    target.mGroupBroadcast = Utils.findRequiredViewAsType(source, R.id.group_broadcast, "field 'mGroupBroadcast'", ConstraintLayout.class);
    // The close-broadcast button is bound as a field only. This class attaches no listener to it.
    target.mBtnBroadcast = Utils.findRequiredViewAsType(source, R.id.btn_close_broadcast, "field 'mBtnBroadcast'", Button.class);
    target.mImageCalendar = Utils.findRequiredViewAsType(source, R.id.img_calendar, "field 'mImageCalendar'", ImageView.class);
    target.mGuidelineList = Utils.findRequiredViewAsType(source, R.id.guidelineList, "field 'mGuidelineList'", Guideline.class);
    target.mTextToastAD = Utils.findRequiredViewAsType(source, R.id.text_toast_ad, "field 'mTextToastAD'", TextView.class);
    // The description lists only methods, so no field on target is set for mainBtnAdd. The view is
    // reached only through viewAddClick.
    view = Utils.findRequiredView(source, R.id.mainBtnAdd, "method 'onViewClicked' and method 'onLongItemClick'");
    viewAddClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // This long-press listener is not debounced, unlike the click listener above.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // The boolean from onLongItemClick goes straight to Android. True consumes the press, so
        // onViewClicked does not also fire on release. False lets the click through.
        return target.onLongItemClick(v);
      }
    });
    // The account and calendar buttons are also listener-only: they have a kept view here but no
    // field on target.
    view = Utils.findRequiredView(source, R.id.mainBtnAccount, "method 'onViewClicked'");
    viewAccountClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_calendar, "method 'onViewClicked'");
    viewCalendarClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // The same one-time guard as the binding's other unbind. A second call throws because target
    // was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only fields that the constructor assigned are nulled. The three listener-only buttons never
    // had one.
    target.mImgTopMask = null;
    target.mGroupRecord = null;
    target.mMBtnInvoiceGroup = null;
    target.mMBtnMobileBarcodeGroup = null;
    target.mGroupVip = null;
    target.mMBtnSettingGroup = null;
    target.mMBtnBackupGroup = null;
    target.mBadgePayView = null;
    target.mBadgeBarcodeView = null;
    target.mListView = null;
    target.mTextMoneyCenter1 = null;
    target.mTextMoneyCenter2 = null;
    target.mTextMoneyCenter3 = null;
    target.mTextTitleCenter1 = null;
    target.mTextTitleCenter2 = null;
    target.mTextTitleCenter3 = null;
    target.mTextDate = null;
    target.widget = null;
    target.mImageBanner = null;
    target.mImgCenterControl = null;
    target.mImageAD = null;
    target.mTextBroadcast = null;
    target.mGroupBroadcast = null;
    target.mBtnBroadcast = null;
    target.mImageCalendar = null;
    target.mGuidelineList = null;
    target.mTextToastAD = null;

    // Each of the ten kept views loses its click listener, so none of them still references target
    // through a captured listener.
    viewInvoiceGroupClick.setOnClickListener(null);
    viewInvoiceGroupClick = null;
    viewMobileBarcodeClick.setOnClickListener(null);
    viewMobileBarcodeClick = null;
    viewVipClick.setOnClickListener(null);
    viewVipClick = null;
    viewSettingClick.setOnClickListener(null);
    viewSettingClick = null;
    viewBackupClick.setOnClickListener(null);
    viewBackupClick = null;
    viewDateClick.setOnClickListener(null);
    viewDateClick = null;
    viewCenterControlClick.setOnClickListener(null);
    viewCenterControlClick = null;
    // The add button is the only view here that also had a long-press listener, so that listener
    // is removed too.
    viewAddClick.setOnClickListener(null);
    viewAddClick.setOnLongClickListener(null);
    viewAddClick = null;
    viewAccountClick.setOnClickListener(null);
    viewAccountClick = null;
    viewCalendarClick.setOnClickListener(null);
    viewCalendarClick = null;
  }
}
