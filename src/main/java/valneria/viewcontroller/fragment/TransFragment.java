/*
 * Records a transfer between two accounts, with an optional handling fee, and also creates or
 * edits saved transfer templates (DataCycle rows). newInstance packs the date, record mode and an
 * optional cycle id into the arguments; onCreateView reads them, loads accounts and items, wires
 * the spinners and, in Templet mode with a cycle id, fills the form from that cycle. The save path
 * runs confirmTransfer, then a confirmation dialog, then validateFee, then saveTransfer, which
 * writes the expense and income rows and updates both balances. Spinner positions index the shared
 * accounts and items lists, and focus decides which amount field receives keypad input in
 * onPhoneNumber.
 */
package valneria.viewcontroller.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import adapters.ChoiceListAdapter;

import app.calendar.InvoiceEntryFragment;
import app.feature.CycleRepository;
import app.feature.KindEditDialog;

import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.enums.ERecordMode;
import valneria.helper.ActivityHelper;
import valneria.helper.database.DBMethod;
import valneria.model.DataAccount;
import valneria.model.DataBase;
import valneria.model.DataCycle;
import valneria.model.DataItem;
import valneria.model.DataKind;
import valneria.model.DataSubKind;
import valneria.utils.DateUtils;
import valneria.utils.DecimalUtils;
import valneria.utils.DialogHelper;
import valneria.utils.PrefUtils;
import valneria.view.CWSpinner;
import valneria.viewcontroller.ExpenseManagerActivity;

import analytics.Analytics;
import valneria.helper.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The inherited pickDate, applyTextInput, hideKeyboard and closeActivity helpers drive the date
 * picker, keypad and closing, and the overridden callbacks below feed their results back into this
 * form.
 */
public class TransFragment extends InvoiceEntryFragment {

    /**
     * Names the amount field that keypad text goes to: onViewClicked sets it when the money or fee
     * field is tapped, and onPhoneNumber reads it.
     */
    public enum EFocus {
        Money, Fee
    }

    /**
     * Used for the raw fee-kind checks in validateFee and for the inserts and balance updates in
     * saveTransfer.
     */
    public DatabaseHelper dbHelper;
    /**
     * Both account spinners share one adapter built on this list, so either spinner's selected
     * position is a direct index into it; onDataChanged and saveTransfer replace it with a fresh
     * copy from DBMethod.
     */
    public List<DataAccount> accounts = new ArrayList<DataAccount>();
    public List<DataKind> kinds = new ArrayList<DataKind>();
    public List<DataSubKind> subKinds = new ArrayList<DataSubKind>();
    /**
     * Indexed by the mSpItem selection in saveTransfer and saveTemplate; replaced when an item is
     * added through itemSelectedListener.
     */
    public List<DataItem> items = new ArrayList<DataItem>();
    public Spinner kindSpinner;
    public Spinner subKindSpinner;
    public SharedPreferences prefs;
    public ArrayAdapter<String> kindAdapter;
    public ArrayAdapter<String> subKindAdapter;
    /**
     * Position of the kind whose sub-kinds are currently loaded in the fee dialog, -1 until
     * showFeeDialog runs; kindSelectedListener reloads sub-kinds only when the selection differs
     * from it.
     */
    public int kindPosition = -1;
    /**
     * Set only in confirmTransfer and read by saveTransfer as the amount credited to the
     * destination, so saveTransfer depends on confirmTransfer having run first.
     */
    public String convertedMoney;
    /**
     * Filled from a loaded cycle and offered as the default name when the template is saved.
     */
    public String templateName;
    public ChoiceListAdapter destAccountAdapter;
    public ChoiceListAdapter itemAdapter;
    /**
     * The host activity's launch intent, captured in onCreate and passed back with RESULT_OK after
     * a save.
     */
    public Intent intent;

    /**
     * "1" when the fragment was opened for an existing cycle; saveTemplate uses it to choose
     * between insert and update.
     */
    public String modeValue;
    /**
     * Built with String.valueOf from an int, so it is never null; it reads "0" when no "modeid"
     * argument was given, because getInt defaults to 0.
     */
    public String modeId;
    public String exDate = "";

    /**
     * Delegates with cycle id 0, which adds no "mode" or "modeid" argument, so the form starts
     * empty.
     */
    public static InvoiceEntryFragment newInstance(String date,
                                                   ERecordMode nMode
    ) {
        return newInstance(date, nMode, 0);
    }

    /**
     * Builds the argument bundle: "exdate" only for a non-blank date, "mode" = "1" plus "modeid"
     * only for a positive cycle id, and "Mode_Recording" in every case. For example, cycle id 5 in
     * Templet mode gives mode "1" and modeid 5, which makes onCreateView load that cycle for
     * editing.
     */
    public static InvoiceEntryFragment newInstance(String date,
                                                   ERecordMode nMode,
                                                   int iCycleID
    ) {
        InvoiceEntryFragment fragment = new TransFragment();

        Bundle args = new Bundle();
        if (!PrefUtils.isBlank(date)) {
            args.putString("exdate", date);
        }

        if (iCycleID > 0) {
            args.putString("mode", "1");
            args.putInt("modeid", iCycleID);
        }

        args.putInt("Mode_Recording", nMode.getValue());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * These view fields are bound by ButterKnife.bind in onCreateView and released through
     * unbinder in onDestroyView, so they can be used only while the view exists.
     */
    @BindView(R.id.tDate)
    public EditText mEdDate;
    @BindView(R.id.tMoney)
    public EditText mEdMoney;
    @BindView(R.id.tMoneyFee)
    public EditText mEdMoneyFee;
    @BindView(R.id.title_date)
    public TextView mTitleDate;
    @BindView(R.id.title_tran_src)
    public TextView mTitleTranSrc;
    @BindView(R.id.title_tran_dest)
    public TextView mTitleTranDest;
    @BindView(R.id.title_money)
    public TextView mTitleMoney;
    @BindView(R.id.title_feemon)
    public TextView mTitleFeemon;
    @BindView(R.id.tItem)
    public CWSpinner mSpItem;
    @BindView(R.id.tSource)
    public CWSpinner mSpSrcAcc;

    @BindView(R.id.tDest)
    public CWSpinner mSpDestAcc;

    @BindView(R.id.tRemark)
    public EditText mEdRemark;
    @BindView(R.id.title_item)
    public TextView mTitleItem;
    @BindView(R.id.title_remark)
    public TextView mTitleRemark;
    @BindView(R.id.btnSave_trans)
    public Button mBtnSaveTrans;
    @BindView(R.id.outHeader)
    public LinearLayout mOutHeader;
    @BindView(R.id.bg_transview)
    public RelativeLayout mBgTransview;
    @BindView(R.id.bottom)
    public RelativeLayout mBottom;
    @BindView(R.id.bottom_line)
    public LinearLayout mBottomLine;
    @BindView(R.id.btn_templet)
    public Button mBtnTemplet;
    @BindView(R.id.btnFee_trans)
    public Button mBtnFeeTrans;
    @BindView(R.id.scrollview)
    public ScrollView mScrollview;


    /**
     * Read from "Mode_Recording"; in Templet mode the date row is hidden and the buttons save
     * templates instead of transfers.
     */
    public ERecordMode recordMode = ERecordMode.Normal;
    /**
     * True when the fragment edits an existing cycle; this changes the Templet layout and makes
     * saveTemplate keep that cycle's ID and Order.
     */
    public boolean fromTemplate = false;
    public EFocus focus = EFocus.Money;
    public Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trans, null);
        // Binding must happen before any m* field is touched below.
        unbinder = ButterKnife.bind(this, view);

        Bundle args = getArguments();
        modeValue = args.getString("mode");
        // getInt returns 0 when "modeid" is missing, so modeId becomes "0" rather than null.
        modeId = String.valueOf(args.getInt("modeid"));

        dbHelper = new DatabaseHelper(getActivity());
        DBMethod dbm = new DBMethod();
        accounts = dbm.getAccounts(getActivity());
        items = dbm.getItems(getActivity());
        itemAdapter = new ChoiceListAdapter(getActivity(), items);
        // One adapter serves both account spinners, so equal selected positions mean the same
        // account; confirmTransfer and saveTemplate reject that case.
        destAccountAdapter = new ChoiceListAdapter(getActivity(), accounts);
        mSpSrcAcc.setAdapter(destAccountAdapter);
        mSpSrcAcc.setLabels(getString(R.string.tran_dlg_src), "");
        mSpSrcAcc.setOnItemSelectedListener(accountSelectedListener);
        mSpSrcAcc.setShowAdd(false);
        mSpDestAcc.setAdapter(destAccountAdapter);
        mSpDestAcc.setLabels(getString(R.string.tran_dlg_dest), "");
        mSpDestAcc.setOnItemSelectedListener(accountSelectedListener);
        mSpDestAcc.setShowAdd(false);
        mSpItem.setAdapter(itemAdapter);
        mSpItem.setLabels(getString(R.string.out_in_dlg_title4), getString(R.string.out_in_dlg_add4));
        mSpItem.setOnItemSelectedListener(itemSelectedListener);
        mSpItem.setShowAdd(false);
        // The default comes from DateUtils.getDateString(0) and is overwritten just below when an
        // "exdate" argument was supplied.
        mEdDate.setText(DateUtils.getDateString(0));
        mEdRemark.setText(getResources().getString(R.string.tran_memo));
        mEdRemark.setOnFocusChangeListener(focusChangeListener);
        mEdRemark.setOnTouchListener(remarkTouchListener);
        mEdRemark.setVerticalScrollBarEnabled(true);

        exDate = args.getString("exdate");
        if (exDate != null && !exDate.equalsIgnoreCase("")) {
            mEdDate.setText(exDate);
        }

        // An absent key yields 0; if fromInt gives null for an unknown value, the mode falls back
        // to Normal.
        recordMode = ERecordMode.fromInt(args.getInt("Mode_Recording", 0));
        if (recordMode == null) {
            recordMode = ERecordMode.Normal;
        }

        // Because modeId is never null, this test reduces to "mode" being "1", which newInstance
        // sets only for a positive cycle id.
        if (modeValue != null && modeValue.equalsIgnoreCase("1") && modeId != null) {
            fromTemplate = true;
        }

        // 游標不要顯示在 Remark
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mEdRemark.getWindowToken(), 0);

        focus = EFocus.Money;

        // A cycle is loaded only in Templet mode; in other modes a cycle id affects nothing here.
        if (fromTemplate) {
            switch (recordMode) {
                case Templet: {
                    loadTemplateForEdit();
                }
                break;
            }
        }

        // Templet layout: the date row and the normal save button are hidden and btn_templet
        // becomes the save button. The fee button is hidden when editing an existing template; for
        // a new one it is relabelled "save new", and onViewClicked then routes it to saveTemplate.
        switch (recordMode) {
            case Templet:
                view.findViewById(R.id.layout_date).setVisibility(View.GONE);
                mBtnTemplet.setText(getString(R.string.btn_save));
                mBtnSaveTrans.setVisibility(View.GONE);
                if (fromTemplate) {
                    // 用模版匯入時，取消或存檔
                    mBottomLine.setBackgroundColor(Color.TRANSPARENT);
                    mBtnFeeTrans.setVisibility(View.GONE);

                } else {
                    mBottomLine.setBackgroundResource(R.drawable.img_btn_bg2);
                    mBtnFeeTrans.setText(getString(R.string.btn_savenew));
                }

                break;
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView.
        unbinder.unbind();
    }

    // 用模版編輯
    public void loadTemplateForEdit() {
        CycleRepository cycleRepo = new CycleRepository();
        DataCycle cycle = cycleRepo.findCycle(getActivity(), Integer.valueOf(modeId));
        if (cycle != null) {
            Analytics.logEvent(getActivity(), "記一筆-常用轉帳取得編輯成功");

            templateName = cycle.Name;
            mEdMoney.setText(cycle.Money);
            mEdMoneyFee.setText(cycle.FeeMoney); // 手續費
            mSpSrcAcc.applySelection(KindEditDialog.indexOfId(accounts, cycle.AccountID), true);
            mSpDestAcc.applySelection(KindEditDialog.indexOfId(accounts, cycle.AccountDestID), true);
            mEdRemark.setText(cycle.Remark);
            mSpItem.applySelection(KindEditDialog.indexOfId(items, cycle.ItemID), true);

            if (getActivity() instanceof ExpenseManagerActivity) {
                ((ExpenseManagerActivity) getActivity()).setBarTitle(templateName);
            }
        } else {
            Analytics.logEvent(getActivity(), "記一筆-常用轉帳取得編輯失敗");
            PrefUtils.showToast(getActivity(), "No Data Found");
        }
    }

    // 未輸入或輸入不住時顯示預設值「0」
    public final boolean validateFee() {
        if (!main.isNumeric(mEdMoneyFee.getText().toString()))
            mEdMoneyFee.setText("0");
        try {
            // The parsed value is discarded; only the NumberFormatException matters, catching text
            // that isNumeric accepted but Float cannot parse.
            String.valueOf(Float.valueOf(mEdMoneyFee.getText().toString()));
        } catch (Exception e) {
            mEdMoneyFee.setText("0");
        }

        if (main.parseFloatSafe(mEdMoneyFee.getText().toString()) != 0.0f) {
            String kSQL = "select * from kind_table WHERE _id=" + main.feeKind;
            String kSQLs = "select * from kinds_table WHERE _id=" + main.feeSubKind;
            Cursor cursor1 = dbHelper.getDatabase().rawQuery(kSQL, null);
            Cursor cursor2 = dbHelper.getDatabase().rawQuery(kSQLs, null);
            // Both cursors are closed on each of the three exit paths.
            if (cursor1.getCount() <= 0) {
                main.showToast(getActivity(), getString(R.string.fee_set_err), false);
                cursor1.close();
                cursor2.close();
                return false;
            }
            if (cursor2.getCount() <= 0) {
                main.showToast(getActivity(), getString(R.string.fee_set_err), false);
                cursor1.close();
                cursor2.close();
                return false;
            }
            cursor1.close();
            cursor2.close();
        }
        return true;
    }

    /**
     * Opens a dialog of expense kinds and sub-kinds with the current main.feeKind and
     * main.feeSubKind preselected; OK stores the chosen pair and Cancel leaves it unchanged. It is
     * reached from the fee button, and from confirmTransfer the first time a transfer is
     * confirmed.
     */
    public final void showFeeDialog() {

        // 設定手續費
        LayoutInflater factoryMain = LayoutInflater.from(getActivity());
        final View kindsView = factoryMain.inflate(R.layout.dialog_fee, null);

        // This local DBMethod named dbHelper hides the DatabaseHelper field of the same name
        // within this method.
        DBMethod dbHelper = new DBMethod();
        kinds = dbHelper.getKinds(getActivity(), DBMethod.EKindMode.expense);

        subKindSpinner = (Spinner) kindsView.findViewById(R.id.k_kinds);
        kindSpinner = (Spinner) kindsView.findViewById(R.id.k_kind);

        List<String> listKind = new ArrayList<String>();
        for (DataKind temp : kinds) {
            listKind.add(temp.Title);
        }
        kindAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, listKind);
        kindAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        kindSpinner.setAdapter(kindAdapter);
        kindSpinner.setOnItemSelectedListener(kindSelectedListener);
        // kindPosition is set before setSelection, so the selection event this causes matches it
        // and kindSelectedListener does not reload the sub-kinds loaded below.
        kindPosition = KindEditDialog.indexOfId(kinds, main.feeKind);
        kindSpinner.setSelection(kindPosition);

        // Sub-kinds are loaded for whichever kind the spinner now reports as selected, which is
        // the preselected fee kind when indexOfId found it.
        DataKind currentKind = kinds.get(kindSpinner.getSelectedItemPosition());
        subKinds = dbHelper.getSubKinds(getActivity(), DBMethod.EKindMode.expense, currentKind);

        List<String> listSubKind = new ArrayList<String>();
        for (DataSubKind temp : subKinds) {
            listSubKind.add(temp.Title);
        }
        subKindAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, listSubKind);
        subKindAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subKindSpinner.setAdapter(subKindAdapter);
        // Preselects the stored fee sub-kind within the sub-kinds of the selected kind.
        int subPos = KindEditDialog.indexOfId(subKinds, main.feeSubKind);
        subKindSpinner.setSelection(subPos);

        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.tran_fee))
                .setView(kindsView)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            // The chosen fee kind and sub-kind are kept in main and in preferences
                            // under keyFeeKind and keyFeeSKind, so later saves and sessions reuse
                            // them. prefs is assigned in onCreate.
                            main.feeKind = kinds.get(kindSpinner.getSelectedItemPosition()).ID;
                            main.feeSubKind = subKinds.get(subKindSpinner.getSelectedItemPosition()).ID;
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("keyFeeKind", main.feeKind);
                            editor.putInt("keyFeeSKind", main.feeSubKind);
                            editor.commit();
                        } catch (NullPointerException e) {
                            PrefUtils.showToast(getActivity(), getString(R.string.err_msg_reselect_fee));
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();

    }

    /**
     * Validates the form, then shows a summary dialog whose OK runs validateFee and saveTransfer.
     * It stops with a toast if both accounts are the same or the amount is zero. The first time
     * (main.alert7Enabled false), it shows a hint, stores keyAlert7 and opens the fee dialog
     * instead, so the user must tap save again to reach the confirmation.
     */
    public final void confirmTransfer() {
        try {
            // The shared adapter makes equal positions mean the same account.
            if (mSpSrcAcc.getSelectedItemPosition() == mSpDestAcc.getSelectedItemPosition()) {
                main.showToast(getActivity(), getResources().getString(R.string.tran_alert), true);
                return;
            } else {
                // 未輸入或輸入不住時顯示預設值「0」
                if (!main.isNumeric(mEdMoney.getText().toString()))
                    mEdMoney.setText("0");
                try {
                    String.valueOf(Float.valueOf(mEdMoney.getText().toString()));
                } catch (Exception e) {
                    mEdMoney.setText("0");
                }

                // Runs after the normalisation above, so empty or invalid input arrives here as
                // "0" and is rejected as a zero transfer.
                if (main.parseFloatSafe(mEdMoney.getText().toString()) == 0f) {
                    main.showToast(getActivity(), getResources().getString(R.string.tran_zero), true);
                    return;
                }

                // 未輸入或輸入不住時顯示預設值「0」
                if (!main.isNumeric(mEdMoneyFee.getText().toString()))
                    mEdMoneyFee.setText("0");
                try {
                    String.valueOf(Float.valueOf(mEdMoneyFee.getText().toString()));
                } catch (Exception e) {
                    mEdMoneyFee.setText("0");
                }

                // The flag is set both in preferences and in memory, so the hint and fee dialog
                // appear only once across sessions.
                if (!main.alert7Enabled) {
                    main.showToast(getActivity(), getResources().getString(R.string.tran_hint), true);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("keyAlert7", true);
                    editor.commit();
                    main.alert7Enabled = true;

                    showFeeDialog();
                } else {

                    int itOut = mSpSrcAcc.getSelectedItemPosition();
                    int itIn = mSpDestAcc.getSelectedItemPosition();
                    // The two account Rate strings are combined by DecimalUtils.divide2 (source
                    // first, destination second, scale argument 10), and the typed amount is
                    // scaled by the result and formatted with scale 2. The resulting
                    // convertedMoney is what the dialog shows and what saveTransfer credits to the
                    // destination.
                    final String ratio = DecimalUtils.divide2(
                                    accounts.get(itOut).Rate,
                                    accounts.get(itIn).Rate, 10
                            );

                    convertedMoney = DecimalUtils.formatScale(DecimalUtils.multiply2(mEdMoney.getText().toString(), ratio), 2);
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getResources().getString(R.string.tran_m1))
                            .setMessage(
                                    getResources().getString(R.string.tran_m2) + accounts.get(itOut).Title + "\n"
                                            + getResources().getString(R.string.tran_m3) + accounts.get(itOut).Rate + ":1\n"
                                            + getResources().getString(R.string.tran_m4) + mEdMoney.getText().toString() + "\n"
                                            + getResources().getString(R.string.tran_m5) + mEdMoneyFee.getText().toString() + "\n---------------------------\n"
                                            + getResources().getString(R.string.tran_m6) + accounts.get(itIn).Title + "\n"
                                            + getResources().getString(R.string.tran_m7) + accounts.get(itIn).Rate + ":1\n"
                                            + getResources().getString(R.string.tran_m8) + convertedMoney
                            )
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The fee kind is checked again here because it may have been
                                    // changed in the fee dialog or deleted after the form was
                                    // filled.
                                    if (validateFee()) {
                                        saveTransfer();
                                    }
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .show();
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Writes a transfer-out expense for the amount on the source account with kind and sub-kind
     * "0". If the fee is non-zero, it adds a second expense with the fee kind and sub-kind and the
     * remark prefixed by the bracketed msg_fee text. It then writes an income of convertedMoney on
     * the destination account and updates both accMoney balances before finishing the activity
     * with RESULT_OK.
     */
    public final void saveTransfer() {
        // Balances as stored now: another page of this screen may have saved since this list was loaded.
        accounts = new DBMethod().getAccounts(getActivity());
        // Spinner positions are applied to the freshly loaded list, so they pick the intended
        // accounts while getAccounts returns the same order as when the adapter was built.
        DataAccount accountIn = accounts.get(mSpDestAcc.getSelectedItemPosition());
        DataAccount accountOut = accounts.get(mSpSrcAcc.getSelectedItemPosition());

        DataBase item = items.get(mSpItem.getSelectedItemPosition());
        String mM = mEdMoney.getText().toString();
        String mMF = mEdMoneyFee.getText().toString();
        String dS = mEdDate.getText().toString();
        String outAccIntoString = Integer.toString(accountOut.ID);
        String inAccIntoString = Integer.toString(accountIn.ID);
        String remarkString = mEdRemark.getText().toString();
        String itemIntoString = Integer.toString(item.ID);
        final String outCampare = accountOut.Rate;
        final String inCampare = accountIn.Rate;

        // The transfer rows pass "1" and the fee row passes "2" in the same argument position;
        // each row carries the rate of the account it is booked on.
        dbHelper.insertExpense(mM, dS, "0", "0", outAccIntoString, remarkString,
                itemIntoString, DateUtils.getDateString(1), "", "", "", "", "1", outCampare, "", "", ""); // Trans Out
        if (main.parseFloatSafe(mMF) != 0.0f) {
            dbHelper.insertExpense(mMF, dS, Integer.toString(main.feeKind), Integer.toString(main.feeSubKind),
                    outAccIntoString, "[" + getString(R.string.msg_fee) + "]" + remarkString,
                    itemIntoString, DateUtils.getDateString(1), "", "", "", "", "2", outCampare, "", "", ""); // Trans Handling fee
        }
        dbHelper.insertIncome(convertedMoney, dS, "0", "0", inAccIntoString,
                remarkString, itemIntoString, DateUtils.getDateString(1), "", "", "", "", "1", inCampare); // Trans In
        // update acc_table accMoney
        String accountOutTransValue = DecimalUtils.subtract2(DecimalUtils.subtract2(accountOut.Money, mEdMoney.getText().toString()), mEdMoneyFee.getText().toString());
        dbHelper.updateField("acc_table", accountOut.ID, "accMoney", accountOutTransValue);
        String accountInTransValue = DecimalUtils.add2(accountIn.Money, convertedMoney.toString());
        dbHelper.updateField("acc_table", accountIn.ID, "accMoney", accountInTransValue);


        ActivityHelper.reportAchievement(getActivity(), "LVQM");
        Analytics.logEvent(getActivity(), "記一筆-新增轉帳成功");
        main.showToast(getActivity(), getResources().getString(R.string.tran_finish), false);
        main.playAlertSound(getActivity());
        // The result goes back with the launch intent captured in onCreate, and finishing closes
        // the whole entry screen.
        getActivity().setResult(getActivity().RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Saves the form as a transfer template after rejecting identical accounts and an invalid fee
     * setup. The DataCycle is built immediately, so later edits to the fields do not reach it. A
     * name prompt follows, and the cycle is inserted or updated only once a non-blank name is
     * confirmed.
     */
    public final void saveTemplate(View v) {
        if (mSpSrcAcc.getSelectedItemPosition() == mSpDestAcc.getSelectedItemPosition()) {
            main.showToast(getActivity(), getResources().getString(R.string.tran_alert), true);
            return;
        }

        if (!validateFee()) {
            return;
        }

        DataCycle cycle = new DataCycle();
        DataAccount accountOut = accounts.get(mSpSrcAcc.getSelectedItemPosition());
        DataAccount accountIn = accounts.get(mSpDestAcc.getSelectedItemPosition());
        DataItem item = items.get(mSpItem.getSelectedItemPosition());
        CycleRepository cycleRepo = new CycleRepository();

        // Editing keeps the cycle's ID and its existing Order, or 0 if the row is gone; a new
        // template takes CycleRepository.nextCycleId.
        if (fromTemplate) {
            cycle.ID = Integer.valueOf(modeId);
            DataCycle temp = cycleRepo.findCycle(getActivity(), Integer.valueOf(modeId));
            cycle.Order = (temp != null) ? temp.Order : 0;
        } else {
            cycle.ID = CycleRepository.nextCycleId(getActivity());
        }

        cycle.Name = templateName;
        cycle.Money = mEdMoney.getText().toString();
        cycle.Date = mEdDate.getText().toString();
        // Every template saved here uses kind and sub-kind 0 and Type 3, with the date taken from
        // the date field.
        cycle.KindID = 0;
        cycle.SubKindID = 0;
        cycle.AccountID = accountOut.ID;
        cycle.ItemID = item.ID;
        cycle.Remark = mEdRemark.getText().toString();
        cycle.Type = 3;
        cycle.PhotoPath = "";
        cycle.Rate = String.valueOf(accountOut.Rate);
        cycle.AccountDestID = accountIn.ID;
        cycle.AccountDestTitle = accountIn.Title;
        cycle.DestRate = String.valueOf(accountIn.Rate);
        cycle.FeeMoney = mEdMoneyFee.getText().toString();

        // The prompt is prefilled with the loaded template name, or with the remark when that name
        // is blank.
        String defaultName = !PrefUtils.isBlank(cycle.Name) ? cycle.Name : cycle.Remark;
        DialogHelper.showInputDialog(getActivity(), getString(R.string.template_set_name), defaultName, new DialogHelper.InputCallback() {
            @Override
            public void onResult(boolean confirmed, String text) {
                if (!confirmed) return;
                if (PrefUtils.isBlank(text)) {
                    main.showCustomToast(getActivity(), getString(R.string.template_enter_name));
                } else {
                    CycleRepository cycleRepo = new CycleRepository();
                    cycle.Name = text;

                    // This is equivalent to !fromTemplate, since fromTemplate is derived from the
                    // same "mode" value and modeId is never null.
                    if (TransFragment.this.modeValue == null || !TransFragment.this.modeValue.equalsIgnoreCase("1")) {// new Template
                        if (cycleRepo.saveCycle(getActivity(), cycle, true)) { // new
                            Analytics.logEvent(getActivity(), "記一筆-新增常用轉帳成功");
                        } else {
                            Analytics.logEvent(getActivity(), "記一筆-新增常用轉帳失敗");
                        }
                    } else {// update Template
                        if (cycleRepo.saveCycle(getActivity(), cycle, false)) { // update
                            Analytics.logEvent(getActivity(), "記一筆-修改常用轉帳成功");
                        } else {
                            Analytics.logEvent(getActivity(), "記一筆-修改常用轉帳失敗");
                        }
                    }

                    main.showCustomToast(getActivity(), getString(R.string.template_save_ok));
                    getActivity().setResult(getActivity().RESULT_OK, TransFragment.this.intent);

                    // clear data
                    if (v == mBtnTemplet) {
                        if (TransFragment.this.recordMode == ERecordMode.Templet)
                            TransFragment.this.closeActivity();
                    } else {
                        TransFragment.this.mEdMoney.setText("0");
                        TransFragment.this.mEdMoneyFee.setText("0");
                        TransFragment.this.mEdRemark.setText("");
                    }

                    FragmentActivity activity = getActivity();
                    // Other pages of ExpenseManagerActivity are refreshed so they show the saved
                    // template.
                    if (activity instanceof ExpenseManagerActivity)
                        ((ExpenseManagerActivity) activity).refreshAllPages();
                }
            }
        });
    }

    // 將 Template load 到記一筆
    public void applyTemplate(DataCycle temp) {
        if (temp != null) {
            Analytics.logEvent(getActivity(), "記一筆-帶回常用轉帳成功");
            mEdMoney.setText((PrefUtils.isBlank(temp.Money)) ? "0" : temp.Money);
            mEdMoneyFee.setText((PrefUtils.isBlank(temp.FeeMoney)) ? "0" : temp.FeeMoney); // 手續費
            mSpSrcAcc.applySelection(KindEditDialog.indexOfId(accounts, temp.AccountID), true);
            mSpDestAcc.applySelection(KindEditDialog.indexOfId(accounts, temp.AccountDestID), true);
            mEdRemark.setText(temp.Remark);
            mSpItem.applySelection(KindEditDialog.indexOfId(items, temp.ItemID), true);
        } else {
            Analytics.logEvent(getActivity(), "記一筆-帶回常用轉帳失敗");
            PrefUtils.showToast(getActivity(), "No Data Found");
        }
    }

    @Override
    public void onPhoneNumber(String s) {
        if (PrefUtils.isBlank(s)) s = "0";
        switch (focus) {
            case Money:
                mEdMoney.setText(s);
                break;
            case Fee:
                mEdMoneyFee.setText(s);
                break;
        }
    }

    @Override
    public void onDateSelected(EditText v, StringBuilder builder) {
        v.setText(builder);
    }

    @Override
    public void onDataChanged() {
        if (mSpSrcAcc != null) {
            DBMethod dbm = new DBMethod();

            // accounts
            accounts.clear();
            accounts = dbm.getAccounts(getActivity());
            destAccountAdapter = new ChoiceListAdapter(getActivity(), accounts);
            mSpSrcAcc.setAdapter(destAccountAdapter);
            mSpSrcAcc.setOnItemSelectedListener(accountSelectedListener);
            mSpSrcAcc.setOnIClickListener(this);
            mSpDestAcc.setAdapter(destAccountAdapter);
            mSpDestAcc.setOnItemSelectedListener(accountSelectedListener);
            mSpDestAcc.setOnIClickListener(this);

            // items
            items.clear();
            items = dbm.getItems(getActivity());
            itemAdapter = new ChoiceListAdapter(getActivity(), items);
            mSpItem.setAdapter(itemAdapter);
            mSpItem.setOnItemSelectedListener(itemSelectedListener);
            mSpItem.setOnIClickListener(this);
        }
    }

    // 鍵盤收起來
    public View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            TransFragment.this.hideKeyboard();
        }
    };

    // 備註可滑動
    public View.OnTouchListener remarkTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent event) {
            if (view.getId() == R.id.tRemark) {
                if (mEdRemark.isFocused() || (mEdRemark.getText().toString().length() > 10)) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
            }
            return false;
        }
    };


    /**
     * Selection changes are ignored; the chosen positions are read only when saving.
     */
    public AdapterView.OnItemSelectedListener accountSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Position -1 is treated as the request to add a new item and opens KindEditDialog's add-item
     * dialog. On success the adapter is rebuilt on the returned list and its last entry is
     * selected; an empty name or a cancel restores the previous selection.
     */
    public AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position == -1) {
                hideKeyboard();

                new KindEditDialog().showAddItemDialog(getActivity(), new KindEditDialog.ListCallback() {
                    @Override
                    public void onListChanged(List<? extends DataBase> list) {
                        // Unchecked cast: the callback's list is used as the item list for mSpItem
                        // and saving.
                        items = (List<DataItem>) list;
                        itemAdapter = new ChoiceListAdapter(getActivity(), items);
                        mSpItem.setAdapter(itemAdapter);
                        mSpItem.setSelection(items.size() - 1);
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

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * When the kind in the fee dialog changes, it loads that kind's expense sub-kinds, rebuilds
     * the sub-kind spinner and records the new position in kindPosition. Because subKinds is
     * replaced here, the dialog's OK reads sub-kinds of the newly chosen kind.
     */
    public AdapterView.OnItemSelectedListener kindSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (TransFragment.this.kindSpinner
                    .getSelectedItemPosition() != kindPosition) {
                hideKeyboard();
                DataKind currentKind = kinds.get(TransFragment.this.kindSpinner.getSelectedItemPosition());
                DBMethod dbhelper = new DBMethod();
                subKinds = dbhelper.getSubKinds(getActivity(), DBMethod.EKindMode.expense, currentKind);
                List<String> listSubKind = new ArrayList<String>();
                for (DataSubKind temp : subKinds) {
                    listSubKind.add(temp.Title);
                }
                subKindAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
                        listSubKind.toArray(new String[listSubKind.size()]));
                subKindAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                subKindSpinner.setAdapter(subKindAdapter);
                kindPosition = position;
            }

        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Vibrates for main.vibrateDuration when enabled, then dispatches on the tapped view. The fee
     * button saves a new template in Templet mode and opens the fee dialog otherwise.
     */
    @OnClick({R.id.tDate, R.id.tMoney, R.id.tMoneyFee, R.id.tRemark,
            R.id.btnSave_trans, R.id.btnFee_trans, R.id.btn_templet})
    public void onViewClicked(View view) {
        if (main.vibrateEnabled) {
            Vibrator vibrator;
            vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(main.vibrateDuration);
        }

        switch (view.getId()) {
            case R.id.tDate:
                pickDate((EditText) view);
                break;
            case R.id.tMoney:
                // Keypad input is routed by focus, so it is set before the keypad opens.
                focus = EFocus.Money;
                applyTextInput((EditText) view);
                break;
            case R.id.tMoneyFee:
                focus = EFocus.Fee;
                applyTextInput((EditText) view);
                break;
            case R.id.tRemark:
                hideKeyboard();
                // Scrolls the form to y = 1000, which the ScrollView limits to its content height.
                mScrollview.scrollTo(0,1000);
                break;
            case R.id.btnSave_trans:
                confirmTransfer();
                break;
            case R.id.btnFee_trans:
                if (recordMode == ERecordMode.Templet) {
                    saveTemplate(view); // 另存新常用
                } else {
                    showFeeDialog(); // fee
                }
                break;
            case R.id.btn_templet: // edit save templet
                Analytics.logEvent(getActivity(), "記一筆-點擊存為常用");
                saveTemplate(view);
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        intent = getActivity().getIntent();
    }
}
