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

import binding.ViewClickListener;
import binding.ViewFinder;

/**
 * Connects the views of an ExpenseFragment layout to the fragment's fields and click handlers, and
 * undoes this in unbind. Each viewX field below keeps a view that was given a listener, so that
 * unbind can remove it. A new click binding needs a field here and a matching clear in unbind.
 */
public class ExpenseFragment_ViewBinding implements Unbinder {
  public ExpenseFragment target;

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
   * listener below captures it. Views that only need a field use findTypedView. Views that also
   * take a listener are looked up once with findView and then cast, so the typed field and the
   * listener refer to the same instance.
   */
  public ExpenseFragment_ViewBinding(final ExpenseFragment target, View source) {
    this.target = target;

    View view;
    // The description string names every member tied to this id. It is the text passed to
    // ViewFinder with the lookup, so keep it in step when a binding changes.
    view = ViewFinder.findView(source, R.id.iPhoto, "field 'mImgPhoto', method 'onViewClicked', and method 'showPhotoDetailMenu'");
    target.mImgPhoto = ViewFinder.castView(view, R.id.iPhoto, "field 'mImgPhoto'", ImageView.class);
    viewPhoto = view;
    // Every click binding in this class routes to the single onViewClicked(v), so that method has
    // to tell the views apart by v.
    view.setOnClickListener(new ViewClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The photo view carries both a click and a long-click listener. On Android, a long press
    // whose handler returns true is consumed and no click follows it. So the value of
    // showPhotoDetailMenu decides whether onViewClicked also runs after a long press.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.showPhotoDetailMenu();
      }
    });
    // This field has no listener, so no viewX field is kept for it and unbind only nulls it.
    target.mTextPhoto = ViewFinder.findTypedView(source, R.id.iPhotoTitle, "field 'mTextPhoto'", TextView.class);
    view = ViewFinder.findView(source, R.id.iMoney, "field 'mEdMoney' and method 'onViewClicked'");
    target.mEdMoney = ViewFinder.castView(view, R.id.iMoney, "field 'mEdMoney'", EditText.class);
    viewMoney = view;
    view.setOnClickListener(new ViewClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = ViewFinder.findView(source, R.id.iDate, "field 'mEdDate' and method 'onViewClicked'");
    target.mEdDate = ViewFinder.castView(view, R.id.iDate, "field 'mEdDate'", EditText.class);
    viewDate = view;
    view.setOnClickListener(new ViewClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTitleKind = ViewFinder.findTypedView(source, R.id.title_kind, "field 'mTitleKind'", TextView.class);
    target.mSpKind = ViewFinder.findTypedView(source, R.id.iKind, "field 'mSpKind'", CWSpinner.class);
    target.mTitleKinds = ViewFinder.findTypedView(source, R.id.title_skind, "field 'mTitleKinds'", TextView.class);
    target.mSpKinds = ViewFinder.findTypedView(source, R.id.iKind_small, "field 'mSpKinds'", CWSpinner.class);
    target.mTitleAccount = ViewFinder.findTypedView(source, R.id.title_account, "field 'mTitleAccount'", TextView.class);
    target.mSpAcc = ViewFinder.findTypedView(source, R.id.iAccount, "field 'mSpAcc'", CWSpinner.class);
    target.mTitleItem = ViewFinder.findTypedView(source, R.id.title_item, "field 'mTitleItem'", TextView.class);
    target.mSpItem = ViewFinder.findTypedView(source, R.id.iItem, "field 'mSpItem'", CWSpinner.class);
    target.mTitleInvoice = ViewFinder.findTypedView(source, R.id.title_invoice, "field 'mTitleInvoice'", TextView.class);
    view = ViewFinder.findView(source, R.id.iInvoice, "field 'mEdInvoice' and method 'onViewClicked'");
    target.mEdInvoice = ViewFinder.castView(view, R.id.iInvoice, "field 'mEdInvoice'", EditText.class);
    viewInvoice = view;
    view.setOnClickListener(new ViewClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTitleRemark = ViewFinder.findTypedView(source, R.id.title_remark, "field 'mTitleRemark'", TextView.class);
    view = ViewFinder.findView(source, R.id.iRemark, "field 'mEdRemark' and method 'onViewClicked'");
    target.mEdRemark = ViewFinder.castView(view, R.id.iRemark, "field 'mEdRemark'", EditText.class);
    viewRemark = view;
    view.setOnClickListener(new ViewClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTitleVoice = ViewFinder.findTypedView(source, R.id.title_voice, "field 'mTitleVoice'", TextView.class);
    view = ViewFinder.findView(source, R.id.btnVoice, "field 'mBtnVoice' and method 'onViewClicked'");
    target.mBtnVoice = ViewFinder.castView(view, R.id.btnVoice, "field 'mBtnVoice'", ImageView.class);
    viewVoice = view;
    view.setOnClickListener(new ViewClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mEditLocation = ViewFinder.findTypedView(source, R.id.iLocation, "field 'mEditLocation'", EditText.class);
    view = ViewFinder.findView(source, R.id.btnLocation, "field 'mBtnLocation' and method 'onViewClicked'");
    target.mBtnLocation = ViewFinder.castView(view, R.id.btnLocation, "field 'mBtnLocation'", ImageView.class);
    viewLocation = view;
    view.setOnClickListener(new ViewClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mOutHeader = ViewFinder.findTypedView(source, R.id.outHeader, "field 'mOutHeader'", LinearLayout.class);
    target.mScrollview = ViewFinder.findTypedView(source, R.id.scrollview, "field 'mScrollview'", ScrollView.class);
    // Save-and-new and save both go through onViewClicked; only the view passed in separates them.
    view = ViewFinder.findView(source, R.id.btnSaveNew_in, "field 'mBtnSaveNew' and method 'onViewClicked'");
    target.mBtnSaveNew = ViewFinder.castView(view, R.id.btnSaveNew_in, "field 'mBtnSaveNew'", Button.class);
    viewSaveNew = view;
    view.setOnClickListener(new ViewClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = ViewFinder.findView(source, R.id.btnSave_in, "field 'mBtnSave' and method 'onViewClicked'");
    target.mBtnSave = ViewFinder.castView(view, R.id.btnSave_in, "field 'mBtnSave'", Button.class);
    viewSave = view;
    view.setOnClickListener(new ViewClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mBottomLine = ViewFinder.findTypedView(source, R.id.bottom_line, "field 'mBottomLine'", LinearLayout.class);
    target.mBottom = ViewFinder.findTypedView(source, R.id.bottom, "field 'mBottom'", RelativeLayout.class);
    target.mBg = ViewFinder.findTypedView(source, R.id.bg_inview, "field 'mBg'", RelativeLayout.class);
    view = ViewFinder.findView(source, R.id.btnInvoice, "field 'mBtnInvoice' and method 'onViewClicked'");
    target.mBtnInvoice = ViewFinder.castView(view, R.id.btnInvoice, "field 'mBtnInvoice'", Button.class);
    viewInvoiceButton = view;
    view.setOnClickListener(new ViewClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mPhotoGroup = ViewFinder.findTypedView(source, R.id.photoGroup, "field 'mPhotoGroup'", RelativeLayout.class);
    target.mTitleMoney = ViewFinder.findTypedView(source, R.id.title_money, "field 'mTitleMoney'", TextView.class);
    target.mTitleStartDate = ViewFinder.findTypedView(source, R.id.title_sdate, "field 'mTitleStartDate'", TextView.class);
    target.mTopTitleGroup = ViewFinder.findTypedView(source, R.id.topTitleGroup, "field 'mTopTitleGroup'", LinearLayout.class);
    target.mTitleEdate = ViewFinder.findTypedView(source, R.id.title_edate, "field 'mTitleEdate'", TextView.class);
    view = ViewFinder.findView(source, R.id.iEndDate, "field 'mEdEndDate' and method 'onViewClicked'");
    target.mEdEndDate = ViewFinder.castView(view, R.id.iEndDate, "field 'mEdEndDate'", EditText.class);
    viewEndDate = view;
    view.setOnClickListener(new ViewClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mEndDateGroup = ViewFinder.findTypedView(source, R.id.edateGroup, "field 'mEndDateGroup'", LinearLayout.class);
    target.mTitleFreq = ViewFinder.findTypedView(source, R.id.title_freq, "field 'mTitleFreq'", TextView.class);
    target.mSpFrequency = ViewFinder.findTypedView(source, R.id.iFrequency, "field 'mSpFrequency'", CWSpinner.class);
    target.mFreqGroup = ViewFinder.findTypedView(source, R.id.freqGroup, "field 'mFreqGroup'", LinearLayout.class);
    target.mInvoiceGroup = ViewFinder.findTypedView(source, R.id.invoiceGroup, "field 'mInvoiceGroup'", LinearLayout.class);
    target.mTitleLocation = ViewFinder.findTypedView(source, R.id.title_location, "field 'mTitleLocation'", TextView.class);
    target.mLocationGroup = ViewFinder.findTypedView(source, R.id.locationGroup, "field 'mLocationGroup'", LinearLayout.class);
    view = ViewFinder.findView(source, R.id.btnQRCodeScan, "field 'mBtnQRCodeScan' and method 'onViewClicked'");
    target.mBtnQRCodeScan = ViewFinder.castView(view, R.id.btnQRCodeScan, "field 'mBtnQRCodeScan'", ImageView.class);
    viewQRCodeScan = view;
    view.setOnClickListener(new ViewClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mStoreGroup = ViewFinder.findTypedView(source, R.id.storeGroup, "field 'mStoreGroup'", LinearLayout.class);
    target.mSpStore = ViewFinder.findTypedView(source, R.id.iStore, "field 'mSpStore'", CWSpinner.class);
    target.mPayGroup = ViewFinder.findTypedView(source, R.id.payGroup, "field 'mPayGroup'", LinearLayout.class);
    target.mSpPay = ViewFinder.findTypedView(source, R.id.iPay, "field 'mSpPay'", CWSpinner.class);
  }

  @Override
  public void unbind() {
    ExpenseFragment target = this.target;
    // Reading target into a local and clearing the field before anything else makes a second call
    // throw IllegalStateException instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point the fragment's view fields are null. Fragment code that runs later cannot
    // assume they are set.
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

    // Listeners are removed as well as fields because each anonymous listener captures target. A
    // view that outlives the unbind would otherwise keep the fragment reachable. The photo view
    // had two listeners, so both are cleared.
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
