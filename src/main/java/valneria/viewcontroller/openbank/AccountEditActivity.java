/*
 * Lets the user create or edit an account and save it. The screen is filled from a DataAccount
 * passed as the Data extra of the launching Intent, or from a fresh DataAccount when none is
 * given. Saving validates the fields, inserts or updates the row through DatabaseHelper, and
 * returns RESULT_OK. onCreate must run setupSpinner before populateFields, because setupSpinner
 * reads the extra that populateFields tests for null. The type spinner fills iconList, iconIndex
 * points into it, and currency binding goes to ExchangeRateActivity under request 10001 and comes
 * back through onActivityResult.
 */
package valneria.viewcontroller.openbank;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.databinding.DataBindingUtil;

import app.feature.CountryFlag;
import app.feature.LanguageCheck;
import app.theme.ThemeManager;
import app.theme.ThemedActivity;
import app.ui.bindings.ActivityAccountEditBinding;

import butterknife.BindArray;
import butterknife.ButterKnife;
import butterknife.OnClick;

import valneria.ui.widget.CalculatorDialog;

import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.enums.AccountType;
import valneria.helper.database.DBMethod;
import valneria.model.DataAccount;
import valneria.utils.DecimalUtils;
import valneria.utils.DialogHelper;
import valneria.utils.PrefUtils;

import analytics.Analytics;
import valneria.helper.database.DatabaseHelper;

import java.util.ArrayList;

public class AccountEditActivity extends ThemedActivity {

    /**
     * Set in onCreate by data binding; every view access in this class goes through it, so the
     * helpers below need onCreate to have run first.
     */
    public ActivityAccountEditBinding binding;

    /**
     * Null until setupSpinner reads the Intent extra; populateFields replaces a null with a new
     * DataAccount, so after onCreate the other methods can dereference it.
     */
    public DataAccount account = null;
    /**
     * Spinner labels, filled by the generated binding class from the account_type array; a spinner
     * position is mapped back to an AccountType with AccountType.getEnum.
     */
    @BindArray(R.array.account_type)
    public String[] items = null;

    /**
     * Type chosen in the spinner or derived from the stored icon; saveAccount uses it to decide
     * whether the initial amount is made negative.
     */
    public AccountType accountType = AccountType.Cash;
    /**
     * Icon names allowed for accountType, e.g. m3, m4, m6, m7 for Asset; for a new account it
     * stays null until the spinner's first selection callback fills it.
     */
    public ArrayList<String> iconList = null;
    public int iconIndex = 0;

    /**
     * The first selection callback only fills iconList and clears this flag, so an existing
     * account's saved icon and iconIndex survive it; later selections reset both to the first icon
     * of the new type.
     */
    public boolean isFirstSelectItem = true;
    /**
     * Set by populateFields when no account came in the Intent; it makes saveAccount insert
     * instead of update.
     */
    public boolean isNewAccount = false;

    /**
     * Confirmation callback from the unbind dialog. Only a positive answer clears the currency and
     * refreshes the views, which hides the flag and re-enables the rate field.
     */
    private void unbindCurrency(final boolean isOK) {
        if (isOK) {
            account.setCurrency(null);
            updateCurrencyView();

            PrefUtils.showToast(this, "您已解除匯率自動更新！");
        }
    }

    /**
     * Advances to the next icon of the current type and wraps to 0 past the end; with Asset's four
     * icons, index 3 goes back to 0. Only the image and iconIndex change, and nothing is stored
     * until saving.
     */
    private void onIconClick(View v) {
        main.vibrateAsync(this);
        iconIndex++;
        if (iconIndex >= iconList.size())
            iconIndex = 0;

        binding.imgIcon.setImageResource(main.resolveDrawable(this, iconList.get(iconIndex), R.drawable.m1));
    }

    private void showFormattedAmount(String value) {
        binding.textInitMoney.setText(main.formatThousands(value));
    }

    /**
     * Strips thousands separators before handing the amount to the calculator, so 1,234 is passed
     * as 1234. The calculator's result comes back through showFormattedAmount, which adds the
     * separators again.
     */
    private void onAmountClick(View v) {
        String amount = binding.textInitMoney.getText().toString().replace(",", "");

        CalculatorDialog.showCalculator(this, amount, this::showFormattedAmount);
    }

    /**
     * Lets the remark field scroll its own text inside the scrolling parent. While the field has
     * focus or holds more than 10 characters, the parent is told not to intercept touches, and
     * that block is lifted on ACTION_UP. Returning false keeps the field's normal touch handling.
     */
    private boolean handleScrollTouch(View v, MotionEvent event) {
        if (binding.editRemark.getText() == null)
            return false;

        if (binding.editRemark.isFocused() ||
                binding.editRemark.getText().toString().length() > 10) {
            v.getParent().requestDisallowInterceptTouchEvent(true);

            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
                v.getParent().requestDisallowInterceptTouchEvent(false);
        }
        return false;
    }

    /**
     * Validates the form, then inserts or updates the account and closes with RESULT_OK. A failed
     * check shows a message and returns early with nothing written. The isNewAccount and account
     * parameters shadow the fields of the same name.
     */
    public final void saveAccount(boolean isNewAccount, DataAccount account) {

        int index = iconIndex;

        String Icon = iconList.get(index);
        // Icon names are m followed by a number, so stripping m gives e.g. 10 from m10, which is
        // written back as m10 below. A name without a number there makes Integer.valueOf throw.
        int iconInt = Integer.valueOf(Icon.replace("m", ""));

        String InitMoney = binding.textInitMoney.getText().toString();
        String CardNo = binding.editCardNo.getText().toString();

        // A blank title is rejected before any database work.
        if (PrefUtils.isEmpty(binding.editTitle.getText().toString())) {
            DialogHelper.showAlertDialog(this, getString(R.string.alert_title), getString(R.string.in_account_hint));
            return;
        }

        DatabaseHelper dbHelper = new DatabaseHelper(this);

        String initMoney;
        // An empty amount counts as 0. Otherwise separators are removed before the numeric check,
        // so 1,500 is checked as 1500.
        if (PrefUtils.isEmpty(InitMoney)) {
            initMoney = "0";
        } else {

            initMoney = InitMoney.replace(",", "");
            if (!DecimalUtils.isNumeric(initMoney)) {
                DialogHelper.showAlertDialog(this, getString(R.string.alert_title), getString(R.string.acc_errmsg_init));
                return;
            }

            // Liabilities are stored as negative amounts: 1500 becomes -1500, and an amount
            // already containing a minus is kept. populateFields strips this minus for display, so
            // the user sees and types a positive figure.
            if (accountType == AccountType.Liabilities) {
                if (initMoney.indexOf("-") < 0) {
                    initMoney = "-" + initMoney;
                }
            }
        }

        // The rate defaults to 1 when blank and must be numeric otherwise.
        String number = binding.editRate.getText().toString();
        if (PrefUtils.isEmpty(number)) {
            number = "1";
        } else if (!DecimalUtils.isNumeric(number)) {
            DialogHelper.showAlertDialog(this, getString(R.string.alert_title), getString(R.string.acc_errmsg_rate));
            return;
        }

        if (isNewAccount) {

            // The duplicate-title check runs only when inserting.
            if (DBMethod.accountTextExists(this, binding.editTitle.getText().toString())) {
                PrefUtils.showToast(this, getString(R.string.err_account_already_exist));
                return;
            }

            if (!PrefUtils.isEmpty(binding.editCardNo.getText().toString())) {
                Analytics.logEvent(this, "帳戶管理視窗-新增帳戶-加入載具隱碼");
            }

            dbHelper.insertAccount(binding.editTitle.getText().toString(), number, binding.editRemark.getText().toString(),
                    "m" + iconInt, initMoney, CardNo, account.getRev2());

            Analytics.logEvent(AccountEditActivity.this,
                    "帳戶管理視窗-新增帳戶成功");
        } else {

            if (!PrefUtils.isEmpty(binding.editCardNo.getText().toString())) {
                Analytics.logEvent(this, "帳戶管理視窗-編輯帳戶-加入載具隱碼");
            }

            dbHelper.updateAccount(Integer.toString(account.ID), binding.editTitle.getText().toString(), number,
                    binding.editRemark.getText().toString(), "m" + iconInt, initMoney,
                    binding.editCardNo.getText().toString(), account.getRev2());

            // The in-memory account is brought in line with what was written, so the recalculation
            // below works on the new values.
            account.Rate = number;
            account.Remark = binding.editRemark.getText().toString();
            account.CardNo = binding.editCardNo.getText().toString();
            account.Title = binding.editTitle.getText().toString();
            account.Icon = "m" + iconInt;

            // The money is recalculated only when the initial amount text differs, compared
            // ignoring case: 200 edited to 250 triggers it, and 200 kept as 200 does not.
            if (!account.InitMoney.equalsIgnoreCase(initMoney)) {
                account.InitMoney = initMoney;

                new DBMethod().recalculateAccountMoney(this, account);
            }

            Analytics.logEvent(AccountEditActivity.this, "帳戶管理視窗-編輯帳戶成功");
        }

        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * With a bound currency, shows its flag and the unbind link and locks the rate field, so the
     * rate comes only from the exchange-rate page. Unbound, it hides both and lets the user type a
     * rate.
     */
    public final void updateCurrencyView() {
        boolean isBind = account.isBindCurrency();

        binding.imgCurrency.setVisibility((isBind == true) ? View.VISIBLE : View.GONE);
        binding.tvRateUnbind.setVisibility((isBind == true) ? View.VISIBLE : View.GONE);
        binding.editRate.setEnabled((isBind == true) ? false : true);

        if (account.isBindCurrency()) {
            String currency = account.getCurrency();
            binding.imgCurrency.setImageResource(CountryFlag.getCountryFlagResId(currency));
        }
    }

    /**
     * Acts only on the exchange-rate page's result (request 10001 with RESULT_OK); cancelling
     * there leaves currency and rate unchanged. The returned rate goes into the rate field, where
     * saveAccount reads it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10001 && resultCode == RESULT_OK) {
            String country = data.getStringExtra("country");
            String rate = data.getStringExtra("rate");

            account.setCurrency(country);

            binding.editRate.setText(rate);
            updateCurrencyView();

            Analytics.logEvent(this, "帳戶管理視窗-綁定匯率-成功選擇匯率,國家：" + country);
        }
    }

    @OnClick
    public void onClickFinish(View v) {
        finish();
    }

    /**
     * Passes the bound currency so the page can open on it; the answer arrives in onActivityResult
     * under the same 10001 code.
     */
    @OnClick
    public void onClickRateBind(View v) {
        Analytics.logEvent(this, "帳戶管理視窗-綁定匯率");

        Intent intent = new Intent(this, ExchangeRateActivity.class);
        intent.putExtra("currency", account.getCurrency());

        startActivityForResult(intent, 10001);
    }

    @OnClick
    public void onClickRateUnbind(View v) {
        DialogHelper.getInstance().showConfirmWithDefaults(this, "記帳小幫手", "取消後將停止自動更新匯率，確定取消？", this::unbindCurrency);
    }

    /**
     * Wired to btn_save by AccountEditActivity_ViewBinding.
     */
    @OnClick
    public void onClickSave(View v) {
        saveAccount(isNewAccount, account);
    }

    /**
     * Order matters: setupSpinner loads the account from the Intent, populateFields fills the
     * views from it, and the listeners are attached last, after the fields hold their first
     * values.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.logScreen(this, "帳戶編輯頁面");

        binding = DataBindingUtil.setContentView(this, R.layout.activity_account_edit);
        // Binding fills items and wires the click handlers. The content view must already be set,
        // since the buttons are looked up in it.
        ButterKnife.bind(this);

        setupSpinner();
        populateFields();
        setupListeners();
    }

    /**
     * Case-insensitive linear search of iconList. The last match wins, and an icon not in the list
     * gives 0, which is the first icon of the type.
     */
    public final int indexOfIcon(String icon) {
        int index = 0;
        for (int i = 0; i < iconList.size(); i++)
            if (iconList.get(i).equalsIgnoreCase(icon))
                index = i;

        return index;
    }

    /**
     * Maps each type to the fixed icon names it may use; a type outside these four cases gets an
     * empty list.
     */
    public final ArrayList<String> getIconsForType(AccountType type) {

        ArrayList<String> icons = new ArrayList<>();

        switch (type) {
            case Cash:
                icons.add("m1");
                icons.add("m2");
                break;
            case Asset:
                icons.add("m3");
                icons.add("m4");
                icons.add("m6");
                icons.add("m7");
                break;
            case ValueCard:
                icons.add("m8");
                icons.add("m9");
                icons.add("m10");
                break;
            case Liabilities:
                icons.add("m11");
                break;
        }

        return icons;
    }

    /**
     * Works from the number after m: m9 gives ValueCard, m11 gives Liabilities, and m1, m2 or any
     * unlisted number fall back to Cash.
     */
    public final AccountType getTypeForIcon(String icon) {

        AccountType type = AccountType.Cash;

        int mid = Integer.valueOf(icon.replace("m", ""));

        switch (mid) {
            //Asset
            case 3:
            case 4:
            case 6:
            case 7:
                type = AccountType.Asset;
                break;
            case 8:
            case 9:
            case 10:
            case 5:
                type = AccountType.ValueCard;
                break;
            case 11:
                type = AccountType.Liabilities;
                break;
        }

        return type;
    }

    /**
     * Besides setting the adapter, reads the account passed as the Data extra, which has to happen
     * before populateFields runs.
     */
    public final void setupSpinner() {
        // Apply the adapter to the spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_gray, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.spinnerType.setAdapter(adapter);

        if (getIntent() != null)
            account = (DataAccount) getIntent().getSerializableExtra("Data");
    }

    public final void setupListeners() {
        binding.imgIcon.setOnClickListener(this::onIconClick);

        binding.textInitMoney.setOnClickListener(this::onAmountClick);

        binding.spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The position maps to AccountType by index, matching the account_type array order
                // and the ordinal used by setSelection in populateFields.
                int spinnerPosition = binding.spinnerType.getSelectedItemPosition();
                AccountType e = AccountType.getEnum(spinnerPosition);

                accountType = e;
                iconList = getIconsForType(accountType);
                // A reset is needed because the old index may lie past the end of the new list,
                // e.g. index 3 from Asset against the single Liabilities icon.
                if (!isFirstSelectItem) {
                    iconIndex = 0;
                    binding.imgIcon.setImageResource(main.resolveDrawable(AccountEditActivity.this, iconList.get(iconIndex), R.drawable.m1));
                } else {
                    isFirstSelectItem = false;
                }

                // Hint and label follow the type, and the label takes the money-out colour for
                // liabilities and the money-in colour otherwise.
                if (accountType == AccountType.Liabilities) {
                    binding.textInitMoney.setHint(getString(R.string.accinp_mius_init));
                    binding.textInitLabel.setText(getString(R.string.acc_edit_mius_init));
                    ThemeManager.applyMoneyOutColor(binding.textInitLabel);
                } else {
                    binding.textInitMoney.setHint(getString(R.string.accinp_init));
                    binding.textInitLabel.setText(getString(R.string.acc_edit_init));
                    ThemeManager.applyMoneyInColor(binding.textInitLabel);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        binding.editRemark.setOnTouchListener(this::handleScrollTouch);
    }

    /**
     * Sets up view state that does not depend on the account, then either marks a new account or
     * copies the existing one into the fields.
     */
    public final void populateFields() {
        binding.editTitle.setInputType(InputType.TYPE_CLASS_TEXT);
        binding.layoutCardNo.setVisibility(LanguageCheck.isEnabled() ? View.VISIBLE : View.GONE);

        binding.tvRateUnbind.setPaintFlags(binding.tvRateUnbind.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        binding.editRemark.setVerticalScrollBarEnabled(true);

        // Outside Traditional Chinese the whole currency binding UI is hidden, and
        // updateCurrencyView is called below only in that language.
        if (!LanguageCheck.isTraditionalChinese()) {
            binding.tvRateUnbind.setVisibility(View.GONE);
            binding.layoutRateBind.setVisibility(View.GONE);
            binding.layoutRateInfo.setVisibility(View.GONE);
        }

        if (account == null) {
            isNewAccount = true;
            account = new DataAccount();
        } else {
            binding.editTitle.setText(account.Title);

            accountType = getTypeForIcon(account.Icon);
            // Selecting by ordinal relies on the spinner entries being in AccountType order.
            binding.spinnerType.setSelection(accountType.ordinal());

            binding.editCardNo.setText(account.CardNo);
            binding.editRate.setText(account.Rate);
            binding.editRemark.setText(account.Remark);

            binding.imgCurrency.setImageResource(CountryFlag.getCountryFlagResId(account.getCurrency()));

            binding.editRate.setText(account.Rate);
            binding.editRemark.setText(account.Remark);

            // iconList has to be filled before indexOfIcon searches it; an icon missing from the
            // list leaves iconIndex at 0.
            iconList = getIconsForType(accountType);
            binding.imgIcon.setImageResource(main.resolveDrawable(AccountEditActivity.this, account.Icon, R.drawable.m1));
            iconIndex = indexOfIcon(account.Icon);

            if (LanguageCheck.isTraditionalChinese()) {
                updateCurrencyView();
            }

            if (accountType == AccountType.Liabilities) {
                binding.textInitMoney.setHint(getString(R.string.accinp_mius_init));
                binding.textInitLabel.setText(getString(R.string.accinp_mius_init));
                ThemeManager.applyMoneyOutColor(binding.textInitLabel);
                // Stored liabilities are negative; the minus is dropped so the field shows a
                // positive figure, and saveAccount adds it back.
                account.InitMoney = account.InitMoney.replace("-", "");
                binding.textInitMoney.setText(main.formatThousands(account.InitMoney));
            } else {
                binding.textInitMoney.setHint(getString(R.string.accinp_init));
                binding.textInitMoney.setText(main.formatThousands(account.InitMoney));
                binding.textInitLabel.setText(getString(R.string.accinp_init));
                ThemeManager.applyMoneyInColor(binding.textInitLabel);
            }
        }
    }
}
