/*
 * Drives a single screen for entering or editing one income or expense entry. The same screen also
 * serves a recurring cycle and a saved template; recordMode picks which, and kindMode picks
 * expense or income. The newInstance factories pack these choices into an argument Bundle.
 * onCreateView unpacks them, fills the kind, sub-kind, account and item spinners from DBMethod,
 * and then calls the loader for the mode when an existing entry is being edited. The selection
 * listeners chain the spinners: a kind reloads its sub-kinds, and a sub-kind may reload stores. On
 * save, onSaveClicked validates the form and then calls either saveRecord or saveAsTemplate. The
 * list fields must stay index-aligned with their spinners, because every save reads entries by
 * selected position.
 */
package valneria.viewcontroller.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.calendar.InvoiceEntryFragment;
import app.feature.CycleRecords;
import app.feature.CycleRepository;
import app.feature.KindEditDialog;
import app.feature.LanguageCheck;
import app.invoice.Invoice;
import app.invoice.InvoiceLookup;
import app.location.LocationTracker;
import app.theme.ThemeManager;

import adapters.ChoiceListAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.Unbinder;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.enums.ERecordMode;
import valneria.helper.ActivityHelper;
import valneria.helper.MemberHelper;
import valneria.helper.cloud.CWCloudManager;
import valneria.helper.database.DBMethod;
import valneria.helper.database.DBMethod.EKindMode;
import valneria.model.DataAccount;
import valneria.model.DataBase;
import valneria.model.DataCycle;
import valneria.model.DataItem;
import valneria.model.DataKind;
import valneria.model.DataRec;
import valneria.model.DataSubKind;
import valneria.utils.BitmapUtils;
import valneria.utils.DateUtils;
import valneria.utils.DecimalUtils;
import valneria.utils.DialogHelper;
import valneria.utils.LogUtils;
import valneria.utils.PrefUtils;
import valneria.view.CWSpinner;
import valneria.viewcontroller.CashMapActivity;
import valneria.viewcontroller.ExpenseManagerActivity;
import valneria.viewcontroller.openbank.AccountEditActivity;

import api.CloudRepository;

import analytics.Analytics;

import valneria.helper.database.DatabaseHelper;

import store.StoreQuery;

import storedata.StoreList;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Overrides the callbacks of InvoiceEntryFragment for number entry, date picking, cropping,
 * location, voice and invoice scans. photoPath, refreshParent, applyTextInput, pickDate,
 * startQrScan, chooseImageSource and closeActivity are not declared in this class and come from
 * that base class.
 */
public class ExpenseFragment extends InvoiceEntryFragment {
    @BindView(R.id.topTitleGroup)
    public LinearLayout mTopTitleGroup;
    @BindView(R.id.iEndDate)
    public EditText mEdEndDate;
    @BindView(R.id.iDate)
    public EditText mEdDate;
    @BindView(R.id.edateGroup)
    public LinearLayout mEndDateGroup;
    @BindView(R.id.freqGroup)
    public LinearLayout mFreqGroup;
    @BindView(R.id.iFrequency)
    public CWSpinner mSpFrequency;
    @BindView(R.id.title_sdate)
    public TextView mTitleStartDate;
    @BindView(R.id.title_money)
    public TextView mTitleMoney;
    @BindView(R.id.photoGroup)
    public RelativeLayout mPhotoGroup;
    @BindView(R.id.invoiceGroup)
    public LinearLayout mInvoiceGroup;
    @BindView(R.id.bg_inview)
    public RelativeLayout mBg;
    @BindView(R.id.title_kind)
    public TextView mTitleKind;
    @BindView(R.id.title_skind)
    public TextView mTitleKinds;
    @BindView(R.id.title_account)
    public TextView mTitleAccount;
    @BindView(R.id.bottom_line)
    public LinearLayout mBottomLine;
    @BindView(R.id.outHeader)
    public LinearLayout mOutHeader;
    @BindView(R.id.scrollview)
    public ScrollView mScrollview;
    @BindView(R.id.title_item)
    public TextView mTitleItem;
    @BindView(R.id.title_remark)
    public TextView mTitleRemark;
    @BindView(R.id.storeGroup)
    public LinearLayout mStoreGroup;
    @BindView(R.id.payGroup)
    public LinearLayout mPayGroup;
    @BindView(R.id.locationGroup)
    public LinearLayout mLocationGroup;
    @BindView(R.id.iMoney)
    public EditText mEdMoney;
    @BindView(R.id.title_edate)
    public TextView mTitleEdate;
    @BindView(R.id.title_voice)
    public TextView mTitleVoice;
    @BindView(R.id.iInvoice)
    public EditText mEdInvoice;
    @BindView(R.id.title_invoice)
    public TextView mTitleInvoice;
    @BindView(R.id.title_location)
    public TextView mTitleLocation;
    @BindView(R.id.iLocation)
    public EditText mEditLocation;
    @BindView(R.id.btnLocation)
    public ImageView mBtnLocation;

    @BindView(R.id.iPhotoTitle)
    public TextView mTextPhoto;
    @BindView(R.id.iPhoto)
    public ImageView mImgPhoto;

    @BindView(R.id.iRemark)
    public EditText mEdRemark;

    @BindView(R.id.bottom)
    public RelativeLayout mBottom;
    @BindView(R.id.btnSave_in)
    public Button mBtnSave;
    @BindView(R.id.btnSaveNew_in)
    public Button mBtnSaveNew;
    @BindView(R.id.btnVoice)
    public ImageView mBtnVoice;
    @BindView(R.id.title_freq)
    public TextView mTitleFreq;
    @BindView(R.id.iItem)
    public CWSpinner mSpItem;
    @BindView(R.id.iAccount)
    public CWSpinner mSpAcc;
    @BindView(R.id.iKind_small)
    public CWSpinner mSpKinds;
    @BindView(R.id.iKind)
    public CWSpinner mSpKind;
    @BindView(R.id.iStore)
    public CWSpinner mSpStore;
    @BindView(R.id.iPay)
    public CWSpinner mSpPay;
    @BindView(R.id.btnInvoice)
    public Button mBtnInvoice;
    @BindView(R.id.btnQRCodeScan)
    public ImageView mBtnQRCodeScan;

    /**
     * Each list backs the adapter of one spinner, and saves read it with
     * get(getSelectedItemPosition()). Whenever a list is reassigned, its adapter must be rebuilt
     * at once, or positions point into a stale list.
     */
    public List<DataAccount> accounts = new ArrayList<>();
    public List<DataItem> items = new ArrayList<DataItem>();
    public List<DataSubKind> subKinds = new ArrayList<DataSubKind>();
    public List<DataKind> kinds = new ArrayList<DataKind>();
    public List<DataBase> frequencies = new ArrayList<>();
    /**
     * Overwritten in onCreateView from the "OpenMode" argument: 1 gives expense and any other
     * value gives income.
     */
    public EKindMode kindMode = EKindMode.income;
    public ERecordMode recordMode = ERecordMode.Normal;
    public Unbinder unbinder;
    public DatabaseHelper database;
    public ChoiceListAdapter kindAdapter, kindsAdapter, accountAdapter, itemAdapter,
            frequencyAdapter, storeAdapter, payAdapter;
    /**
     * The host activity's own Intent. onCreateView merges the arguments into it, saveRecord adds
     * the form fields, and the same Intent goes back through setResult.
     */
    public Intent intent;
    /**
     * Set only by loadRecordData, to the loaded row's ID as text. For a new entry it stays null,
     * so the "_ID" extra is null.
     */
    public String recordId;
    /**
     * Static, so a value set before the fragment exists is still seen by onActivityCreated.
     */
    public static boolean autoScanOnResume = false;
    /**
     * Filled from a loaded record or cycle. While gpsLatLng is non-empty, onLocationPicked ignores
     * picked locations.
     */
    public String gpsLatLng = "", address = "";
    /**
     * sourceMode is "1" only when newInstance got a positive recordId and is null otherwise. A
     * non-null sourceMode is what every save path reads as "edit existing". sourceModeId becomes
     * "0" when no "modeid" was given, because getInt defaults to 0.
     */
    public String sourceMode, sourceModeId;
    /**
     * suppressKindSelect is raised before a kind list is loaded by code, so the first kind
     * selection that follows does not pop open the sub-kind list. kindSelectListener lowers it
     * after each run.
     */
    public boolean fromExistingRecord, suppressKindSelect = true;
    /**
     * Read from the loaded cycle and written back unchanged into the cycle that saveRecord builds.
     */
    public String lastUpdateDate;
    public LatLng latLng;
    /**
     * The amount and account the edited record had when loaded. saveRecord undoes that amount on
     * that account before it applies the new amount. For a new entry they stay "0" and 0 and are
     * not read.
     */
    public String originalMoney = "0";
    public int originalAccountId = 0;
    /**
     * The number and the random code are joined as "number,randomCode" into the "Invoice" extra.
     * loadRecordData splits them at the comma.
     */
    public String invoiceNumber = "";
    public String invoiceRandomCode = "";
    public String invoiceJson = "";
    /**
     * The invoice number as it was at the last scan. applyInvoiceResponse applies an asynchronous
     * reply only while this still equals that reply's number, and saveRecord clears it.
     */
    public String invoiceEditText;
    /**
     * Spinner positions captured after loading and after each save-new. onDataChanged restores
     * them after it rebuilds the adapters.
     */
    public int accountIndex = 0, kindIndex = 0, kindsIndex = 0, itemIndex = 0;
    public String templateName;

    /**
     * Opens a record by ID with no preset date. A recordId of 0 opens a blank entry.
     */
    public static InvoiceEntryFragment newInstance(EKindMode kindMode, int recordId, ERecordMode recordMode) {
        return newInstance(kindMode, recordId, null, recordMode);
    }

    /**
     * Packs the choices into arguments. For example, expense with recordId 42, a null date and
     * Cycle mode stores OpenMode 1, mode "1", modeid 42, no "exdate", and the Cycle value under
     * "Mode_Recording". A kindMode other than expense or income leaves OpenMode out, so
     * onCreateView reads 0 and treats the screen as income.
     */
    public static InvoiceEntryFragment newInstance(EKindMode kindMode, int recordId, String date,
                                                   ERecordMode recordMode) {
        ExpenseFragment fragment = new ExpenseFragment();
        Bundle bundle = new Bundle();
        switch (kindMode) {
            case expense:
                bundle.putInt("OpenMode", 1);
                break;
            case income:
                bundle.putInt("OpenMode", 2);
                break;
            default:
                break;
        }
        if (recordId > 0) {
            bundle.putString("mode", "1");
            bundle.putInt("modeid", recordId);
        }
        if (!PrefUtils.isEmpty(date)) {
            bundle.putString("exdate", date);
        }
        bundle.putInt("Mode_Recording", recordMode.getValue());
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Opens a blank entry with a preset date, because recordId 0 adds no "mode" or "modeid".
     */
    public static InvoiceEntryFragment newInstance(EKindMode kindMode, String date, ERecordMode recordMode) {
        return newInstance(kindMode, 0, date, recordMode);
    }

    /**
     * Order matters here. Views are bound first. The accounts and kinds are loaded before any
     * loader runs, because the loaders look up positions in those lists. fromExistingRecord is set
     * before loadAccountSpinner, because loadAccounts reads it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_expense, null);
        unbinder = ButterKnife.bind(this, view);

        // Runs before any getString call below, so the spinner labels and titles are resolved
        // after the locale is applied.
        main.setLocale(getActivity(), main.languageCode);
        Bundle bundle = getArguments();
        int mode = bundle.getInt("OpenMode");
        // An unknown stored value gives null from fromInt, which falls back to Normal.
        recordMode = ERecordMode.fromInt(bundle.getInt("Mode_Recording", 0));
        if (recordMode == null)
            recordMode = ERecordMode.Normal;
        kindMode = mode == 1 ? EKindMode.expense : EKindMode.income;
        database = new DatabaseHelper(getActivity());

        intent = getActivity().getIntent();
        sourceMode = bundle.getString("mode");
        sourceModeId = String.valueOf(bundle.getInt("modeid"));
        // The text set here is always replaced by the branch below: either the given date, or
        // today as year/month/day. Calendar.MONTH is zero-based, so month index 2 gives "03" after
        // +1 and padding.
        mEdDate.setText(bundle.getString("exdate") == null ? "" : bundle
                .getString("exdate"));
        String exDate = bundle.getString("exdate");
        if (PrefUtils.isEmpty(exDate)) {
            Calendar today = Calendar.getInstance();
            mEdDate.setText(today.get(Calendar.YEAR) + "/"
                    + main.padTwoDigits(today.get(Calendar.MONTH) + 1) + "/"
                    + main.padTwoDigits(today.get(Calendar.DAY_OF_MONTH)));
        } else {
            mEdDate.setText(exDate);
        }

        // newInstance never sets "exmoney", so the default "0" shows unless a caller adds that key
        // to the arguments another way.
        mEdMoney.setText(bundle.getString("exmoney") == null ? "0" : bundle
                .getString("exmoney"));
        // Merges the arguments into the activity Intent, so keys such as "mode" travel with the
        // Intent that saveRecord returns.
        intent.putExtras(bundle);

        if(recordMode == ERecordMode.Cycle) {
            setupCycleFrequency(bundle);
        }

        // String.valueOf never returns null, so in practice only sourceMode decides this.
        if(sourceMode != null && sourceMode.equalsIgnoreCase("1") && sourceModeId != null) {
            fromExistingRecord = true;
        }

        mSpKind.setLabels(getString(R.string.out_in_dlg_title1), getString(R.string.out_in_dlg_add1));
        mSpKinds.setLabels(getString(R.string.out_in_dlg_title2), getString(R.string.out_in_dlg_add2));
        mSpAcc.setLabels(getString(R.string.out_in_dlg_title3), getString(R.string.out_in_dlg_add3));
        mSpItem.setLabels(getString(R.string.out_in_dlg_title4), getString(R.string.out_in_dlg_add4));
        // Accounts-------------------------------------------------
        DBMethod method = new DBMethod();
        // Load Data
        accounts.clear();

        // Fills accounts before the store block below reads accounts.get(0).
        loadAccountSpinner();
        // Kinds-------------------------------------------------
        // Load Data
        suppressKindSelect = true;
        // The clear() empties the old list object. kinds is then pointed at the fresh list that
        // getKinds returns.
        kinds.clear();
        kinds = method.getKinds(getActivity(),
                kindMode);
        kindAdapter = new ChoiceListAdapter(getActivity(), kinds);
        mSpKind.setAdapter(kindAdapter);
        mSpKind.setOnItemSelectedListener(kindSelectListener);
        // This selection runs kindSelectListener, which loads the sub-kinds of the first kind.
        // suppressKindSelect stops that first run from opening the sub-kind list.
        mSpKind.setSelection(0);
        mSpKind.setOnIClickListener(this);

        // Items-------------------------------------------------
        // Load Data
        items.clear();
        items = method.getItems(getActivity());
        itemAdapter = new ChoiceListAdapter(getActivity(), items);
        mSpItem.setAdapter(itemAdapter);
        mSpItem.setOnItemSelectedListener(itemSelectListener);
        mSpItem.setOnIClickListener(this);

        // Invoice and location rows are shown only when LanguageCheck.isEnabled is true.
        if(!LanguageCheck.isEnabled()) {
            mInvoiceGroup.setVisibility(View.GONE);
            mLocationGroup.setVisibility(View.GONE);
        }

        // Store and payment pickers exist only for expenses while MemberHelper.isCategoryLocked is
        // true. The first store list is fetched for kind 1 and sub-kind 1.
        if(MemberHelper.isCategoryLocked(getActivity()) && kindMode == EKindMode.expense) {
            mStoreGroup.setVisibility(View.VISIBLE);
            mSpStore.setLabels(getString(R.string.dlg_title_store), "");
            mSpStore.setShowAdd(false);
            StoreList storeList = StoreQuery.getStores(getActivity(), 1, 1);
            storeAdapter = new ChoiceListAdapter(getActivity(), storeList.names, R.drawable.k2);
            mSpStore.setAdapter(storeAdapter);
            mSpStore.setOnIClickListener(this);
            mSpStore.setOnItemSelectedListener(storeSelectListener);
            // When the first kind has ID 1, the last store name is preselected without running
            // storeSelectListener.
            if(kinds.get(0).ID == 1)
                mSpStore.setSelectionWithNoCallback(storeList.names.size() - 1);
            ArrayList<String> payList = StoreQuery.getPayTypes();
            payAdapter = new ChoiceListAdapter(getActivity(),payList,R.drawable.k113);
            mSpPay.setLabels(getString(R.string.dlg_title_pay), "");
            mSpPay.setShowAdd(false);
            mSpPay.setAdapter(payAdapter);
            mSpPay.setOnIClickListener(this);
            mSpPay.setOnItemSelectedListener(storeSelectListener);
            // The payment row starts visible only when the first account's Icon is "m11", which
            // matches accountSelectListener's rule.
            if("m11".equalsIgnoreCase(accounts.get(0).Icon)) {
                mPayGroup.setVisibility(View.VISIBLE);
            }
        }

        mEdRemark.setOnFocusChangeListener(focusListener);
        mEdInvoice.setOnFocusChangeListener(focusListener);

        // fix nested scrollview scroll problem
        mEdRemark.setOnTouchListener(remarkTouchListener);
        mEdRemark.setVerticalScrollBarEnabled(true);

        // Loaders run only when editing. Each one restores the spinners by ID, so the lists above
        // must already be filled.
        if (sourceMode != null) {
            switch (recordMode) {
                case Normal:
                    loadRecordData();
                    break;
                case Cycle:
                    loadCycleData();
                    break;
                case Templet:
                    loadTemplateData();
                    break;
                default:
                    break;
            }
        }
        // Takes the starting positions after any loader moved the spinners. onDataChanged restores
        // these.
        accountIndex = mSpAcc.getSelectedItemPosition();
        kindIndex = mSpKind.getSelectedItemPosition();
        kindsIndex = mSpKinds.getSelectedItemPosition();
        itemIndex = mSpItem.getSelectedItemPosition();
        if(!PrefUtils.isEmpty(address))
            mEditLocation.setText(address);

        // Runs last, because its visibility choices depend on recordMode, kindMode and
        // fromExistingRecord, all of which are known by now.
        updateButtonVisibility();
        return view;
    }

    /**
     * Unbinds the ButterKnife views and closes the DatabaseHelper opened in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        if (database != null)
            database.close();
    }

    /**
     * Called after onSaveClicked has rejected INVALID_POSITION, so only positions past the end are
     * left to check. For example, a kind position of 5 against 5 kinds is out of range and shows
     * the "re-choose kind" toast. An entry whose ID is negative is rejected with the matching
     * "add" prompt. The checks run kind, sub-kind, account, item, and only the first failure is
     * reported.
     */
    public final boolean validateSelections() {
        int kindPos = mSpKind.getSelectedItemPosition();
        int subKindPos = mSpKinds.getSelectedItemPosition();
        int accPos = mSpAcc.getSelectedItemPosition();
        int itemPos = mSpItem.getSelectedItemPosition();

        if (kindPos >= kinds.size()) {
            main.showToast(getActivity(),
                    getString(R.string.plz_rechoice_kind), false);
            return false;
        }
        if (subKindPos >= subKinds.size()) {
            main.showToast(getActivity(),
                    getString(R.string.plz_rechoice_subkind), false);
            return false;
        }
        if (accPos >= accounts.size()) {
            main.showToast(getActivity(),
                    getString(R.string.plz_rechoice_account), false);
            return false;
        }
        if (itemPos >= items.size()) {
            main.showToast(getActivity(),
                    getString(R.string.plz_rechoice_item), false);
            return false;
        }
        if (kinds.get(kindPos).ID < 0) {
            main.showToast(getActivity(),
                    getString(R.string.plz_add_kind), false);
            return false;
        }
        if (subKinds.get(subKindPos).ID < 0) {
            main.showToast(getActivity(),
                    getString(R.string.plz_add_subkind), false);
            return false;
        }
        if (accounts.get(accPos).ID < 0) {
            main.showToast(getActivity(),
                    getString(R.string.plz_add_account), false);
            return false;
        }
        if (items.get(itemPos).ID < 0) {
            main.showToast(getActivity(),
                    getString(R.string.plz_add_item), false);
            return false;
        }
        return true;
    }

    /**
     * An empty result is stored as "0", so the money field never ends up blank. The null check
     * covers a callback that arrives after onDestroyView.
     */
    @Override
    public void onPhoneNumber(String money) {
        if (PrefUtils.isEmpty(money)) {
            if (mEdMoney != null) {
                mEdMoney.setText("0");
            }
        } else {
            if (mEdMoney != null) {
                mEdMoney.setText(money);
            }
        }
    }

    @Override
    public void onDateSelected(EditText target, StringBuilder date) {
        target.setText(date);
    }

    /**
     * Hides the "add photo" caption and shows the crop with its corners rounded at radius 20.
     */
    @Override
    public void onImageCropped(Bitmap bitmap) {
        if(mTextPhoto == null || mImgPhoto == null || bitmap == null)
            return;
        mTextPhoto.setVisibility(View.GONE);
        mImgPhoto.setImageBitmap(BitmapUtils.roundCorners(bitmap, 20.0F));
    }

    /**
     * Ignored when the loaded entry already had stored coordinates in gpsLatLng. With an address,
     * the text field and the address field both take it. Without one, the field shows "lat,lon",
     * for example "1.5,2.25", and address keeps its old value. latLng is updated either way, and
     * saveRecord writes it as "GPS".
     */
    @Override
    public void onLocationPicked(String address, LatLng loc) {
        if(!PrefUtils.isEmpty(gpsLatLng))
            return;
        if(!PrefUtils.isEmpty(address)) {
            ExpenseFragment.this.address = address;
            if(mEditLocation != null )
                mEditLocation.setText(address);
        } else {
            if(mEditLocation != null )
                mEditLocation.setText(Double.toString(loc.latitude) + ","
                        + Double.toString(loc.longitude));
        }
        latLng = loc;
    }

    /**
     * Reloads accounts and selects the last entry in the new list.
     */
    @Override
    public void onCameraDone() {
        loadAccountSpinner();
        mSpAcc.setSelection(accounts.size() - 1);
    }

    /**
     * Scanned invoices are used only on the expense screen; on income the code is dropped.
     */
    @Override
    public void onInvoiceScanned(String qrCode) {
        if (kindMode == EKindMode.expense) {
            handleInvoiceScan(qrCode);
        }
    }

    /**
     * Rebuilds the account, kind and item adapters from the database and puts back the positions
     * stored in accountIndex, kindIndex, kindsIndex and itemIndex. suppressKindSelect is raised
     * again, so the kind reselection does not pop open the sub-kind list. Returns early when the
     * views are already unbound.
     */
    @Override
    public void onDataChanged() {
        if(mSpAcc == null)
            return;
        DBMethod method = new DBMethod();
        loadAccountSpinner();
        mSpAcc.setSelection(accountIndex);

        suppressKindSelect = true;

        kinds.clear();
        kinds = method.getKinds(getActivity(), kindMode);
        kindAdapter = new ChoiceListAdapter(getActivity(), kinds);
        mSpKind.setAdapter(kindAdapter);
        mSpKind.setOnItemSelectedListener(kindSelectListener);
        mSpKind.setSelection(kindIndex);
        mSpKinds.setSelectionWithNoCallback(kindsIndex);
        mSpKind.setOnIClickListener(this);

        items.clear();
        items = method.getItems(getActivity());
        itemAdapter = new ChoiceListAdapter(getActivity(), items);
        mSpItem.setAdapter(itemAdapter);
        mSpItem.setSelection(itemIndex);
        mSpItem.setOnItemSelectedListener(itemSelectListener);
        mSpItem.setOnIClickListener(this);
    }

    /**
     * Appends the recognised text to whatever the remark already holds, with no separator.
     */
    @Override
    public void onVoiceResultSelected(String voiceText) {
        if(mEdRemark != null) {
            mEdRemark.setText(mEdRemark.getText() + voiceText);
        }
    }

    /**
     * Shared by the remark and invoice fields. scrollBy(0, 10000) asks for a large downward
     * scroll, and ScrollView clamps it to the bottom, which brings the focused field near the end
     * of the form into view.
     */
    public View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            refreshParent();
            if (mScrollview != null)
                mScrollview.scrollBy(0, 10000);
        }
    };

    /**
     * Does nothing on selection. Both the store spinner and the pay spinner use it, and their
     * values are read only at save time through getSelectedTitle.
     */
    public AdapterView.OnItemSelectedListener storeSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Only a position equal to AdapterView.INVALID_POSITION gets handling here: it opens the
     * add-item dialog. An ordinary pick just stays selected.
     */
    public AdapterView.OnItemSelectedListener itemSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            if (position == AdapterView.INVALID_POSITION) {
                main.vibrateAsync(getActivity());
                KindEditDialog d = new KindEditDialog();
                d.showAddItemDialog(getActivity(), new KindEditDialog.ListCallback() {
                    @Override
                    public void onListChanged(List<? extends DataBase> items) {
                        // Replaces items and its adapter together, then selects the last entry. An
                        // empty name or a cancel puts the previous selection back instead.
                        ExpenseFragment.this.items = (List<DataItem>) items;
                        itemAdapter = new ChoiceListAdapter(getActivity(), ExpenseFragment.this.items);
                        mSpItem.setAdapter(itemAdapter);
                        mSpItem.setSelection(ExpenseFragment.this.items.size() - 1);
                    }

                    @Override
                    public void onEmptyName() {
                        mSpItem.restoreSelection();
                    }

                    @Override
                    public void onCancelled() {
                        mSpItem.restoreSelection();
                    }
                });
            }
        }
    };

    /**
     * Does nothing. saveRecord reads the frequency position directly when it builds a cycle.
     */
    public AdapterView.OnItemSelectedListener frequencySelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * 設置自動彈出對話框
     */
    public AdapterView.OnItemSelectedListener kindSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

        // INVALID_POSITION opens the add-kind dialog unless categories are locked. Any other pick
        // reloads the sub-kinds of the current kind. The sub-kind list then opens by itself only
        // when main.autoPopup is on, the new sub-kind adapter holds at least two entries, and the
        // selection was not made by code. kindPosition + 1 >= 1 just requires a position of 0 or
        // more. For example, a user pick of a kind with three sub-kinds pops the list, while the
        // programmatic selection in onCreateView does not, because suppressKindSelect is true
        // there.
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            if (position == AdapterView.INVALID_POSITION) {
                main.vibrateAsync(getActivity());
                if (MemberHelper.isCategoryLocked(getActivity())) {
                    PrefUtils.showToast(getActivity(), getString(R.string.msg_cannot_modify_category));
                    return;
                }
                KindEditDialog d = new KindEditDialog();
                d.showAddKindDialog(getActivity(), new KindEditDialog.ListCallback() {
                    @Override
                    public void onListChanged(List<? extends DataBase> list) {
                        // The dialog hands back the full kind list. The new adapter is built from
                        // it, and the last entry is selected.
                        kinds =   (List<DataKind>)list;
                        kindAdapter = new ChoiceListAdapter(getActivity(), kinds);
                        mSpKind.setAdapter(kindAdapter);
                        mSpKind.setSelection(kinds.size() - 1);
                    }

                    @Override
                    public void onEmptyName() {
                        mSpKind.restoreSelection();
                    }

                    @Override
                    public void onCancelled() {
                        mSpKind.restoreSelection();
                    }
                }, kindMode);
                return;
            }
            // loadSubKinds replaces subKinds and kindsAdapter, so the count check below sees the
            // sub-kinds of the new kind.
            int kindPosition = mSpKind.getSelectedItemPosition();
            loadSubKinds(kindPosition);
            if (main.autoPopup && (kindPosition + 1 >= 1)
                    && (kindsAdapter.getCount() >= 2) && !suppressKindSelect) {
                mSpKinds.performClick();
            }
            // Cleared after every run, so only the first selection after a programmatic load is
            // kept quiet.
            suppressKindSelect = false;

        }
    };

    /**
     * 設置自動彈出對話框
     */
    public AdapterView.OnItemSelectedListener kindsSelectListener = new AdapterView.OnItemSelectedListener() {
        // With nothing selected under a locked category, the store list is still rebuilt for the
        // current kind.
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            if (MemberHelper.isCategoryLocked(getActivity()) && kindMode == EKindMode.expense) {
                loadStoreSpinner();
            }
        }

        // INVALID_POSITION opens the add-sub-kind dialog for the current kind, unless categories
        // are locked or no kind is selected. A real pick instead moves on to the money field while
        // it is empty or "0". For a locked expense, it then rebuilds the store list and opens it
        // when the store row is visible.
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            if (position == AdapterView.INVALID_POSITION) {
                if (MemberHelper.isCategoryLocked(getActivity())) {
                    PrefUtils.showToast(getActivity(), getString(R.string.msg_cannot_modify_category));
                    return;
                }

                int pos = mSpKind.getSelectedItemPosition();
                if(pos < 0 )
                    return;
                main.vibrateAsync(getActivity());
                DataKind aKind = kinds.get(pos);
                KindEditDialog d = new KindEditDialog();
                d.showAddSubKindDialog(getActivity(), new KindEditDialog.ListCallback() {
                    @Override
                    public void onListChanged(List<? extends DataBase> list) {
                        // The returned list replaces subKinds, a new adapter is built from it, and
                        // the last entry is selected.
                        subKinds =  (List<DataSubKind>)list;
                        kindsAdapter = new ChoiceListAdapter(getActivity(),
                                subKinds);
                        mSpKinds.setAdapter(kindsAdapter);
                        mSpKinds.setSelection(subKinds.size() - 1);
                    }

                    @Override
                    public void onEmptyName() {
                        mSpKinds.restoreSelection();
                    }

                    @Override
                    public void onCancelled() {
                        mSpKinds.restoreSelection();
                    }
                }, kindMode, aKind);
            } else {
                // Only the exact text "0" or an empty field counts as unset. Text such as "0.0"
                // does not trigger the money input.
                String money = mEdMoney.getText().toString();
                if(PrefUtils.isEmpty(money) || money.equalsIgnoreCase("0")) {
                    applyTextInput(mEdMoney);
                }
                if(MemberHelper.isCategoryLocked(getActivity()) && kindMode == EKindMode.expense) {
                    loadStoreSpinner();
                    if(mStoreGroup.isShown()) {
                        mSpStore.performClick();
                    }
                }
            }
        }
    };

    public AdapterView.OnItemSelectedListener accountSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

        // INVALID_POSITION opens AccountEditActivity with request code 8001. Under a locked
        // category, picking an account whose Icon is "m11" on the expense screen shows the payment
        // row and opens its list. Every other case hides the payment row. On unlocked categories a
        // real pick changes nothing here.
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            if (position == AdapterView.INVALID_POSITION) {
                main.vibrateAsync(getActivity());
                Intent intent = new Intent(getActivity(),
                        AccountEditActivity.class);
                startActivityForResult(intent, 8001);

            } else {
                if(MemberHelper.isCategoryLocked(getActivity())) {

                    DataAccount aAccount = accounts.get(position);
                    if(aAccount.Icon.equalsIgnoreCase("m11")) {
                        if (kindMode == EKindMode.expense){
                            mPayGroup.setVisibility(View.VISIBLE);
                            mSpPay.performClick();
                        }
                        else {
                            mPayGroup.setVisibility(View.GONE);
                        }
                    }
                    else {
                        mPayGroup.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /**
     * Once the remark is focused or holds more than 10 characters, this asks the parent not to
     * intercept touches, so drags scroll the remark instead of the page. On ACTION_UP it gives
     * interception back. Masking with ACTION_MASK removes pointer-index bits, so multi-touch
     * events are matched too. Returning false leaves normal EditText handling in place.
     */
    public View.OnTouchListener remarkTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.iRemark) {
                if (mEdRemark != null && mEdRemark.getText() != null) {
                    if (mEdRemark.isFocused() || mEdRemark.getText().toString().length() > 10) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                            v.getParent()
                                    .requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }

            }
            return false;
        }
    };

    /**
     * Does nothing when no view holds focus, because there is no window token to hide from.
     */
    public final void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Expects onSaveClicked to have checked the positions first, because the get calls below index
     * the lists directly. The flow has four steps: copy the form into the Intent extras; in Normal
     * mode, move account balances; read the extras back and write a record or a cycle; then either
     * finish the activity or reset the form for the next entry. A second call within the
     * double-click window returns at once.
     */
    public final void saveRecord(View view) {
        if(PrefUtils.isFastDoubleClick())
            return;
        DataAccount aAccount = accounts.get(mSpAcc.getSelectedItemPosition());
        DataKind aKind = kinds.get(mSpKind.getSelectedItemPosition());
        DataSubKind aSubKind = subKinds.get(mSpKinds.getSelectedItemPosition());

        DataItem aItem = items.get(mSpItem.getSelectedItemPosition());
        intent.putExtra("_ID", recordId);
        intent.putExtra("Money", mEdMoney.getText().toString());
        intent.putExtra("Date", mEdDate.getText().toString());
        intent.putExtra("Kind", aKind.ID);
        intent.putExtra("Kinds", aSubKind.ID);
        intent.putExtra("Account", aAccount.ID);
        intent.putExtra("Item", aItem.ID);
        intent.putExtra("Remark", mEdRemark.getText().toString());
        intent.putExtra("Photo", photoPath);
        intent.putExtra("Rate", aAccount.Rate);

        invoiceNumber = mEdInvoice.getText().toString();
        // An invoice number of "N" with an empty random code gives "N,". loadRecordData later
        // splits this back into its parts.
        intent.putExtra("Invoice", invoiceNumber + "," + invoiceRandomCode);
        hideKeyboard();

        // Location text is saved as "address". An empty field is stored as "" rather than null.
        address = mEditLocation.getText().toString();
        if (PrefUtils.isEmpty(address)) {
            address = "";
        }

        // Written as "lat , lon" with spaces around the comma. loadRecordData removes the spaces
        // before it splits.
        if(latLng != null)
            intent.putExtra("GPS", Double.toString(latLng.latitude) + " , "
                    + Double.toString(latLng.longitude));
        else
            intent.putExtra("GPS", "");

        // ---update account---
        if(recordMode == ERecordMode.Normal) {
            // Balances as stored now: another page of this screen may have saved since this list was loaded.
            accounts = loadAccounts();
            // currentAccount is found by originalAccountId, while targetAccount is the on-screen
            // choice. Both index the freshly loaded list, so that list must keep the order the
            // spinner shows.
            int targetAccount = mSpAcc.getSelectedItemPosition();
            int currentAccount = KindEditDialog.indexOfId(accounts, originalAccountId);
            switch (kindMode) {
                case expense:
                    // modify from e to other
                    // example: modify expense from A to B
                    // A + e
                    // B - e
                    if (sourceMode != null) {
                        // Undoing an expense adds it back. For example, account A held 500 after
                        // an original expense of 100, so A is written as 600. The in-memory copy
                        // is updated too, so when the target is also A, the subtraction below
                        // starts from 600, not 500. With a new amount of 80, A ends at 520.
                        String beforeMoney = DecimalUtils.add2(accounts.get(currentAccount).Money, originalMoney);
                        database.updateField("acc_table", accounts.get(currentAccount).ID, "accMoney", beforeMoney);
                        DataAccount currentAcc = accounts.get(currentAccount);
                        currentAcc.Money = beforeMoney;
                        accounts.set(currentAccount, currentAcc);
                    }
                    // Takes the new amount off the chosen account. For example, account B at 300
                    // with 80 entered is written as 220.
                    String StringAccMoneyOut = DecimalUtils.subtract2(
                            accounts.get(targetAccount).Money,
                            mEdMoney.getText().toString());
                    database.updateField("acc_table",
                            accounts.get(targetAccount).ID, "accMoney",
                            StringAccMoneyOut);

                    break;
                case income:
                    // modify from income to other
                    if (sourceMode != null) {
                        // Mirror image of the expense case. Undoing an income subtracts
                        // originalMoney from the original account, and the new amount is then
                        // added to the chosen account.
                        String beforeMoney = DecimalUtils.subtract2(accounts.get(currentAccount).Money, originalMoney);
                        database.updateField("acc_table", accounts.get(currentAccount).ID, "accMoney", beforeMoney);
                        DataAccount currentAcc = accounts.get(currentAccount);
                        currentAcc.Money = beforeMoney;
                        accounts.set(currentAccount, currentAcc);
                    }
                    String StringAccMoneyIn = DecimalUtils.add2(accounts
                                    .get(targetAccount).Money,
                            mEdMoney.getText().toString());
                    database
                            .updateField("acc_table", accounts.get(targetAccount).ID, "accMoney",
                                    StringAccMoneyIn);
                    break;
                default:
                    break;
            }
        }


        // --- save data---
        Bundle bundle = intent.getExtras();
        // Everything is read back from the Intent extras, so the record written matches what is
        // returned to the caller. Number IDs are turned into strings for DatabaseHelper.
        String _idStr = bundle.getString("_ID");
        String moneyStr = bundle.getString("Money");
        String dateStr = bundle.getString("Date");
        String kindStr = Integer.toString(bundle.getInt("Kind"));
        String kindsStr = Integer.toString(bundle.getInt("Kinds"));
        String accountStr = Integer.toString(bundle.getInt("Account"));
        String remarkStr = bundle.getString("Remark");
        String itemStr = Integer.toString(bundle.getInt("Item"));
        String photoStr = bundle.getString("Photo");
        String gpsStr = bundle.getString("GPS");
        String invoiceStr = bundle.getString("Invoice");
        String rate = bundle.getString("Rate");
        String store = "",pay = "";
        // Store and payment values are saved only when their rows are visible. Otherwise they stay
        // "".
        if(MemberHelper.isCategoryLocked(getActivity()) && kindMode == EKindMode.expense) {
            if(mStoreGroup.isShown())
                store =  mSpStore.getSelectedTitle();
            if(mPayGroup.isShown())
                pay = mSpPay.getSelectedTitle();
        }

        DataCycle aCycle = null;
        // For cycles, an edit keeps the loaded ID and a new entry takes CycleRecords.nextCycleId.
        // Type is 1 for expense and 2 for income. Cycle holds the spinner position, so the first
        // frequency, whose ID is 1, is saved as 0.
        if(recordMode == ERecordMode.Cycle) {
            aCycle = new DataCycle();
            if(sourceMode != null)
                aCycle.ID = Integer.valueOf(sourceModeId);
            else
                aCycle.ID = CycleRecords.nextCycleId(getActivity());
            aCycle.Money = bundle.getString("Money");
            aCycle.Date = bundle.getString("Date");
            aCycle.KindID = bundle.getInt("Kind");
            aCycle.SubKindID = bundle.getInt("Kinds");
            aCycle.AccountID = bundle.getInt("Account");
            aCycle.ItemID = bundle.getInt("Item");
            aCycle.Remark = bundle.getString("Remark");
            aCycle.Type = ((kindMode == EKindMode.expense) ? 1 : 2);
            aCycle.EndDate = mEdEndDate.getText().toString();
            aCycle.Cycle = mSpFrequency.getSelectedItemPosition();
            aCycle.PhotoPath = bundle.getString("Photo");
            aCycle.LatLng = bundle.getString("GPS");
            aCycle.Invoice = bundle.getString("Invoice");
            aCycle.Rate = bundle.getString("Rate");
            aCycle.LastUpdateDate = lastUpdateDate;
        }

        // Achievements are reported only for new Normal entries. The invoice achievement also
        // needs a scanned number and no stored record matching invoiceStr, which is the joined
        // "number,randomCode" text.
        if(recordMode == ERecordMode.Normal && sourceMode == null) {
            ActivityHelper.reportAchievement(getActivity(), "LVQM");

            LogUtils.log("判斷是否上傳發票成就");
            if (!PrefUtils.isEmpty(invoiceEditText) && !InvoiceLookup.invoiceExists(getActivity(), invoiceStr)) {
                LogUtils.log("上傳發票成就");
                ActivityHelper.reportAchievement(getActivity(), "YMUM");
            }
        }
        // Normal entries go to DatabaseHelper update or insert, with DateUtils.getDateString(1)
        // passed as the time field. Cycles go to CycleRecords.saveCycle, where the flag is false
        // for an edit and true for a new entry. A database exception shows the failure toast. A
        // failed cycle save is only logged.
        switch (kindMode) {
            case expense:
                if (recordMode == ERecordMode.Normal) {
                    if (sourceMode != null) {
                        try {
                            database.updateExpense(_idStr, moneyStr, dateStr,
                                    kindStr, kindsStr, accountStr, remarkStr,
                                    itemStr, DateUtils.getDateString(1), photoStr,
                                    invoiceStr, gpsStr, address,
                                    rate, invoiceJson,
                                    store, pay);
                            Analytics.logEvent(getActivity(),"記一筆-修改支出成功");
                            main.showToast(
                                    getActivity(),
                                    getResources().getString(
                                            R.string.out_edit_hint1),
                                    false);
                        } catch (Exception e) {
                            Analytics.logEvent(getActivity(),"記一筆-修改支出失敗");
                            main.showToast(
                                    getActivity(),
                                    getResources().getString(
                                            R.string.out_edit_hint2),
                                    false);
                        }
                    } else {
                        try {
                            database.insertExpense(moneyStr,
                                    dateStr, kindStr, kindsStr,
                                    accountStr, remarkStr, itemStr,
                                    DateUtils.getDateString(1),
                                    photoStr, invoiceStr, gpsStr, address,
                                    "0", rate,
                                    invoiceJson,
                                    store, pay);
                            Analytics.logEvent(getActivity(),"記一筆-新增支出成功");
                            main.showToast(
                                    getActivity(),
                                    getResources().getString(
                                            R.string.out_add_hint1),
                                    false);
                        } catch (Exception e) {
                            Analytics.logEvent(getActivity(),"記一筆-新增支出失敗");
                            main.showToast(
                                    getActivity(),
                                    getResources().getString(
                                            R.string.out_add_hint2),
                                    false);
                        }
                    }
                } else {
                    CycleRecords cycleRecords = new CycleRecords();
                    if (sourceMode != null) {
                        if(cycleRecords.saveCycle(getActivity(), aCycle, false))
                            Analytics.logEvent(getActivity(),"記一筆-修改固定支出成功");
                        else
                            Analytics.logEvent(getActivity(),"記一筆-修改固定支出失敗");
                    }
                    else {
                        if(cycleRecords.saveCycle(getActivity(), aCycle, true))
                            Analytics.logEvent(getActivity(),"記一筆-新增固定支出成功");
                        else
                            Analytics.logEvent(getActivity(),"記一筆-新增固定支出失敗");
                    }
                }
                break;
            case income:
                if (recordMode == ERecordMode.Normal) {
                    if (sourceMode != null) {
                        try {
                            database.updateIncome(_idStr, moneyStr, dateStr,
                                    kindStr, kindsStr, accountStr, remarkStr,
                                    itemStr, DateUtils.getDateString(1), photoStr,
                                    invoiceStr, gpsStr, address,
                                    rate);
                            Analytics.logEvent(getActivity(),"記一筆-修改收入成功");
                            main.showToast(
                                    getActivity(),
                                    getResources().getString(
                                            R.string.in_edit_hint1),
                                    false);
                        } catch (Exception e) {
                            Analytics.logEvent(getActivity(),"記一筆-修改收入失敗");
                            main.showToast(
                                    getActivity(),
                                    getResources().getString(
                                            R.string.in_edit_hint2),
                                    false);
                        }
                    } else {
                        try {
                            database
                                    .insertIncome(moneyStr, dateStr,
                                            kindStr, kindsStr, accountStr,
                                            remarkStr, itemStr, DateUtils.getDateString(1),
                                            photoStr, invoiceStr,
                                            gpsStr, address, "0", rate);
                            Analytics.logEvent(getActivity(),"記一筆-新增收入成功");
                            main.showToast(
                                    getActivity(),
                                    getResources().getString(R.string.in_add_hint1),
                                    false);
                        } catch (Exception e) {
                            Analytics.logEvent(getActivity(),"記一筆-新增收入失敗");
                            main.showToast(
                                    getActivity(),
                                    getResources().getString(R.string.in_add_hint2),
                                    false);
                        }
                    }
                } else {
                    CycleRecords cycleRecords = new CycleRecords();
                    if (sourceMode != null) {
                        if(cycleRecords.saveCycle(getActivity(), aCycle, false))
                            Analytics.logEvent(getActivity(),"記一筆-修改固定收入成功");
                        else
                            Analytics.logEvent(getActivity(),"記一筆-修改固定收入失敗");
                    }
                    else {
                        if(cycleRecords.saveCycle(getActivity(), aCycle, true))
                            Analytics.logEvent(getActivity(),"記一筆-新增固定收入成功");
                        else
                            Analytics.logEvent(getActivity(),"記一筆-新增固定收入失敗");
                    }
                }
                break;
            default:
                break;
        }

        // The Save button returns RESULT_OK with the Intent and closes. Any other view, in
        // practice save-new, clears the entry fields, stores the current positions, and reloads
        // accounts so they show the new balances. It then opens money input again and asks
        // ExpenseManagerActivity to refresh its current page.
        main.playAlertSound(getActivity());
        if (view == mBtnSave) {
            Analytics.logEvent(getActivity(),"記一筆-儲存");
            getActivity().setResult(Activity.RESULT_OK, intent);
            closeActivity();
        } else {
            Analytics.logEvent(getActivity(),"記一筆-再記一筆");
            mEdMoney.setText("0");
            mEdRemark.setText("");
            mEdInvoice.setText("");
            invoiceJson = null;
            invoiceRandomCode = "";

            photoPath = null;
            mImgPhoto.setImageResource(R.drawable.icon_camera);
            mTextPhoto.setVisibility(View.VISIBLE);
            accountIndex = 	mSpAcc.getSelectedItemPosition();
            kindIndex = mSpKind.getSelectedItemPosition();
            kindsIndex = mSpKinds.getSelectedItemPosition();
            itemIndex = mSpItem.getSelectedItemPosition();
            loadAccountSpinner();
            applyTextInput(mEdMoney);

            Activity activity = getActivity();
            if(activity instanceof ExpenseManagerActivity)
                ((ExpenseManagerActivity)activity).refreshCurrentPage();
        }
        // Cleared so that an invoice reply still in flight for the saved entry no longer matches
        // and is not applied to the next one.
        invoiceEditText = "";
    }

    @Override
    public void finalize() {
        database.close();
    }

    /**
     * Applies the income or expense money colour to the amount field. No other mode is handled.
     */
    public final void showMoneyKeyboard() {
        switch(kindMode) {
            case income:
                ThemeManager.applyMoneyInColor(mEdMoney);
                break;
            case expense:
                ThemeManager.applyMoneyOutColor(mEdMoney);
                break;
            default:
                break;
        }
    }

    /**
     * Undoes the stored record's effect on its account, then deletes the row. Type 1 adds the
     * amount back and Type 2 takes it off; for example, a Type 1 record of 50 on a balance of 200
     * writes 250. The account is found in the accounts list loaded by onCreateView. The work uses
     * its own DatabaseHelper, closed afterwards. The result Intent carries "delete" = true.
     */
    public void deleteRecord() {
        Analytics.logEvent(getActivity(),"記一筆-刪除資料");
        DBMethod dbMethod = new DBMethod();
        DataRec aRec = dbMethod.getRecord(getActivity(), Integer.valueOf(sourceModeId));

        int targetAccount = KindEditDialog
                .indexOfId(accounts, aRec.AccountID);
        DataAccount aAccount = accounts.get(targetAccount);

        DatabaseHelper database = new DatabaseHelper(getActivity());
        if (aRec.Type == 1) {
            String StringAccMoneyIn = DecimalUtils.add2(aAccount.Money,
                    aRec.Money);
            database.updateField("acc_table", aAccount.ID, "accMoney",
                    StringAccMoneyIn);
        } else if (aRec.Type == 2) {
            String StringAccMoneyIn = DecimalUtils.subtract2(
                    aAccount.Money, aRec.Money);
            database.updateField("acc_table", aAccount.ID, "accMoney",
                    StringAccMoneyIn);
        }

        // The balance is changed before the row is removed, so both writes are done before the
        // toast and the close.
        database.deleteById("rec_table", aRec.ID);
        database.close();
        Toast.makeText(getActivity(),
                getActivity().getResources().getString(R.string.rec_delete1),
                Toast.LENGTH_SHORT).show();

        Bundle bundle = intent.getExtras();
        bundle.putBoolean("delete", true);
        intent.putExtras(bundle);
        getActivity().setResult(Activity.RESULT_OK, intent);
        closeActivity();
    }

    @Override
    public void onResume() {

        // The money colour is reapplied every time onResume runs.
        super.onResume();
        showMoneyKeyboard();
    }

    /**
     * Restores a cycle in the order kind, then sub-kinds, then sub-kind. subKinds is reloaded for
     * the restored kind before the sub-kind ID is looked up in it. A missing cycle shows "No Data
     * Found" and leaves the defaults.
     */
    public void loadCycleData() {
        CycleRecords cycleRecords = new CycleRecords();
        DataCycle aCycle = cycleRecords.getCycleById(getActivity(),
                Integer.valueOf(sourceModeId));
        if (aCycle != null) {
            Analytics.logEvent(getActivity(),"記一筆-固定收支取得編輯成功");
            mEdMoney.setText(aCycle.Money);
            mEdDate.setText(aCycle.Date);
            mEdEndDate.setText(aCycle.EndDate);
            mSpFrequency.setSelection(aCycle.Cycle);
            mSpKind.applySelection(KindEditDialog.indexOfId(kinds,
                    aCycle.KindID), true);
            loadSubKinds(mSpKind.getSelectedItemPosition());
            mSpKinds.applySelection(
                    KindEditDialog.indexOfId(subKinds, aCycle.SubKindID), true);
            mSpAcc.applySelection(KindEditDialog.indexOfId(accounts,
                    aCycle.AccountID), true);

            mEdRemark.setText(aCycle.Remark);
            mSpItem.applySelection(KindEditDialog.indexOfId(items, aCycle.ItemID), true);
            if(aCycle.PhotoPath != null)
                photoPath = PrefUtils.uriToPath(Uri.parse(aCycle.PhotoPath));

            gpsLatLng = aCycle.LatLng;
            address = aCycle.Address;
            lastUpdateDate = aCycle.LastUpdateDate;
        }
        else {
            Analytics.logEvent(getActivity(),"記一筆-固定收支取得編輯失敗");
            PrefUtils.showToast(getActivity(), "No Data Found");
        }
    }

    /** Load Accounts depends on fromExistingRecord **/
    public final List<DataAccount> loadAccounts() {
        // When editing, this reads the edited entry again to get its account ID and asks
        // getAccountsIncluding for a list that takes that account into account. A cycle or
        // template that cannot be found passes 0. For new entries it falls back to getAccounts.
        List<DataAccount> listAccount = null;
        if(fromExistingRecord) {
            int accId = 0;

            switch (recordMode) {
                case Normal:
                    DataRec aRec = new DBMethod().getRecord(getActivity(),
                            Integer.valueOf(sourceModeId));
                    accId = aRec.AccountID;
                    break;
                case Cycle:
                    DataCycle aCycle = new CycleRecords().getCycleById(getActivity(),
                            Integer.valueOf(sourceModeId));
                    accId = aCycle != null ? aCycle.AccountID : 0;
                    break;
                case Templet:
                    CycleRepository cycleRecord = new CycleRepository();
                    aCycle = cycleRecord.findCycle(getActivity(),
                            Integer.valueOf(sourceModeId));
                    accId = aCycle != null ? aCycle.AccountID : 0;
                    break;
                default:
                    break;
            }
            listAccount = new DBMethod().getAccountsIncluding(getActivity(), accId);
        }
        else {
            listAccount = new DBMethod().getAccounts(getActivity());
        }
        return listAccount;
    }

    /**
     * Fills the form from a stored record. A result with ID 0 or less leaves the form as it was.
     * The original account and amount are kept here so that saveRecord can undo them.
     */
    public final void loadRecordData() {
        DataRec aRec = new DBMethod().getRecord(getActivity(),
                Integer.valueOf(sourceModeId));

        if (aRec.ID > 0) {
            recordId = aRec.ID + "";
            mEdMoney.setText(aRec.Money);
            mEdDate.setText(aRec.Date);
            mSpKind.applySelection(KindEditDialog.indexOfId(kinds,
                    aRec.KindID), true);
            loadSubKinds(mSpKind.getSelectedItemPosition());
            mSpKinds.applySelection(
                    KindEditDialog.indexOfId(subKinds, aRec.SubKindID), true);
            mSpAcc.applySelection(KindEditDialog.indexOfId(accounts,
                    aRec.AccountID), true);
            mEdRemark.setText(aRec.Remark);
            mSpItem.applySelection(KindEditDialog.indexOfId(items, aRec.ItemID), true);
            originalAccountId = aRec.AccountID;
            originalMoney = aRec.Money;
            if(aRec.PhotoPath != null)
                photoPath = PrefUtils.uriToPath(Uri.parse(aRec.PhotoPath));

            gpsLatLng = aRec.LatLng;
            address = aRec.Address;

            // Store and payment are restored only for locked-category expenses. The store list is
            // rebuilt for the restored kind and sub-kind before the saved name is looked up in it.
            if(MemberHelper.isCategoryLocked(getActivity()) && kindMode == EKindMode.expense) {
                loadStoreSpinner();
                if(!PrefUtils.isEmpty(aRec.rev5)) {
                    DataKind aKind = kinds.get(mSpKind.getSelectedItemPosition());
                    if(aKind != null) {
                        int index = StoreQuery.indexOfStore( getActivity(), aKind.ID , mSpKinds.getSelectedItemPosition() + 1, aRec.rev5);
                        mSpStore.applySelection(index, true);
                    }
                }
                if(!PrefUtils.isEmpty(aRec.rev6)) {
                    int index = StoreQuery.indexOfPay( aRec.rev6);
                    mSpPay.applySelection(index, true);
                    mPayGroup.setVisibility(View.VISIBLE);
                }
            }

            if(!PrefUtils.isEmpty(aRec.InvoiceJson)) {
                invoiceJson = aRec.InvoiceJson;
            }

            // Splits "N,R" into number N and random code R. A value without a comma sets only the
            // number.
            if(!PrefUtils.isEmpty(aRec.Invoice)) {
                String[] invoices = aRec.Invoice.split(",");
                if(invoices.length > 0) {
                    invoiceNumber = invoices[0];
                }
                if(invoices.length > 1) {
                    invoiceRandomCode = invoices[1];
                }
                mEdInvoice.setText(invoiceNumber);
            }
            // A stored address other than "0" with coordinates shows the address as is.
            // Coordinates alone, unless "0,0", are parsed and looked up with
            // LocationTracker.getAddress, falling back to the raw text. For example, "1.5 , 2.25"
            // becomes "1.5,2.25" and then LatLng(1.5, 2.25).
            if(!PrefUtils.isEmpty(address) && !PrefUtils.isEmpty(gpsLatLng) && !address.equalsIgnoreCase("0")) {
                String[] latlngString = gpsLatLng.replaceAll(" ", "").split(",");
                latLng = new LatLng(Double.valueOf(latlngString[0]), Double.valueOf(latlngString[1]));
                mEditLocation.setText(address);
            } else if(!PrefUtils.isEmpty(gpsLatLng) && !gpsLatLng.equalsIgnoreCase("0,0")) {
                try {
                    String[] latlngString = gpsLatLng.replaceAll(" ", "").split(",");
                    latLng = new LatLng(Double.valueOf(latlngString[0]), Double.valueOf(latlngString[1]));
                    String locationAddress = LocationTracker.getAddress(requireActivity(), latLng.latitude, latLng.longitude);
                    if(PrefUtils.isEmpty(locationAddress))
                        mEditLocation.setText(gpsLatLng);
                    else
                        mEditLocation.setText(locationAddress);

                } catch(Exception ex) {
                    ex.printStackTrace();
                    PrefUtils.showToast(getActivity(), "GPS Error");
                }
            }

            // Decodes the photo at sample size 300 and shows it with rounded corners. A null
            // photoPath makes new File throw, and the catch then leaves the camera placeholder.
            try {
                Bitmap bm = BitmapUtils.decodeSampledBitmap(Uri.fromFile(new File(photoPath)), 300);
                if(bm != null) {
                    mTextPhoto.setVisibility(View.GONE);
                    mImgPhoto.setImageBitmap(BitmapUtils.roundCorners(bm, 20.0F));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs even when no record was found. updateButtonVisibility, called later in
        // onCreateView, sets the bottom line background again for Normal mode, so only the hidden
        // save-new button lasts.
        mBottomLine.setBackgroundColor(0x00000000);
        mBtnSaveNew.setVisibility(View.GONE);
    }

    /**
     * A code without an invoice number shows the scan-failed toast and nothing else. With a
     * number, the amount, date, number and random code are filled in at once. The remark becomes
     * description, "x", note1, "=", note2 when all three are present; for example "Tea", "2", "60"
     * gives "Teax2=60". invoiceEditText is set before any request starts, because the async detail
     * reply is matched against it.
     */
    public final void handleInvoiceScan(String fullQRCode) {
        final Invoice invoice = new Invoice(fullQRCode);
        if (!PrefUtils.isEmpty(invoice.invNum)) {
            Analytics.logEvent(getActivity(),"記一筆-掃描發票成功");
            mEdMoney.setText(invoice.amount == null ? "" : invoice.amount);

            mEdDate.setText(invoice.invDate == null ? "" : invoice.invDate);
            mEdInvoice.setText(invoice.invNum == null ? "" : invoice.invNum);
            invoiceRandomCode = invoice.randomNumber == null ? "" : invoice.randomNumber;
            invoiceEditText = mEdInvoice.getText().toString();
            if(!PrefUtils.isEmpty(invoice.description) && !PrefUtils.isEmpty(invoice.note1) && !PrefUtils.isEmpty(invoice.note2)) {
                String details = String.format("%sx%s=%s", invoice.description, invoice.note1, invoice.note2);
                mEdRemark.setText(details);
            }

            // Online, two requests start: the detail query, whose reply goes to
            // applyInvoiceResponseOnUi, and the cloud upload, whose reply goes to
            // onInvoiceUploaded. Offline, only an analytics event is logged.
            if(PrefUtils.isNetworkAvailable(getActivity())){
                invoice.queryDetail((success, json) -> applyInvoiceResponseOnUi(invoice, success, json));
                CloudRepository.getInstance().queryInvoice(invoice.raw, response ->
                        onInvoiceUploaded(response));
            } else {
                Analytics.logEvent(getActivity(),"記一筆-掃描發票-無網路無法取得財政部API資料");
            }

            // Warns when this invoice number already exists in stored records. The fields are
            // still filled.
            if(InvoiceLookup.invoiceExists(getActivity(), invoice.invNum)) {
                DialogHelper.showAlertDialog(getActivity(), getString(R.string.dlg_default_title),
                        getString(R.string.msg_invoice_exist));
            }

        } else {
            Analytics.logEvent(getActivity(),"記一筆-掃描發票-有回傳但無法辨識");
            PrefUtils.showToast(getActivity(),
                    getString(R.string.msg_scan_invoice_fail));
        }
    }

    /**
     * Applies a detail reply only when it succeeded and the screen still shows the number that was
     * scanned. It overwrites the amount and number, and the date too when present, and keeps the
     * raw reply in invoiceJson. A "code" of "200" rebuilds the remark from "details", one
     * "descriptionxquantity=amount" per line joined by ",\n"; for example, two lines give
     * "Teax2=60,\nCakex1=45". Any exception is logged, and the fields already set are kept.
     */
    private void applyInvoiceResponse(boolean success, Invoice invoice, JSONObject jsonObject) {
        try {
            if (success && invoiceEditText.equalsIgnoreCase(invoice.invNum)) {

                mEdMoney.setText(invoice.amount == null ? "" : invoice.amount);
                if (!PrefUtils.isEmpty(invoice.invDate)) {
                    mEdDate.setText(invoice.invDate);
                }

                mEdInvoice.setText(invoice.invNum == null ? "" : invoice.invNum);
                invoiceRandomCode = invoice.randomNumber;
                String respCode = jsonObject == null ? null : jsonObject.getString("code");
                invoiceJson = jsonObject == null ? "" : jsonObject.toString();
                if (respCode.equalsIgnoreCase("200")) {
                    Analytics.logEvent(getActivity(), "記一筆-掃描發票-取得財政部API資料成功");
                    StringBuffer details = new StringBuffer();
                    JSONArray jsonArr = jsonObject.getJSONArray("details");
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject detailObj = jsonArr.getJSONObject(i);
                        details.append(String.format("%sx%s=%s",
                                detailObj.getString("description"), detailObj.getString("quantity"), detailObj.getString("amount")));
                        details.append(i < jsonArr.length() - 1 ? ",\n" : "");
                        mEdRemark.setText(details.toString());
                    }
                } else {
                    Analytics.logEvent(getActivity(),
                            "記一筆-掃描發票-取得財政部API資料失敗:" + respCode);
                }
            } else if (success) {
                Analytics.logEvent(getActivity(),
                        "記一筆-掃描發票-取得財政部API資料成功-但資料已儲存");
            } else {
                Analytics.logEvent(getActivity(),
                        "記一筆-掃描發票-取得財政部API資料失敗");
            }
        } catch (Exception ex) {
            Analytics.logEvent(getActivity(),"記一筆-掃描發票-取得財政部API資料失敗:" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Skips the update when getActivity() is null. Otherwise it posts the update, because views may only be
     * changed on the UI thread.
     */
    private void applyInvoiceResponseOnUi(Invoice invoice, boolean success, JSONObject jsonObject) {
        if(getActivity() == null)
            return;
        getActivity().runOnUiThread(() -> applyInvoiceResponse(success, invoice, jsonObject));
    }

    /**
     * A point toast appears only when CWCloudManager has a token and the language is Traditional
     * Chinese, and only for more than 0 points. A null reply is logged as an upload failure.
     */
    private void onInvoiceUploaded(JsonObject jsonResponse) throws Exception {
        if(jsonResponse != null) {
            if(!PrefUtils.isEmpty(CWCloudManager.getToken(getActivity())) && LanguageCheck.isTraditionalChinese()) {
                int point = jsonResponse.get("point").getAsInt();
                if(point > 0) {
                    PrefUtils.showToast(getActivity(), String.format("掃描發票獲得%d點", point));
                }
                Analytics.logEvent(getActivity() ,"記一筆-掃描發票-上傳MoneyAPI成功");
            }
        } else {
            Analytics.logEvent(getActivity(), "記一筆-掃描發票-上傳MoneyAPI失敗");
        }
    }

    /**
     * The first switch sets kind-specific buttons in Normal mode. The scan icon is visible only
     * for expenses; income uses INVISIBLE, which keeps its space. The second switch sets the
     * layout for the mode. Cycle shows end date and frequency and hides photo, invoice and
     * location. Templet hides the date, and it shows save-new only for a new template. mBtnInvoice
     * is the button whose click runs saveAsTemplate. Location and voice are hidden when
     * PrefUtils.isGooglePlayAvailable reports false.
     */
    public void updateButtonVisibility() {
        switch (kindMode) {
            case income:
                if (recordMode == ERecordMode.Normal) {
                    mBtnInvoice.setVisibility(View.VISIBLE);
                    mBtnQRCodeScan.setVisibility(View.INVISIBLE);
                    mBottomLine.setBackgroundResource(R.drawable.img_btn_bg3);
                }
                break;
            case expense:
                if (recordMode == ERecordMode.Normal) {
                    mBtnInvoice.setVisibility(View.VISIBLE);
                    mBtnQRCodeScan.setVisibility(View.VISIBLE);
                    mBottomLine.setBackgroundResource(R.drawable.img_btn_bg3);
                }
                break;
            default:
                break;
        }

        switch (recordMode) {
            case Normal:
                mBtnInvoice.setVisibility(View.VISIBLE);
                if (fromExistingRecord) {
                    mBottomLine.setBackgroundResource(R.drawable.img_btn_bg2);
                } else {
                    mBottomLine.setBackgroundResource(R.drawable.img_btn_bg3);
                }
                break;
            case Cycle:
                mPhotoGroup.setVisibility(View.GONE);
                mInvoiceGroup.setVisibility(View.GONE);
                mLocationGroup.setVisibility(View.GONE);
                mBottomLine.setBackgroundColor(0x00000000);
                mBtnInvoice.setVisibility(View.GONE);
                mBtnSaveNew.setVisibility(View.GONE);
                mBtnQRCodeScan.setVisibility(View.GONE);
                mTopTitleGroup.setVisibility(View.VISIBLE);

                mEndDateGroup.setVisibility(View.VISIBLE);
                mFreqGroup.setVisibility(View.VISIBLE);
                break;
            case Templet:
                mTitleMoney.setText(R.string.title_money);
                mTitleStartDate.setVisibility(View.GONE);
                mEdDate.setVisibility(View.GONE);
                mPhotoGroup.setVisibility(View.GONE);
                mInvoiceGroup.setVisibility(View.GONE);
                mLocationGroup.setVisibility(View.GONE);
                mBtnInvoice.setVisibility(View.GONE);
                mTopTitleGroup.setVisibility(View.VISIBLE);

                mEndDateGroup.setVisibility(View.GONE);
                mFreqGroup.setVisibility(View.GONE);
                mBtnQRCodeScan.setVisibility(View.GONE);
                if (fromExistingRecord) {
                    mBottomLine.setBackgroundColor(0x00000000);
                    mBtnSaveNew.setVisibility(View.GONE);
                } else {
                    mBottomLine.setBackgroundResource(R.drawable.img_btn_bg2);
                    mBtnSaveNew.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }

        if(!PrefUtils.isGooglePlayAvailable(getActivity())) {
            mLocationGroup.setVisibility(View.GONE);
            mBtnVoice.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the form as a template through CycleRepository, under a name entered in a dialog.
     * Non-numeric or unparsable money becomes "0". An empty account, kind, sub-kind or item list
     * stops with an "add" prompt. Editing an existing template keeps its ID and its Order value,
     * with 0 when it is not found. Anything else takes CycleRepository.nextCycleId.
     */
    public final void saveAsTemplate(final View aView) {
        final DataCycle tCycle = new DataCycle();
        if(!main.isNumeric(mEdMoney.getText().toString()))
            mEdMoney.setText("0");
        try {
            float num = Float.valueOf(mEdMoney.getText().toString());
        } catch (Exception ex) {
            mEdMoney.setText("0");
        }
        if(accounts == null ||accounts.size() <= 0) {
            main.showToast(getActivity(), getString(R.string.plz_add_account), false);
            return;
        }
        if(kinds == null || kinds.size() <= 0) {
            main.showToast(getActivity(), getString(R.string.plz_add_kind), false);
            return;
        }
        if(subKinds == null || subKinds.size() <= 0) {
            main.showToast(getActivity(), getString(R.string.plz_add_subkind), false);
            return;
        }
        if(items == null || items.size() <= 0) {
            main.showToast(getActivity(), getString(R.string.plz_add_item), false);
            return;
        }

        DataAccount aAccount = accounts.get(mSpAcc.getSelectedItemPosition());
        DataKind aKind = kinds.get(mSpKind.getSelectedItemPosition());
        DataSubKind aSubKind = subKinds.get(mSpKinds.getSelectedItemPosition());
        DataItem aItem = items.get(mSpItem.getSelectedItemPosition());

        if(fromExistingRecord && recordMode == ERecordMode.Templet) {
            tCycle.ID = Integer.valueOf(sourceModeId);
            CycleRepository cycleRecord = new CycleRepository();
            DataCycle oldCycle = cycleRecord.findCycle(getActivity(), Integer.valueOf(sourceModeId));
            tCycle.Order = oldCycle != null? oldCycle.Order : 0;
        }
        else {
            tCycle.ID = CycleRepository.nextCycleId(getActivity());
        }
        tCycle.Name = templateName;
        tCycle.Money = mEdMoney.getText().toString();
        tCycle.Date = mEdDate.getText().toString();
        tCycle.KindID = aKind.ID;
        tCycle.SubKindID = aSubKind.ID;
        tCycle.AccountID = aAccount.ID;
        tCycle.ItemID = aItem.ID;
        tCycle.Remark = mEdRemark.getText().toString();
        tCycle.Type = ((kindMode == EKindMode.expense) ? 1 : 2);
        tCycle.PhotoPath = photoPath;
        tCycle.Rate = String.valueOf(aAccount.Rate);

        if(MemberHelper.isCategoryLocked(getActivity()) && kindMode == EKindMode.expense) {
            if(mStoreGroup.isShown())
                tCycle.rev5 =  mSpStore.getSelectedTitle();

            if(mPayGroup.isShown())
                tCycle.rev6 = mSpPay.getSelectedTitle();
        }

        // The name dialog starts with the current template name, or with the remark when there is
        // no name yet.
        String title = !PrefUtils.isEmpty(tCycle.Name)?
                tCycle.Name : tCycle.Remark;
        DialogHelper.showInputDialog(getActivity(),
                getString(R.string.template_set_name),
                title, new DialogHelper.InputCallback() {

                    @Override
                    public void onResult(boolean proceed, String name) {
                        // A cancel does nothing. A blank name shows a prompt and saves nothing.
                        // Otherwise an edit of a loaded template updates it and any other case
                        // inserts. The success toast shows whatever saveCycle returned.
                        if(!proceed)
                            return;
                        if(PrefUtils.isEmpty(name)){
                            main.showCustomToast(getActivity(), getString(R.string.template_enter_name));
                        } else {
                            CycleRepository cycleRecord = new CycleRepository();
                            tCycle.Name = name;

                            if (sourceMode != null && sourceMode.equalsIgnoreCase("1") && recordMode == ERecordMode.Templet) {
                                if (cycleRecord.saveCycle(getActivity(), tCycle, false)) {
                                    if (tCycle.Type == 1) {
                                        Analytics.logEvent(getActivity(), "記一筆-修改常用支出成功");
                                    } else {
                                        Analytics.logEvent(getActivity(), "記一筆-修改常用收入成功");
                                    }
                                } else {
                                    if (tCycle.Type == 1) {
                                        Analytics.logEvent(getActivity(), "記一筆-修改常用支出失敗");
                                    } else {
                                        Analytics.logEvent(getActivity(), "記一筆-修改常用收入失敗");
                                    }
                                }
                            } else {
                                if (cycleRecord.saveCycle(getActivity(), tCycle, true)) {
                                    if (tCycle.Type == 1) {
                                        Analytics.logEvent(getActivity(), "記一筆-新增常用支出成功");
                                    } else {
                                        Analytics.logEvent(getActivity(), "記一筆-新增常用收入成功");
                                    }
                                } else {
                                    if (tCycle.Type == 1) {
                                        Analytics.logEvent(getActivity(), "記一筆-新增常用支出失敗");
                                    } else {
                                        Analytics.logEvent(getActivity(), "記一筆-新增常用收入失敗");
                                    }
                                }
                            }
                            main.showCustomToast(getActivity(), getString(R.string.template_save_ok));
                            Activity activity = getActivity();
                            // In Templet mode RESULT_OK is set before a possible close. Save-new
                            // clears money, remark and invoice and stays open, while plain save
                            // closes only in Templet mode. Every page of ExpenseManagerActivity is
                            // then refreshed.
                            if (recordMode == ERecordMode.Templet) {
                                getActivity().setResult(Activity.RESULT_OK, intent);
                            }
                            if (aView == mBtnSaveNew) {
                                Analytics.logEvent(getActivity(), "記一筆-存放常用再記一筆");
                                mEdMoney.setText("0");
                                mEdRemark.setText("");
                                mEdInvoice.setText("");
                                invoiceJson = null;
                            } else if (recordMode == ERecordMode.Templet) {
                                closeActivity();
                            }
                            if (activity instanceof ExpenseManagerActivity)
                                ((ExpenseManagerActivity) activity).refreshAllPages();
                        }
                    }
                });
    }

    /**
     * The flag is static, so it is shared by every instance. onActivityCreated consumes it once.
     */
    public void setAutoScanOnResume(boolean isAutoScan) {
        autoScanOnResume = isAutoScan;
    }

    /**
     * Copies a template into the current form: money, kind, sub-kind, account, item, remark and
     * photo. It leaves the date as it is. Sub-kinds are reloaded for the restored kind before the
     * sub-kind ID is looked up. A null template shows "No Data Found".
     */
    public void applyTemplateData(DataCycle aCycle) {
        if(aCycle != null) {
            if(aCycle.Type == 1)
                Analytics.logEvent(getActivity(), "記一筆-帶回常用支出資訊");
            else
                Analytics.logEvent(getActivity(), "記一筆-帶回常用收入資訊");

            mEdMoney.setText(aCycle.Money);

            mSpKind.applySelection(KindEditDialog.indexOfId(kinds,
                    aCycle.KindID), true);
            loadSubKinds(mSpKind.getSelectedItemPosition());
            mSpKinds.applySelection(
                    KindEditDialog.indexOfId(subKinds, aCycle.SubKindID), true);

            mSpAcc.applySelection(KindEditDialog.indexOfId(accounts,
                    aCycle.AccountID), true);

            mEdRemark.setText(aCycle.Remark);
            mSpItem.applySelection(KindEditDialog.indexOfId(items, aCycle.ItemID), true);
            if(aCycle.PhotoPath != null)
                photoPath = PrefUtils.uriToPath(Uri.parse(aCycle.PhotoPath));

            // Same store and payment restore as in loadRecordData, but read from the template's
            // rev5 and rev6.
            if(MemberHelper.isCategoryLocked(getActivity()) && kindMode == EKindMode.expense) {
                loadStoreSpinner();
                if(!PrefUtils.isEmpty(aCycle.rev5)) {
                    DataKind aKind = kinds.get(mSpKind.getSelectedItemPosition());
                    if(aKind != null) {
                        int index = StoreQuery.indexOfStore( getActivity(), aKind.ID , mSpKinds.getSelectedItemPosition() + 1, aCycle.rev5);
                        mSpStore.applySelection(index, true);
                    }
                }
                if(!PrefUtils.isEmpty(aCycle.rev6)) {
                    int index = StoreQuery.indexOfPay( aCycle.rev6);
                    mSpPay.applySelection(index, true);
                    mPayGroup.setVisibility(View.VISIBLE);
                }
            }
        }
        else {
            Analytics.logEvent(getActivity(), "記一筆-帶回常用資訊失敗");
            PrefUtils.showToast(getActivity(), "No Data Found");
        }
    }

    /**
     * Loads a template for editing and shows its name as the activity bar title when the host is
     * ExpenseManagerActivity. The restore order matches the other loaders, and a template that is
     * not found shows "No Data Found".
     */
    public void loadTemplateData() {
        CycleRepository cycleRecords = new CycleRepository();
        DataCycle aCycle = cycleRecords.findCycle(getActivity(),
                Integer.valueOf(sourceModeId));
        if (aCycle != null) {
            Analytics.logEvent(getActivity(),"記一筆-常用收支取得編輯成功");
            templateName = aCycle.Name;
            mEdMoney.setText(aCycle.Money);
            mSpKind.applySelection(KindEditDialog.indexOfId(kinds,
                    aCycle.KindID), true);
            loadSubKinds(mSpKind.getSelectedItemPosition());
            mSpKinds.applySelection(
                    KindEditDialog.indexOfId(subKinds, aCycle.SubKindID), true);

            mSpAcc.applySelection(KindEditDialog.indexOfId(accounts,
                    aCycle.AccountID), true);

            mEdRemark.setText(aCycle.Remark);
            mSpItem.applySelection(KindEditDialog.indexOfId(items, aCycle.ItemID), true);
            if(aCycle.PhotoPath != null)
                photoPath = PrefUtils.uriToPath(Uri.parse(aCycle.PhotoPath));

            Activity activity = getActivity();
            if(activity instanceof ExpenseManagerActivity)
                ((ExpenseManagerActivity)activity).setBarTitle(templateName);

            if(MemberHelper.isCategoryLocked(getActivity()) && kindMode == EKindMode.expense) {
                loadStoreSpinner();
                if(!PrefUtils.isEmpty(aCycle.rev5)) {
                    DataKind aKind = kinds.get(mSpKind.getSelectedItemPosition());
                    if(aKind != null) {
                        int index = StoreQuery.indexOfStore( getActivity(), aKind.ID , mSpKinds.getSelectedItemPosition() + 1, aCycle.rev5);
                        mSpStore.applySelection(index, true);
                    }
                }
                if(!PrefUtils.isEmpty(aCycle.rev6)) {
                    int index = StoreQuery.indexOfPay( aCycle.rev6);
                    mSpPay.applySelection(index, true);
                    mPayGroup.setVisibility(View.VISIBLE);
                }
            }
        }
        else {
            Analytics.logEvent(getActivity(),"記一筆-常用收支取得編輯失敗");
            PrefUtils.showToast(getActivity(), "No Data Found");
        }
    }

    /**
     * With no preset date, the end date is set 366 days ahead, with Calendar.add rolling the month
     * and year. With a preset, the end date equals the start. The four frequency choices get IDs 1
     * to 4 and icon "k99", and they are appended to frequencies, which starts empty.
     */
    public void setupCycleFrequency(Bundle bundle) {
        String exDate = bundle.getString("exdate");
        if (PrefUtils.isEmpty(exDate)) {
            Calendar today = Calendar.getInstance();
            today.add(Calendar.DAY_OF_MONTH, 366);
            mEdEndDate.setText(today.get(Calendar.YEAR) + "/"
                    + main.padTwoDigits(today.get(Calendar.MONTH) + 1) + "/"
                    + main.padTwoDigits(today.get(Calendar.DAY_OF_MONTH)));
        } else {
            mEdEndDate.setText(exDate);
        }
        String[] freqTitle = new String[]{
                getActivity().getString(R.string.title_cycle1),
                getActivity().getString(R.string.title_cycle2),
                getActivity().getString(R.string.title_cycle3),
                getActivity().getString(R.string.title_cycle4)
        };
        int[] freqId = new int[]{
                1, 2, 3, 4
        };
        for(int i = 0 ;i < freqTitle.length ;i++) {
            DataBase freq = new DataBase();
            freq.ID = freqId[i];
            freq.Title = freqTitle[i];
            freq.Icon = "k99";
            frequencies.add(freq);
        }
        frequencyAdapter = new ChoiceListAdapter(getActivity(),frequencies);
        mSpFrequency.setAdapter(frequencyAdapter);
        mSpFrequency.setShowAdd(false);
        mSpFrequency.setOnIClickListener(this);
        mSpFrequency.setOnItemSelectedListener(frequencySelectListener);
    }

    /**
     * Looks up stores for the selected kind's ID and a sub-kind number taken from the spinner
     * position + 1; position 0 asks for sub-kind 1. A null StoreList hides the store row, and
     * otherwise the row is shown with a fresh adapter.
     */
    public final void loadStoreSpinner() {
        DataKind aKind = kinds.get(mSpKind.getSelectedItemPosition());
        if(aKind != null) {
            mSpStore.setLabels(getString(R.string.dlg_title_store), "");
            mSpStore.setShowAdd(false);
            StoreList storeList = StoreQuery.getStores(getActivity(), aKind.ID, mSpKinds.getSelectedItemPosition() + 1);
            if(storeList != null ) {
                mStoreGroup.setVisibility(View.VISIBLE);
                storeAdapter = new ChoiceListAdapter(getActivity(), storeList.names, R.drawable.k2);
                mSpStore.setAdapter(storeAdapter);
                mSpStore.setOnIClickListener(this);
                mSpStore.setOnItemSelectedListener(storeSelectListener);
            }
            else {
                mStoreGroup.setVisibility(View.GONE);
            }
        }
        else {
            mStoreGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces subKinds and kindsAdapter for the kind at kindPosition. It selects the first
     * sub-kind without running kindsSelectListener, then attaches that listener, so only later
     * user picks reach it.
     */
    public final void loadSubKinds(int kindPosition) {
        DataKind aKind = kinds.get(kindPosition);
        subKinds = new DBMethod().getSubKinds(getActivity(),
                kindMode, aKind);
        kindsAdapter = new ChoiceListAdapter(getActivity(), subKinds);
        mSpKinds.setAdapter(kindsAdapter);
        mSpKinds.setSelectionWithNoCallback(0);
        mSpKinds.setOnItemSelectedListener(kindsSelectListener);
        mSpKinds.setOnIClickListener(this);
    }

    /**
     * Reloads accounts through loadAccounts and keeps the spinner on the same position number as
     * before. If accounts were added or removed earlier in the list, that position may now be a
     * different account.
     */
    public final void loadAccountSpinner() {
        int selectedIndex = mSpAcc.getSelectedItemPosition();
        accounts = loadAccounts();
        accountAdapter = new ChoiceListAdapter(getActivity(), accounts);
        mSpAcc.setAdapter(accountAdapter);
        mSpAcc.setOnItemSelectedListener(accountSelectListener);
        mSpAcc.setSelection(selectedIndex);
        mSpAcc.setOnIClickListener(this);
    }

    /**
     * Opens the photo in an external viewer through a FileProvider content URI with read
     * permission granted, using request code 8000. An empty path shows the photo error toast. A
     * missing file is only logged, and any other failure shows the toast.
     */
    public final void viewPhoto() {
        if(PrefUtils.isEmpty(photoPath)){
            main.showToast(getActivity(), getResources().getString(R.string.photoerror),
                    false);
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            File img = new File(photoPath);
            if (!img.exists()) {
                LogUtils.log("FILE NOT FOUND");
                return;
            }
            intent.setDataAndType(FileProvider
                    .getUriForFile(getContext(), "com.lib.valneria.provider", img), "image/*");

            startActivityForResult(intent, 8000);
        } catch (Exception ex) {
            LogUtils.log("File Exception: " + ex.getMessage());
            main.showToast(
                    getActivity(),
                    getResources().getString(
                            R.string.photoerror), false);
        }
    }

    private void viewPhotoFromMenu() {
        viewPhoto();
    }

    /**
     * Every bound click vibrates first, then dispatches on view ID. The location button opens
     * CashMapActivity with the current coordinates, if any, under request code 10005. The photo
     * view starts a crop when no photo is set and otherwise opens the viewer.
     */
    @OnClick({R.id.btnInvoice, R.id.btnLocation, R.id.btnQRCodeScan, R.id.btnSaveNew_in, R.id.btnSave_in,
            R.id.btnVoice, R.id.iDate, R.id.iEndDate, R.id.iInvoice, R.id.iMoney, R.id.iPhoto, R.id.iRemark})
    public void onViewClicked(View view) {
        main.vibrateAsync(getActivity());
        switch (view.getId()) {
            case R.id.btnInvoice:
                Analytics.logEvent(getActivity(), "記一筆-存為常用");
                saveAsTemplate(view);
                break;
            case R.id.btnLocation: {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CashMapActivity.class);
                if (latLng != null) {
                    intent.putExtra("Bundle_GPS_Lat", latLng.latitude);
                    intent.putExtra("Bundle_GPS_Lon", latLng.longitude);
                }
                startActivityForResult(intent, 10005);
                break;
            }
            case R.id.btnQRCodeScan:
                Analytics.logEvent(getActivity(),"記一筆-掃描發票(small icon)");
                startQrScan();
                break;
            case R.id.btnSaveNew_in:
            case R.id.btnSave_in:
                onSaveClicked(view);
                break;
            case R.id.btnVoice:
                startVoiceInput();
                break;
            case R.id.iDate:
            case R.id.iEndDate:
                refreshParent();
                pickDate((EditText)view);
                break;
            case R.id.iInvoice:
                refreshParent();
                mScrollview.scrollBy(0, 10000);
                break;
            case R.id.iMoney:
                applyTextInput((EditText)view);
                break;
            case R.id.iPhoto:
                if(PrefUtils.isEmpty(photoPath))
                    startCropImage();
                else
                    viewPhoto();
                break;
            case R.id.iRemark:
                refreshParent();
                mScrollview.scrollBy(0, 10000);
                break;
            default:
                break;
        }
    }

    /**
     * Offers the image source choice, with viewing the current photo as the extra action.
     */
    @OnLongClick({R.id.iPhoto})
    public boolean showPhotoDetailMenu() {
        main.vibrateAsync(getActivity());
        chooseImageSource(mImgPhoto, () -> viewPhotoFromMenu());
        // Returning true reports the long press as consumed.
        return true;
    }

    /**
     * Runs the checks in order: kind, sub-kind (which also needs a non-empty list), account, item,
     * then validateSelections. A cycle also needs a remark. Money that is not numeric or does not
     * parse as a float becomes "0". Templates go to saveAsTemplate. A money text of exactly "0"
     * asks for confirmation first, so "abc" turns into "0" and prompts, while "0.0" saves at once.
     */
    public final void onSaveClicked(View view) {
        if (mSpKind.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
            main.showToast(getActivity(), getResources().getString(R.string.in_hint2), false);
            return;
        }
        if (mSpKinds.getSelectedItemPosition() == AdapterView.INVALID_POSITION || subKinds.size() <= 0) {
            main.showToast(getActivity(), getResources().getString(R.string.in_hint3), false);
            return;
        }

        if (mSpAcc.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
            main.showToast(getActivity(), getResources().getString(R.string.in_hint4), false);
            return;
        }

        if (mSpItem.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
            main.showToast(getActivity(), getResources().getString(R.string.in_hint5), false);
            return;
        }

        if(!validateSelections())
            return;

        if(recordMode == ERecordMode.Cycle && PrefUtils.isEmpty(mEdRemark.getText().toString())) {
            main.showToast(getActivity(), getResources().getString(R.string.out_cycle_empty_hint), false);
            return;
        }
        if(!main.isNumeric(mEdMoney.getText().toString()))
            mEdMoney.setText("0");
        try {
            float num = Float.valueOf(mEdMoney.getText().toString());
        } catch (Exception ex) {
            mEdMoney.setText("0");
        }
        if (recordMode == ERecordMode.Templet) {
            saveAsTemplate(view);
        } else if (mEdMoney.getText().toString().equalsIgnoreCase("0")) {
            DialogHelper.showConfirmDialog(getActivity(), getString(R.string.alert_title), getString(R.string.msg_money_zero),
                    new DialogHelper.ConfirmCallback() {

                        @Override
                        public void onResult(boolean proceed) {
                            if (proceed) {
                                saveRecord(view);
                            }
                        }
                    });
        } else {
            saveRecord(view);
        }
    }

    /**
     * Starts a scan straight away when the static flag is set, then clears the flag, so only one
     * fragment instance uses it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(autoScanOnResume) {
            startQrScan();
            refreshParent();
        }
        autoScanOnResume = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
