/*
 * Binds the expense form's views from a root view into ExpenseFragment's fields, and sends clicks
 * from twelve of those views to the fragment. The constructor looks up each id in source and
 * assigns the typed view to a field on target. For each clickable view it attaches a debounced
 * listener that forwards to target.onViewClicked, and keeps that view in a field here. The photo
 * view also gets a long-press listener. unbind runs after the constructor and only once: it nulls
 * every target field, removes the listeners from the kept views and drops them.
 */
package valneria.viewcontroller.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.lib.valneria.R;

import valneria.view.CWSpinner;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ExpenseFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared only by unbind. A null here is how unbind detects that the
   * bindings were already cleared.
   */
  public ExpenseFragment target;

  /**
   * Only views that got a listener are kept, one field each, so unbind can remove those listeners.
   * Views bound only to a target field are not kept here.
   */
  public View viewPhoto;
  public View viewMoney;
  public View viewDate;
  public View viewInvoice;
  public View viewRemark;
  public View viewVoice;
  public View viewLocation;
  public View viewSaveNew;
  public View viewSave;
  public View viewInvoiceButton;
  public View viewEndDate;
  public View viewQRCodeScan;

  /**
   * All bindings are made here at once from source. target is final because every anonymous
   * listener below captures it. Views that only need a field use findRequiredViewAsType. Views that also
   * take a listener are looked up once with findRequiredView and then cast, so the typed field and the
   * listener refer to the same instance.
   */
  public ExpenseFragment_ViewBinding(final ExpenseFragment target, View source) {
    this.target = target;

    // Reused for every lookup that also attaches a listener. Each cast and each kept-field
    // assignment must happen before the next findRequiredView overwrites it.
    View view;
    // The description string names every member tied to this id. It is the text passed to
    // Utils with the lookup, so keep it in step when a binding changes.
    view = Utils.findRequiredView(source, R.id.iPhoto, "field 'mImgPhoto', method 'onViewClicked', and method 'showPhotoDetailMenu'");
    // Per Butter Knife, castView throws IllegalStateException naming the field if the view under
    // this id is not an ImageView. findRequiredView throws the same way when source has no such
    // id. Fields assigned before the throw stay set on target.
    target.mImgPhoto = Utils.castView(view, R.id.iPhoto, "field 'mImgPhoto'", ImageView.class);
    // unbind reaches the photo view only through this field, to remove both its click and
    // long-press listeners.
    viewPhoto = view;
    // Butter Knife's DebouncingOnClickListener ignores clicks that arrive before its re-enable
    // post has run on the main thread. A fast double tap therefore reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every click listener here passes its view to the same onViewClicked, so that method must
        // branch on which view it received.
        target.onViewClicked(v);
      }
    });
    // The photo view is the only view in this class with a long-press listener, and that listener
    // is not debounced.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // Android uses this boolean directly. True consumes the long press, so no click follows
        // when the finger lifts. False lets the release also trigger the debounced click above.
        return target.showPhotoDetailMenu();
      }
    });
    // The photo caption only needs a field, so it is bound by type in one call and not kept for
    // unbind.
    target.mTextPhoto = Utils.findRequiredViewAsType(source, R.id.iPhotoTitle, "field 'mTextPhoto'", TextView.class);
    // The money EditText takes clicks as well as text input. Its click goes to the same
    // onViewClicked as the buttons.
    view = Utils.findRequiredView(source, R.id.iMoney, "field 'mEdMoney' and method 'onViewClicked'");
    target.mEdMoney = Utils.castView(view, R.id.iMoney, "field 'mEdMoney'", EditText.class);
    viewMoney = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iDate, "field 'mEdDate' and method 'onViewClicked'");
    target.mEdDate = Utils.castView(view, R.id.iDate, "field 'mEdDate'", EditText.class);
    viewDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The kind, small-kind, account and item pickers are CWSpinner fields. This class attaches no
    // listener to them, so a selection does not pass through onViewClicked.
    target.mTitleKind = Utils.findRequiredViewAsType(source, R.id.title_kind, "field 'mTitleKind'", TextView.class);
    target.mSpKind = Utils.findRequiredViewAsType(source, R.id.iKind, "field 'mSpKind'", CWSpinner.class);
    target.mTitleKinds = Utils.findRequiredViewAsType(source, R.id.title_skind, "field 'mTitleKinds'", TextView.class);
    target.mSpKinds = Utils.findRequiredViewAsType(source, R.id.iKind_small, "field 'mSpKinds'", CWSpinner.class);
    target.mTitleAccount = Utils.findRequiredViewAsType(source, R.id.title_account, "field 'mTitleAccount'", TextView.class);
    target.mSpAcc = Utils.findRequiredViewAsType(source, R.id.iAccount, "field 'mSpAcc'", CWSpinner.class);
    target.mTitleItem = Utils.findRequiredViewAsType(source, R.id.title_item, "field 'mTitleItem'", TextView.class);
    target.mSpItem = Utils.findRequiredViewAsType(source, R.id.iItem, "field 'mSpItem'", CWSpinner.class);
    target.mTitleInvoice = Utils.findRequiredViewAsType(source, R.id.title_invoice, "field 'mTitleInvoice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iInvoice, "field 'mEdInvoice' and method 'onViewClicked'");
    target.mEdInvoice = Utils.castView(view, R.id.iInvoice, "field 'mEdInvoice'", EditText.class);
    viewInvoice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTitleRemark = Utils.findRequiredViewAsType(source, R.id.title_remark, "field 'mTitleRemark'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iRemark, "field 'mEdRemark' and method 'onViewClicked'");
    target.mEdRemark = Utils.castView(view, R.id.iRemark, "field 'mEdRemark'", EditText.class);
    viewRemark = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTitleVoice = Utils.findRequiredViewAsType(source, R.id.title_voice, "field 'mTitleVoice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnVoice, "field 'mBtnVoice' and method 'onViewClicked'");
    target.mBtnVoice = Utils.castView(view, R.id.btnVoice, "field 'mBtnVoice'", ImageView.class);
    viewVoice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mEditLocation = Utils.findRequiredViewAsType(source, R.id.iLocation, "field 'mEditLocation'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnLocation, "field 'mBtnLocation' and method 'onViewClicked'");
    target.mBtnLocation = Utils.castView(view, R.id.btnLocation, "field 'mBtnLocation'", ImageView.class);
    viewLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Layout containers are bound the same way as leaf views. Each lookup starts from source, so
    // it does not depend on the containers bound before it.
    target.mOutHeader = Utils.findRequiredViewAsType(source, R.id.outHeader, "field 'mOutHeader'", LinearLayout.class);
    target.mScrollview = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'mScrollview'", ScrollView.class);
    // The save-new and save buttons share onViewClicked with every other clickable view here.
    view = Utils.findRequiredView(source, R.id.btnSaveNew_in, "field 'mBtnSaveNew' and method 'onViewClicked'");
    target.mBtnSaveNew = Utils.castView(view, R.id.btnSaveNew_in, "field 'mBtnSaveNew'", Button.class);
    viewSaveNew = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSave_in, "field 'mBtnSave' and method 'onViewClicked'");
    target.mBtnSave = Utils.castView(view, R.id.btnSave_in, "field 'mBtnSave'", Button.class);
    viewSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mBottomLine = Utils.findRequiredViewAsType(source, R.id.bottom_line, "field 'mBottomLine'", LinearLayout.class);
    target.mBottom = Utils.findRequiredViewAsType(source, R.id.bottom, "field 'mBottom'", RelativeLayout.class);
    target.mBg = Utils.findRequiredViewAsType(source, R.id.bg_inview, "field 'mBg'", RelativeLayout.class);
    // The invoice button is kept in viewInvoiceButton, and viewInvoice holds the invoice EditText.
    // Both go to onViewClicked.
    view = Utils.findRequiredView(source, R.id.btnInvoice, "field 'mBtnInvoice' and method 'onViewClicked'");
    target.mBtnInvoice = Utils.castView(view, R.id.btnInvoice, "field 'mBtnInvoice'", Button.class);
    viewInvoiceButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mPhotoGroup = Utils.findRequiredViewAsType(source, R.id.photoGroup, "field 'mPhotoGroup'", RelativeLayout.class);
    target.mTitleMoney = Utils.findRequiredViewAsType(source, R.id.title_money, "field 'mTitleMoney'", TextView.class);
    target.mTitleStartDate = Utils.findRequiredViewAsType(source, R.id.title_sdate, "field 'mTitleStartDate'", TextView.class);
    target.mTopTitleGroup = Utils.findRequiredViewAsType(source, R.id.topTitleGroup, "field 'mTopTitleGroup'", LinearLayout.class);
    target.mTitleEdate = Utils.findRequiredViewAsType(source, R.id.title_edate, "field 'mTitleEdate'", TextView.class);
    // The end-date EditText is bound like the start date: a field, a kept view and a debounced
    // click.
    view = Utils.findRequiredView(source, R.id.iEndDate, "field 'mEdEndDate' and method 'onViewClicked'");
    target.mEdEndDate = Utils.castView(view, R.id.iEndDate, "field 'mEdEndDate'", EditText.class);
    viewEndDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mEndDateGroup = Utils.findRequiredViewAsType(source, R.id.edateGroup, "field 'mEndDateGroup'", LinearLayout.class);
    target.mTitleFreq = Utils.findRequiredViewAsType(source, R.id.title_freq, "field 'mTitleFreq'", TextView.class);
    target.mSpFrequency = Utils.findRequiredViewAsType(source, R.id.iFrequency, "field 'mSpFrequency'", CWSpinner.class);
    target.mFreqGroup = Utils.findRequiredViewAsType(source, R.id.freqGroup, "field 'mFreqGroup'", LinearLayout.class);
    target.mInvoiceGroup = Utils.findRequiredViewAsType(source, R.id.invoiceGroup, "field 'mInvoiceGroup'", LinearLayout.class);
    target.mTitleLocation = Utils.findRequiredViewAsType(source, R.id.title_location, "field 'mTitleLocation'", TextView.class);
    target.mLocationGroup = Utils.findRequiredViewAsType(source, R.id.locationGroup, "field 'mLocationGroup'", LinearLayout.class);
    // The QR scan button is the twelfth and last view that gets a listener. It is also the last
    // view unbind detaches.
    view = Utils.findRequiredView(source, R.id.btnQRCodeScan, "field 'mBtnQRCodeScan' and method 'onViewClicked'");
    target.mBtnQRCodeScan = Utils.castView(view, R.id.btnQRCodeScan, "field 'mBtnQRCodeScan'", ImageView.class);
    viewQRCodeScan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The store and pay spinners, and their group containers, only get fields. No listener is
    // attached here.
    target.mStoreGroup = Utils.findRequiredViewAsType(source, R.id.storeGroup, "field 'mStoreGroup'", LinearLayout.class);
    target.mSpStore = Utils.findRequiredViewAsType(source, R.id.iStore, "field 'mSpStore'", CWSpinner.class);
    target.mPayGroup = Utils.findRequiredViewAsType(source, R.id.payGroup, "field 'mPayGroup'", LinearLayout.class);
    target.mSpPay = Utils.findRequiredViewAsType(source, R.id.iPay, "field 'mSpPay'", CWSpinner.class);
  }

  @Override
  public void unbind() {
    ExpenseFragment target = this.target;
    // The field is copied into a local and tested once. A second call finds it null and throws
    // instead of nulling the fragment's fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so any later call to unbind fails with the message above.
    this.target = null;

    // Nulling each field drops the fragment's references to these views. Fragment code that reads
    // one of them after unbind gets null.
    target.mImgPhoto = null;
    target.mTextPhoto = null;
    target.mEdMoney = null;
    target.mEdDate = null;
    target.mTitleKind = null;
    target.mSpKind = null;
    target.mTitleKinds = null;
    target.mSpKinds = null;
    target.mTitleAccount = null;
    target.mSpAcc = null;
    target.mTitleItem = null;
    target.mSpItem = null;
    target.mTitleInvoice = null;
    target.mEdInvoice = null;
    target.mTitleRemark = null;
    target.mEdRemark = null;
    target.mTitleVoice = null;
    target.mBtnVoice = null;
    target.mEditLocation = null;
    target.mBtnLocation = null;
    target.mOutHeader = null;
    target.mScrollview = null;
    target.mBtnSaveNew = null;
    target.mBtnSave = null;
    target.mBottomLine = null;
    target.mBottom = null;
    target.mBg = null;
    target.mBtnInvoice = null;
    target.mPhotoGroup = null;
    target.mTitleMoney = null;
    target.mTitleStartDate = null;
    target.mTopTitleGroup = null;
    target.mTitleEdate = null;
    target.mEdEndDate = null;
    target.mEndDateGroup = null;
    target.mTitleFreq = null;
    target.mSpFrequency = null;
    target.mFreqGroup = null;
    target.mInvoiceGroup = null;
    target.mTitleLocation = null;
    target.mLocationGroup = null;
    target.mBtnQRCodeScan = null;
    target.mStoreGroup = null;
    target.mSpStore = null;
    target.mPayGroup = null;
    target.mSpPay = null;

    // Listeners are removed because each anonymous listener holds target. A view still holding one
    // would keep the fragment reachable. The photo view also loses its long-press listener, then
    // each kept view field is nulled.
    viewPhoto.setOnClickListener(null);
    viewPhoto.setOnLongClickListener(null);
    viewPhoto = null;
    viewMoney.setOnClickListener(null);
    viewMoney = null;
    viewDate.setOnClickListener(null);
    viewDate = null;
    viewInvoice.setOnClickListener(null);
    viewInvoice = null;
    viewRemark.setOnClickListener(null);
    viewRemark = null;
    viewVoice.setOnClickListener(null);
    viewVoice = null;
    viewLocation.setOnClickListener(null);
    viewLocation = null;
    viewSaveNew.setOnClickListener(null);
    viewSaveNew = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
    viewInvoiceButton.setOnClickListener(null);
    viewInvoiceButton = null;
    viewEndDate.setOnClickListener(null);
    viewEndDate = null;
    viewQRCodeScan.setOnClickListener(null);
    viewQRCodeScan = null;
  }
}
