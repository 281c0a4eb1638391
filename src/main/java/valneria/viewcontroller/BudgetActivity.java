/*
 * Shows how much was spent or received in each category over a date range, for expense or income
 * categories, with an animated wave showing the share of the monthly budget still left. onCreate
 * reads the type, date range and month offset from the launch extras. It loads both category lists
 * and fills each category's ExpenseMoney through sumAmount. It then renumbers the sort order,
 * computes totals and binds a BudgetAdapter. updateTotals feeds updateWaveProgress, and both read
 * and may raise main.budgetMonth. A row tap stores selectedIndex before the menu opens, because
 * every menu action, calculator callback and delete callback reads kinds.get(selectedIndex).
 */
package valneria.viewcontroller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import adapters.BudgetAdapter;

import analytics.Analytics;

import androidx.core.content.ContextCompat;

import valneria.helper.database.DatabaseHelper;

import app.feature.BudgetAlertChecker;
import app.feature.KindEditDialog;
import app.settings.Servers;

import app.theme.ThemeManager;
import app.theme.ThemedActivity;

import valneria.ui.widget.CalculatorDialog;
import valneria.ui.widget.DropListener;
import valneria.ui.widget.RemoveListener;
import valneria.ui.widget.RowListener;

import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.enums.EEditMode;
import valneria.enums.ESortMode;
import valneria.helper.MemberHelper;
import valneria.helper.database.DBMethod;
import valneria.helper.database.DBMethod.EKindMode;
import valneria.model.DataAccount;
import valneria.model.DataKind;
import valneria.utils.DateUtils;
import valneria.utils.DecimalUtils;
import valneria.utils.DialogHelper;
import valneria.utils.PrefUtils;
import valneria.utils.ThemeLib;
import valneria.view.DragNDropListView;

import java.util.ArrayList;
import java.util.List;

import me.itangqi.waveloadingview.WaveLoadingView;

public class BudgetActivity extends ThemedActivity {

    /**
     * Accounts loaded with the categories; after a category that had records is deleted,
     * onDeleteConfirmed recalculates each of them.
     */
    private List<DataAccount> accounts = null;
    /**
     * The list on screen, always the same object as expenseKinds or incomeKinds. A change made
     * through it, such as a new PreMoney, is therefore seen by updateTotals, which sums the two
     * source lists.
     */
    private List<DataKind> kinds = null;
    private List<DataKind> expenseKinds = null;
    private List<DataKind> incomeKinds = null;

    private DatabaseHelper dbHelper;

    private ListView listView;
    private String startDate;
    private String endDate;
    /**
     * Month offset from the "dateAdd" extra. The navigation methods shift it by one and pass it to
     * DateUtils.getMonthDate to build the next range.
     */
    private int dateOffset = 0;

    private EditText budgetInput;
    private TextView expenseView;
    private TextView remainingView;

    /**
     * Kept so the back button can return it with RESULT_CANCELED.
     */
    private Intent launchIntent;
    private Button editButton;
    private Button sortButton;

    private EEditMode editMode = EEditMode.Normal;
    private ESortMode sortMode = ESortMode.Normal;
    /**
     * Chooses kind_table with record type 1 for expense, or in_kind_table with type 2 for income,
     * wherever the code writes or queries.
     */
    private DBMethod.EKindMode kindMode = DBMethod.EKindMode.expense;

    private WaveLoadingView waveView;

    private GestureDetector gestureDetector;
    private View.OnTouchListener touchListener;
    private BudgetAdapter kindAdapter;

    /**
     * Sum of ExpenseMoney over the income categories, which is the amount received in the range;
     * shown in the income total title.
     */
    private float incomeExpense = 0;
    private float expenseTotal = 0;
    private float budgetTotal = 0;
    private float incomeBudgetTotal = 0;

    // 標記是否為首次載入（用於控制廣告彈窗只在首次進入時顯示）
    private boolean isFirstLoad = true;

    /**
     * Stays -1 until a row is tapped or long-pressed; the menu handlers index kinds with it.
     */
    private Integer selectedIndex = -1;
    private Bundle extras;
    /**
     * Kept so reloadData can run onCreate again when the views were never built.
     */
    private Bundle savedState;

    /**
     * Builds the screen in a fixed order: window feature and locale before the layout, ButterKnife
     * binding before any bound field is used, data loading before initViews, and totals before the
     * adapter is attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature only works before setContentView, so it runs first; the catch lets
        // the screen still open if the request fails.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs before setContentView, so whatever it changes is already in place when the layout
        // is inflated.
        main.setLocale(this, main.languageCode);
        savedState = savedInstanceState;

        setContentView(R.layout.activity_budget);

        Analytics.logScreen(this, "分類管理頁面");

        // Fills the @BindView fields and wires the @OnClick handler. mTitleTotalPreIn,
        // mBudgetGroup and the others stay null until this runs.
        ButterKnife.bind(this);
        showFirstRunHint();

        launchIntent = getIntent();

        Intent intent = getIntent();
        extras = intent.getExtras();
        // getInt gives 0 when "type" is absent, and any value other than 2 falls into the expense
        // branch below.
        int inputType = extras.getInt("type");
        startDate = extras.getString("startDate");
        endDate = extras.getString("endDate");
        dateOffset = extras.getInt("dateAdd");

        dbHelper = new DatabaseHelper(this);

        accounts = (new DBMethod()).getAccounts(this);
        expenseKinds = (new DBMethod()).getKinds(this, EKindMode.expense);

        incomeKinds = (new DBMethod()).getKinds(this, EKindMode.income);

        // Expense categories are summed with record type 1 and income categories with type 2.
        // sumAmount returns "0" for a category with no records in the range, so Float.valueOf gets
        // a number.
        for (DataKind kind : expenseKinds) {
            String expenseMoney = sumAmount(Integer.toString(kind.ID), startDate, endDate, 1);
            kind.ExpenseMoney = Float.valueOf(expenseMoney);
        }

        for (DataKind kind : incomeKinds) {
            String expenseMoney = sumAmount(Integer.toString(kind.ID), startDate, endDate, 2);
            kind.ExpenseMoney = Float.valueOf(expenseMoney);
        }

        // The income tab shows the two income total titles and hides the monthly budget group,
        // which only applies to expenses.
        if (inputType == 2) {
            kindMode = EKindMode.income;
            kinds = incomeKinds;
            mTitleTotalPreIn.setVisibility(View.VISIBLE);
            mTitleTotalIn.setVisibility(View.VISIBLE);
            mBudgetGroup.setVisibility(View.GONE);
        } else {
            kindMode = EKindMode.expense;
            kinds = expenseKinds;
        }

        dbHelper.close();
        initViews();

        // Renumbers and saves the sort values of the shown list before the adapter first draws it.
        updateSortOrder();

        updateTotals();

        // The adapter receives the same list object that the menu handlers later index with
        // selectedIndex.
        kindAdapter = new BudgetAdapter(this, kinds, kindMode);
        listView.setAdapter(kindAdapter);

        // 初始載入完成，之後的 updateWaveProgress 呼叫不再顯示廣告彈窗
        isFirstLoad = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Request codes 2001 (the record list and month navigation) and 6001 (the item screen) reload
     * everything from the database on RESULT_OK. Code 121 carries a budget in the "Number" extra.
     * Other codes, including the 3001 used for the sub-category screen, reach only the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent outIntent) {
        if (requestCode == 2001 && resultCode == RESULT_OK) {
            reloadData(true);
        }

        if (requestCode == 6001 && resultCode == RESULT_OK) {
            reloadData(true);
        }
        // Same steps as saveBudget: write preMoney into the table for the current mode, update the
        // in-memory category, redraw the list, and recompute the totals and wave.
        if (requestCode == 121 && resultCode == RESULT_OK) {
            Bundle bundle = outIntent.getExtras();
            String result = bundle.getString("Number");

            if (kindMode == EKindMode.expense) {
                dbHelper.updateField("kind_table", kinds.get(selectedIndex).ID, "preMoney", result);
            } else {
                dbHelper.updateField("in_kind_table", kinds.get(selectedIndex).ID, "preMoney", result);
            }
            kinds.get(selectedIndex).PreMoney = Float.valueOf(result);

            kindAdapter.notifyDataSetChanged();

            updateTotals();
        }
        super.onActivityResult(requestCode, resultCode, outIntent);
    }

    @Override
    public void finalize() {
        dbHelper.close();
    }

    /**
     * Looks up the plain views, attaches the list's click, long-click, touch and drag handlers,
     * and syncs the tab and button labels with the current modes. It also sets the wave's fixed
     * styling; updateWaveProgress later changes its colours and values.
     */
    private void initViews() {
        TextView titleDate = (TextView) findViewById(R.id.acc_queryRange);
        // Shows the range as "start~end" using the strings taken from the launch extras.
        titleDate.setText(this.startDate + "~" + this.endDate);

        listView = (ListView) findViewById(R.id.prelist);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);

        // Drag listeners are attached only when sorting is enabled and the layout supplied a
        // DragNDropListView. Dragging starts off and is switched on only by toggleSortMode.
        if (main.sortEnabled) {
            if (listView instanceof DragNDropListView) {
                ((DragNDropListView) listView).setDropListener(dropListener);
                ((DragNDropListView) listView).setRemoveListener(removeListener);
                ((DragNDropListView) listView).setDragListener(dragListener);
                ((DragNDropListView) listView).setDragEnable(false);
            }
        }

        // The touch listener passes every list touch to this detector, so a horizontal fling over
        // the list changes the month.
        gestureDetector = new GestureDetector(new SwipeListener());
        touchListener = (view, event) -> {
            return BudgetActivity.this.onListTouch(view, event);
        };

        listView.setOnTouchListener(touchListener);

        editButton = (Button) findViewById(R.id.mBtnEdit);
        sortButton = (Button) findViewById(R.id.mBtnSort);
        expenseView = (TextView) findViewById(R.id.budget_expense);
        remainingView = (TextView) findViewById(R.id.budget_last);

        budgetInput = (EditText) findViewById(R.id.input_budget);

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.segmented_control);
        // The listener is attached before check() is called, so check() does reach onModeChanged.
        // onModeChanged toggles only when the checked tab differs from kindMode, so this initial
        // check changes nothing.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            BudgetActivity.this.onModeChanged(group, checkedId);
        });

        if (kindMode == EKindMode.expense) {
            radioGroup.check(R.id.opt_1);
        } else {
            radioGroup.check(R.id.opt_2);
        }

        // Both fields start as Normal, so the first pass shows the plain labels; the switches keep
        // the labels consistent with whatever the fields hold.
        switch (sortMode) {
            case Normal:
                sortMode = ESortMode.Normal;
                sortButton.setText(getString(R.string.btn_sort));
                break;
            case Edit:
                sortMode = ESortMode.Edit;
                sortButton.setText(getString(R.string.btn_sort_done));
                break;
        }

        switch (editMode) {
            case Normal:
                editButton.setText(getString(R.string.btn_edit));
                break;
            case Edit:
                editButton.setText(getString(R.string.btn_edit_done));
                break;
        }

        // Square wave with fixed title sizes and colours; the progress value, bottom title and
        // wave colour are set later by updateWaveProgress.
        waveView = (WaveLoadingView) findViewById(R.id.waveLoadingView);
        waveView.setShapeType(WaveLoadingView.ShapeType.SQUARE);
        waveView.setTopTitle(getString(R.string.title_budget_balance2));
        waveView.setTopTitleColor(Color.DKGRAY);
        waveView.setTopTitleSize(12f);
        waveView.setBottomTitleColor(Color.WHITE);
        waveView.setBottomTitleSize(16f);
        waveView.setBorderWidth(0f);
        waveView.setAmplitudeRatio(30);

        // Starts in the "more than half left" look; updateTotals replaces it right away with the
        // colours for the real amount left.
        try {
            mWaveLoadingViewGroup.setBackgroundResource(R.drawable.keypad_budget_wave_1);
            waveView.setBorderColor(getResources().getColor(R.color.budget_wave_color));
            waveView.setWaveColor(getResources().getColor(R.color.budget_wave_color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the shown categories descending sort values in list order and writes each one to the
     * mode's table. With three categories the values become 9990, 9980 and 9970. The thousandth
     * category gets 0, and any after it get negative values.
     */
    private void updateSortOrder() {
        int idx = 10000;

        for (DataKind kind : kinds) {
            idx -= 10;
            kind.Order = idx;

            if (kindMode == EKindMode.expense) {
                dbHelper.updateField("kind_table", kind.ID, "sort", Integer.toString(idx));
            } else {
                dbHelper.updateField("in_kind_table", kind.ID, "sort", Integer.toString(idx));
            }
        }
    }

    /**
     * Opens a new instance of this screen for the previous month, then finishes this one. The
     * shared extras bundle is rewritten with the shifted offset, new start and end dates, and the
     * current tab, so the new instance opens on the same tab.
     */
    void moveToPrevMonth() {
        Intent intent = new Intent();
        intent.setClass(this, BudgetActivity.class);

        dateOffset--;
        extras.putString("startDate", DateUtils.getMonthDate(this, 2, dateOffset));
        extras.putString("endDate", DateUtils.getMonthDate(this, 3, dateOffset));
        extras.putInt("dateAdd", dateOffset);
        // 2 reopens the income tab and 1 the expense tab, matching how onCreate reads "type".
        extras.putInt("type", (kindMode == EKindMode.income) ? 2 : 1);

        intent.putExtras(extras);
        startActivityForResult(intent, 2001);
        BudgetActivity.this.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Mirror of moveToPrevMonth with the offset increased, and slide animations in the opposite
     * direction.
     */
    void moveToNextMonth() {
        Intent intent = new Intent();
        intent.setClass(this, BudgetActivity.class);
        dateOffset++;
        extras.putString("startDate", DateUtils.getMonthDate(this, 2, dateOffset));
        extras.putString("endDate", DateUtils.getMonthDate(this, 3, dateOffset));
        extras.putInt("dateAdd", dateOffset);
        extras.putInt("type", (kindMode == EKindMode.income) ? 2 : 1);

        intent.putExtras(extras);
        startActivityForResult(intent, 2001);
        BudgetActivity.this.finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * 更新總計並呼叫 Wave 進度顯示
     */
    private void updateTotals() {
        // 1. 重置合計值
        incomeExpense = 0.0f;
        // Both lists are summed whichever tab is shown, so the expense wave and remaining amount
        // stay correct while the income tab is open.
        expenseTotal = 0.0f;
        budgetTotal = 0.0f;
        incomeBudgetTotal = 0.0f;

        // 2. 計算支出與預算總額
        for (DataKind kind : expenseKinds) {
            // ExpenseMoney is what was spent in the range and PreMoney is the category's budget.
            expenseTotal += kind.ExpenseMoney;
            budgetTotal += kind.PreMoney;
        }

        // 3. 計算收入與預算總額
        for (DataKind kind : incomeKinds) {
            incomeExpense += kind.ExpenseMoney;
            incomeBudgetTotal += kind.PreMoney;
        }

        // 4. 若分類預算總額超過月預算，自動提升月預算
        if (budgetTotal > main.budgetMonth) {
            // Keeps the monthly budget from being smaller than the sum of the category budgets.
            // With category budgets of 3000 and 2500 and a monthly budget of 5000, it becomes 5500
            // and is saved under keyBudgetMonth.
            main.budgetMonth = budgetTotal;
            PrefUtils.putFloat(this, "keyBudgetMonth", main.budgetMonth);
        }

        // 5. 更新 Budget 顯示（正規化格式）
        budgetInput.setText(main.formatThousands(DecimalUtils.floatToString(main.budgetMonth)));

        // 6. 更新支出總額
        expenseView.setText(main.formatThousands(DecimalUtils.floatToString(expenseTotal)));

        // 7. 更新總預算與收入標題
        mTitleTotalPreIn.setText(String.format(
                "%s %s %s",
                getString(R.string.title_budget_total),
                main.currencyName,
                main.formatThousands(DecimalUtils.floatToString(incomeBudgetTotal))
        ));
        // The income titles are refreshed even on the expense tab, where they are hidden, so they
        // are already correct when the user switches tabs.
        mTitleTotalIn.setText(String.format(
                "%s %s %s",
                getString(R.string.comm_total),
                main.currencyName,
                main.formatThousands(DecimalUtils.floatToString(incomeExpense))
        ));

        // 8. 呼叫 Wave 進度顯示
        updateWaveProgress(expenseTotal);
    }

    /**
     * Wave 動畫邏輯
     * - 剩餘 50% 以上：budget_wave_color
     * - 剩餘 30-50%：budget_wave_color_half
     * - 剩餘 30% 以下：budget_wave_color_last，首次載入時彈出廣告彈窗
     *
     * @param currentPrice 當前支出金額
     */
    private void updateWaveProgress(float currentPrice) {
        // A monthly budget of 0 or less takes the else branch, which avoids dividing by it and
        // shows an empty wave.
        if (main.budgetMonth > 0) {
            // 計算支出佔預算百分比
            float spentPercent = currentPrice / main.budgetMonth * 100.0f;
            // 計算剩餘百分比
            float remainPercent = 100.0f - spentPercent;

            // Example with a budget of 5000 and spending of 1500: spentPercent is 30 and
            // remainPercent is 70, so the title reads "70%" and progress is 70. The cast applies
            // to (30 + 3) before the division, so the amplitude is 33 / 2 = 16 in integer
            // division.
            if (remainPercent > 0.0f) {
                // 有剩餘預算：顯示剩餘百分比
                waveView.setBottomTitle(main.formatWithPattern("##0.#;-##0.#", remainPercent) + "%");
                // The int cast drops the fraction, so 70.6 gives progress 70 while the title shows
                // 70.6.
                waveView.setProgressValue((int) remainPercent);
                waveView.setAmplitudeRatio((int) (spentPercent + 3.0f) / 2);

                // 根據剩餘百分比設置波浪顏色
                try {
                    // The thresholds are strict. 70 left uses the first look, 40 uses the half
                    // look, and exactly 30 (or 50) falls to the next lower band.
                    if (remainPercent > 50) {
                        // 剩餘 > 50%
                        waveView.setBottomTitleColor(Color.WHITE);
                        mWaveLoadingViewGroup.setBackgroundResource(R.drawable.keypad_budget_wave_1);
                        waveView.setWaveColor(getResources().getColor(R.color.budget_wave_color));
                    } else if (remainPercent > 30) {
                        // 剩餘 30-50%
                        waveView.setBottomTitleColor(Color.WHITE);
                        mWaveLoadingViewGroup.setBackgroundResource(R.drawable.keypad_budget_wave_2);
                        waveView.setWaveColor(getResources().getColor(R.color.budget_wave_color_half));
                    } else {
                        // 剩餘 <= 30%（警告）
                        waveView.setBottomTitleColor(ContextCompat.getColor(this, new ThemeLib(this).getBgResource(ThemeLib.EBgMode.TextColor)));
                        mWaveLoadingViewGroup.setBackgroundResource(R.drawable.keypad_budget_wave_3);
                        waveView.setWaveColor(getResources().getColor(R.color.budget_wave_color_last));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 設置邊框顏色
                try {
                    // Border colours follow the same three bands as the wave colour above.
                    if (remainPercent > 50) {
                        waveView.setBorderColor(getResources().getColor(R.color.budget_wave_color));
                    } else if (remainPercent > 30) {
                        waveView.setBorderColor(getResources().getColor(R.color.budget_wave_color_half));
                    } else {
                        waveView.setBorderColor(getResources().getColor(R.color.budget_wave_color_last));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 剩餘 <= 30% 時只在首次載入觸發廣告彈窗
                if (isFirstLoad && remainPercent <= 30.0f &&
                        BudgetAlertChecker.getInstance().shouldShowBudgetAlert()) {
                    // isFirstLoad is true only while onCreate runs, so this dialog can appear only
                    // on the first draw of a screen instance. Later recalculations from edits
                    // never show it. It also requires 30% or less left and approval from
                    // BudgetAlertChecker; the dialog's action opens openBankAdPage.
                    DialogHelper.getInstance().showBudgetAdDialog(this, () -> openBankAdPage());
                }
            } else {
                // 支出已超過預算，波浪歸零
                waveView.setBottomTitleColor(ContextCompat.getColor(this, new ThemeLib(this).getBgResource(ThemeLib.EBgMode.TextColor)));
                // Reached when spending equals or exceeds the budget. For example, 5000 spent of
                // 5000 gives remainPercent 0, and the wave is cleared.
                waveView.setBottomTitle("0%");
                waveView.setProgressValue(0);

                try {
                    // 清空背景與波浪顏色
                    mWaveLoadingViewGroup.setBackgroundResource(R.drawable.keypad_budget_empty);
                    waveView.setWaveColor(getResources().getColor(R.color.trans));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 更新剩餘預算文字
            float remainBudget = main.budgetMonth - currentPrice;
            // Computed in both branches above and can be negative. With a budget of 5000 and
            // spending of 5600, it shows -600 while the wave reads 0%.
            remainingView.setText(main.formatThousands(DecimalUtils.floatToString(remainBudget)));
        } else {
            // 未設定預算：顯示 0%
            waveView.setBottomTitleColor(ContextCompat.getColor(this, new ThemeLib(this).getBgResource(ThemeLib.EBgMode.TextColor)));
            // With no monthly budget set, the wave is empty and the remaining amount reads "0".
            waveView.setBottomTitle("0%");
            waveView.setProgressValue(0);

            try {
                mWaveLoadingViewGroup.setBackgroundResource(R.drawable.keypad_budget_empty);
                waveView.setWaveColor(getResources().getColor(R.color.trans));
            } catch (Exception e) {
                e.printStackTrace();
            }

            remainingView.setText("0");
        }
    }

    // 引導提示（只顯示一次）
    private void showFirstRunHint() {
        // main.alert2Enabled mirrors the "keyAlert2" preference. Setting both the preference and
        // the flag keeps the hint from showing again in this run or later ones. commit writes
        // synchronously.
        if (!main.alert2Enabled) {
            main.showToast(this, getResources().getString(R.string.pre_hint), true);

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sp.edit();

            editor.putBoolean("keyAlert2", true);
            editor.commit();

            main.alert2Enabled = true;
        }
    }

    /**
     * loadFromDb true re-reads both category lists and re-sums their amounts for the current
     * range. false keeps the lists in memory and only switches which one is shown, as
     * toggleKindMode does. Either way it re-sorts, redraws and recomputes totals.
     */
    public void reloadData(boolean loadFromDb) {
        if (listView == null) {
            onCreate(savedState);
        } else {
            // Accounts are always re-read, so a delete that follows this call recalculates an
            // up-to-date list.
            accounts = (new DBMethod()).getAccounts(this);

            if (loadFromDb) {
                expenseKinds = (new DBMethod()).getKinds(this, EKindMode.expense);

                incomeKinds = (new DBMethod()).getKinds(this, EKindMode.income);

                for (DataKind kind : expenseKinds) {
                    String expenseMoney = sumAmount(Integer.toString(kind.ID), startDate, endDate, 1);
                    kind.ExpenseMoney = Float.valueOf(expenseMoney);
                }

                for (DataKind kind : incomeKinds) {
                    String expenseMoney = sumAmount(Integer.toString(kind.ID), startDate, endDate, 2);
                    kind.ExpenseMoney = Float.valueOf(expenseMoney);
                }
            }

            // Points kinds at the list for the current tab; later index lookups and adapter data
            // use that object.
            switch (kindMode) {
                case expense:
                    kinds = expenseKinds;
                    break;
                case income:
                    kinds = incomeKinds;
                    break;
            }

            // The adapter is reused when present and gets the current edit and sort modes so its
            // rows match the buttons.
            if (kindAdapter == null) {
                kindAdapter = new BudgetAdapter(this, kinds, kindMode);
            } else {
                kindAdapter.setData(kinds, kindMode);
            }

            kindAdapter.setEditMode(editMode);
            kindAdapter.setSortMode(sortMode);
            kindAdapter.notifyDataSetChanged();
            // Setting the adapter again makes the list rebuild its rows for the new data.
            listView.setAdapter(kindAdapter);

            // Runs after kinds has been switched, so the sort values written are for the list now
            // shown.
            updateSortOrder();

            updateTotals();
        }
    }

    /**
     * Flips between Normal and Edit, relabels the button to offer the opposite action, and lets
     * the adapter redraw its rows for the new mode.
     */
    private void toggleEditMode() {
        switch (editMode) {
            case Normal:
                editMode = EEditMode.Edit;
                editButton.setText(getString(R.string.btn_edit_done));
                break;
            case Edit:
                editMode = EEditMode.Normal;
                editButton.setText(getString(R.string.btn_edit));
                break;
        }

        kindAdapter.setEditMode(editMode);
        kindAdapter.notifyDataSetChanged();
    }

    /**
     * Sort Edit mode is the only state in which the drag list accepts drags; leaving it switches
     * dragging off again.
     */
    private void toggleSortMode() {
        switch (sortMode) {
            case Normal:
                sortMode = ESortMode.Edit;
                sortButton.setText(getString(R.string.btn_sort_done));
                if (listView instanceof DragNDropListView) {
                    ((DragNDropListView) listView).setDragEnable(true);
                }
                break;

            case Edit:
                sortMode = ESortMode.Normal;
                sortButton.setText(getString(R.string.btn_sort));
                if (listView instanceof DragNDropListView) {
                    ((DragNDropListView) listView).setDragEnable(false);
                }
                break;
        }

        kindAdapter.setSortMode(sortMode);
        kindAdapter.notifyDataSetChanged();
    }

    private void toggleKindMode() {
        main.vibrateAsync(this);
        DBMethod.EKindMode newMode;

        // The income tab shows the income totals and hides the monthly budget group; the expense
        // tab does the reverse, matching what onCreate sets.
        if (kindMode == EKindMode.expense) {
            newMode = EKindMode.income;
            mTitleTotalPreIn.setVisibility(View.VISIBLE);
            mTitleTotalIn.setVisibility(View.VISIBLE);
            mBudgetGroup.setVisibility(View.GONE);
        } else {
            newMode = EKindMode.expense;
            mTitleTotalIn.setVisibility(View.GONE);
            mTitleTotalPreIn.setVisibility(View.GONE);
            mBudgetGroup.setVisibility(View.VISIBLE);
        }

        kindMode = newMode;
        // Both modes are reset to Normal before reloadData passes them to the adapter, so the
        // other list opens without edit or drag controls.
        editMode = EEditMode.Normal;
        sortMode = ESortMode.Normal;
        reloadData(false);
    }

    private void openMenuDialog() {
        // The order of these five entries sets the index that handleMenuAction receives: 0 record
        // list, 1 edit category, 2 sub-categories, 3 set budget, 4 delete.
        List<String> items = new ArrayList<>();
        items.add(getResources().getString(R.string.pre_menu0));
        items.add(getResources().getString(R.string.pre_menu1));
        items.add(getResources().getString(R.string.pre_menu2));
        items.add(getResources().getString(R.string.pre_menu3));
        items.add(getResources().getString(R.string.pre_menu4));

        CharSequence[] choices = items.toArray(new String[items.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, ThemeManager.getMenuCount());
        // The first entry starts preselected. A tap goes to onMenuChoice, which closes the dialog
        // before acting.
        builder.setSingleChoiceItems(choices, 0, (dialog, which) -> {
            BudgetActivity.this.onMenuChoice(dialog, which);
        });
        builder.setTitle(getResources().getString(R.string.main_menu3_title));
        builder.setNegativeButton("Cancel", (dialog, which) -> {
            BudgetActivity.dismissDialog(dialog, which);
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Acts on the category at selectedIndex, so a row tap must have set it first. The edit,
     * sub-category and delete actions stop with a toast when MemberHelper reports categories as
     * locked.
     */
    private void handleMenuAction(int actionId) {
        main.vibrateAsync(this);

        // Opens the record list filtered to this category and range with the current type. Request
        // code 2001 makes onActivityResult reload when it returns RESULT_OK.
        if (actionId == 0) {
            Analytics.logEvent(this, "分類管理-查看明細");
            Intent intent = new Intent();
            intent.setClass(this, RecordActivity.class);

            Bundle extras = new Bundle();

            if (kindMode == EKindMode.expense) {
                extras.putInt("type", 1);
            } else {
                extras.putInt("type", 2);
            }

            extras.putInt("wedget", 1);
            extras.putString("kind", Integer.toString((kinds.get(selectedIndex)).ID));
            extras.putString("startDate", startDate);
            extras.putString("endDate", endDate);
            intent.putExtras(extras);
            startActivityForResult(intent, 2001);
        }

        if (actionId == 3) {
            Analytics.logEvent(this, "分類管理-設定預算");
            // The calculator opens with the category's current budget, and its result goes through
            // saveBudget.
            CalculatorDialog.showCalculator(this, DecimalUtils.floatToString(kinds.get(selectedIndex).PreMoney), result -> {
                BudgetActivity.this.saveBudget(result);
            });
        }

        if (actionId == 4) {
            if (MemberHelper.isCategoryLocked(this)) {
                PrefUtils.showToast(this, getString(R.string.msg_cannot_modify_category));
                return;
            }

            Analytics.logEvent(this, "分類管理-刪除分類");

            // The last remaining category in a list cannot be deleted.
            if (kinds.size() <= 1) {
                Analytics.logEvent(this, "分類管理-刪除分類-至少保留一個分類");
                Toast.makeText(this, getResources().getString(R.string.msg_delete_limit1), Toast.LENGTH_SHORT).show();
                return;
            }

            DataKind currentKind = kinds.get(selectedIndex);

            DBMethod dbMethod = new DBMethod();
            int typeValue = kindMode == EKindMode.expense ? 1 : 2;
            // The record count appears in the confirmation text and is passed on, so accounts are
            // recalculated only when deleted records could have changed them.
            int recordCount = dbMethod.countKindRecords(this, currentKind.ID, typeValue);
            String message = String.format(getString(R.string.dlg_del_kind_msg), currentKind.Title, String.valueOf(recordCount));
            DialogHelper.showConfirmDialogAsync(
                    this,
                    getString(R.string.dlg_del_title),
                    getString(R.string.dlg_del_title2),
                    message,
                    getString(R.string.dlg_del_msg2),
                    result -> {
                        BudgetActivity.this.onDeleteConfirmed(currentKind, recordCount, result);
                    }
            );
        }

        if (actionId == 1) {
            if (MemberHelper.isCategoryLocked(this)) {
                PrefUtils.showToast(this, getString(R.string.msg_cannot_modify_category));
                return;
            }

            Analytics.logEvent(this, "分類管理-編輯分類");
            KindEditDialog editDialog = new KindEditDialog();
            // false with an existing category means edit; the add button passes true with a new
            // DataKind. After an edit, only the list and totals are refreshed, without reading the
            // database again.
            editDialog.showKindEditDialog(
                    this,
                    false,
                    kinds.get(selectedIndex),
                    new KindEditDialog.KindEditCallback() {
                        @Override
                        public void onKindEdited() {
                            kindAdapter.notifyDataSetChanged();
                            BudgetActivity.runUpdateTotals(BudgetActivity.this);
                        }
                    },
                    kindMode
            );
        }

        if (actionId == 2) {
            if (MemberHelper.isCategoryLocked(this)) {
                PrefUtils.showToast(this, getString(R.string.msg_cannot_modify_category));
                return;
            }

            Analytics.logEvent(this, "分類管理-子分類管理");

            Intent intent = new Intent();
            intent.setClass(this, SubKindActivity.class);

            Bundle extras = new Bundle();
            extras.putString("kind", Integer.toString((kinds.get(selectedIndex)).ID));
            extras.putString("startDate", startDate);
            extras.putString("endDate", endDate);

            if (kindMode == EKindMode.expense) {
                extras.putInt("type", 1);
            } else {
                extras.putInt("type", 2);
            }

            intent.putExtras(extras);
            // Request code 3001 has no branch in onActivityResult.
            startActivityForResult(intent, 3001);
        }
    }

    /**
     * Ignores non-numeric input. Otherwise it stores the string as the category's preMoney in the
     * mode's table, then updates the in-memory value so the totals match without reloading.
     */
    private void saveBudget(String budgetStr) {
        if (!DecimalUtils.isNumeric(budgetStr)) {
            return;
        }

        if (kindMode == EKindMode.expense) {
            dbHelper.updateField("kind_table", kinds.get(selectedIndex).ID, "preMoney", budgetStr);
        } else {
            dbHelper.updateField("in_kind_table", kinds.get(selectedIndex).ID, "preMoney", budgetStr);
        }

        kinds.get(selectedIndex).PreMoney = Float.valueOf(budgetStr);

        kindAdapter.notifyDataSetChanged();

        updateTotals();
    }

    /**
     * Returns, as a decimal string, the total of one category's records of the given type with
     * i_date between startDate and endDate, both ends included. Values are bound as query
     * arguments. Because the WHERE clause fixes i_type to the requested type, only the matching
     * accumulator grows and the other stays "0".
     */
    private String sumAmount(String kind, String startDate, String endDate, int type) {
        SQLiteDatabase db = dbHelper.getDatabase();

        StringBuilder query = new StringBuilder();
        query.append("select  ");
        query.append("i_type");
        query.append(",");
        query.append("i_money");
        query.append(",");
        query.append("i_account");
        query.append(",");
        query.append("i_rate");
        query.append("  FROM ");
        query.append("rec_table");
        query.append(" WHERE ");
        query.append("i_type");
        query.append("=? and ");
        query.append("i_kind");
        query.append("=? and ");
        query.append("i_date");
        query.append(">=? and ");
        query.append("i_date");
        query.append(" <=?");

        Cursor cursor = db.rawQuery(
                query.toString(),
                new String[]{Integer.toString(type), kind, startDate, endDate}
        );

        String expenseTotal = "0";
        String incomeTotal = "0";
        boolean hasRecords = cursor.moveToFirst();

        if (hasRecords) {
            do {
                // A blank rate, a non-numeric rate, or the rate "0" is replaced by "1", so such a
                // record counts at its plain amount instead of being dropped or zeroed.
                String rate = cursor.getString(3);
                if (PrefUtils.isBlankValue(rate)) {
                    rate = "1";
                }
                if (!DecimalUtils.isNumeric(rate) || rate.equalsIgnoreCase("0")) {
                    rate = "1";
                }
                // Column 0 is i_type; each amount is multiplied by its rate before being added,
                // all through DecimalUtils string arithmetic.
                if (cursor.getInt(0) == 1) {
                    expenseTotal = DecimalUtils.add2(expenseTotal, DecimalUtils.multiply2(cursor.getString(1), rate));
                }
                if (cursor.getInt(0) == 2) {
                    incomeTotal = DecimalUtils.add2(incomeTotal, DecimalUtils.multiply2(cursor.getString(1), rate));
                }
            } while (cursor.moveToNext());
        }

        // Both the cursor and the database handle are closed before returning, on every path.
        cursor.close();
        db.close();

        return type == 1 ? expenseTotal : incomeTotal;
    }

    /**
     * Called for user taps and for the check() calls in initViews. It toggles only when the chosen
     * tab differs from kindMode, which keeps repeated checks from flipping the mode.
     */
    private void onModeChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.opt_1:
                if (kindMode != EKindMode.expense) {
                    toggleKindMode();
                }
                break;
            case R.id.opt_2:
                if (kindMode != EKindMode.income) {
                    toggleKindMode();
                }
                break;
        }
    }

    /**
     * The detector returns true only when onStroke handles a month swipe. All other touches return
     * false and still reach the list's own click handling.
     */
    private boolean onListTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Every click vibrates first. Edit and add-category are blocked with a toast when categories
     * are locked.
     */
    @OnClick({R.id.btn_back, R.id.btn_last_time, R.id.btn_next_time, R.id.img_pen, R.id.input_budget,
            R.id.mBtnEdit, R.id.mBtnItem_pre, R.id.mBtnKind_pre, R.id.mBtnSort})
    public void onViewClicked(View view) {
        main.vibrateAsync(this);
        switch (view.getId()) {
            case R.id.input_budget:
            case R.id.img_pen:
                // Thousands separators added by formatThousands are stripped so the calculator
                // gets a plain number.
                String currentValue = budgetInput.getText().toString().replace(",", "");
                CalculatorDialog.showCalculator(this, currentValue, result -> {
                    BudgetActivity.this.onBudgetEntered(result);
                });
                break;
            case R.id.btn_back:
                setResult(RESULT_CANCELED, launchIntent);
                finish();
                break;
            case R.id.btn_last_time:
                Analytics.logEvent(this, "分類管理-點擊上一個月");
                moveToPrevMonth();
                break;
            case R.id.btn_next_time:
                Analytics.logEvent(this, "分類管理-點擊下一個月");
                moveToNextMonth();
                break;
            case R.id.mBtnEdit:
                if (MemberHelper.isCategoryLocked(this)) {
                    PrefUtils.showToast(this, getString(R.string.msg_cannot_modify_category));
                    return;
                }
                toggleEditMode();
                break;
            case R.id.mBtnKind_pre:
                Analytics.logEvent(this, "分類管理-新增分類");
                if (MemberHelper.isCategoryLocked(this)) {
                    PrefUtils.showToast(this, getString(R.string.msg_cannot_modify_category));
                    return;
                }
                KindEditDialog editDialog = new KindEditDialog();
                // true with a new DataKind means add. The callback reloads from the database so
                // the new row and its sums appear.
                editDialog.showKindEditDialog(this, true, new DataKind(), new KindEditDialog.KindEditCallback() {
                    @Override
                    public void onKindEdited() {
                        reloadData(true);
                    }
                }, kindMode);
                break;
            case R.id.mBtnItem_pre:
                Analytics.logEvent(this, "分類管理-專案管理");
                Intent itemIntent = new Intent();
                itemIntent.setClass(this, ItemActivity.class);
                Bundle itemExtras = new Bundle();
                // The item screen gets the dates from DateUtils.getMonthDate without this screen's
                // offset, whatever month is shown here.
                itemExtras.putString("startDate", DateUtils.getMonthDate(this, 2));
                itemExtras.putString("endDate", DateUtils.getMonthDate(this, 3));
                itemIntent.putExtras(itemExtras);
                startActivityForResult(itemIntent, 6001);
                break;
            case R.id.mBtnSort:
                Analytics.logEvent(this, "分類管理-排序");
                toggleSortMode();
                break;
        }
    }

    /**
     * The monthly budget cannot go below the sum of the category budgets. With category budgets
     * totalling 5500, entering 5000 sets and saves 5500 and shows a notice; entering 6000 is saved
     * as is.
     */
    private void onBudgetEntered(String budgetStr) {
        Analytics.logEvent(this, "分類管理-編輯總預算");
        float newBudget = Float.valueOf(budgetStr);

        if (newBudget < budgetTotal) {
            main.budgetMonth = budgetTotal;
            PrefUtils.putFloat(this, "keyBudgetMonth", main.budgetMonth);
            main.showToast(this, getResources().getString(R.string.msg_budget_limit1), true);

        } else {
            budgetInput.setText(main.formatThousands(DecimalUtils.floatToString(Float.valueOf(budgetStr))));
            main.budgetMonth = Float.valueOf(budgetStr);
            PrefUtils.putFloat(this, "keyBudgetMonth", main.budgetMonth);
        }

        updateTotals();
    }

    /**
     * A fling whose vertical travel is more than 250 px is ignored. Otherwise, more than 150 px of
     * horizontal travel with a horizontal speed over 200 moves the month. Moving from x 600 to x
     * 400 gives 200 px right to left, which opens the next month; the reverse opens the previous
     * month.
     */
    private boolean onStroke(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // 左右滑動
        if (Math.abs(e1.getY() - e2.getY()) > 250) {
            return false;
        }

        // right to left swipe

        if (e1.getX() - e2.getX() > 150 && Math.abs(velocityX) > 200) {
            Analytics.logEvent(this, "分類管理-滑動下一個月");
            moveToNextMonthFrom(this);
            return true;
        }

        // left to right swipe
        if (e2.getX() - e1.getX() > 150 && Math.abs(velocityX) > 200) {
            Analytics.logEvent(this, "分類管理-滑動上一個月");
            moveToPrevMonthFrom(this);
            return true;
        }

        return false;
    }

    /**
     * A tap on a single-choice item does not close the dialog, so it is cancelled here before the
     * action runs.
     */
    private void onMenuChoice(DialogInterface dialog, int which) {
        dialog.cancel();

        handleMenuAction(which);
    }

    /**
     * Deletes the category and its data with type 1 or 2 to match the tab, then reloads from the
     * database. Because reloadData also re-reads accounts, the recalculation loop works on current
     * account data; it runs only when the category had records.
     */
    private void onDeleteConfirmed(DataKind kind, int recordCount, boolean confirmed) {
        if (confirmed) {
            Analytics.logEvent(this, "分類管理-刪除分類-刪除全部相關資料");
            if (kindMode == EKindMode.expense) {
                dbHelper.deleteKind(kind.ID, 1);
            } else {
                dbHelper.deleteKind(kind.ID, 2);
            }

            reloadData(true);
            Toast.makeText(
                    this,
                    getResources().getString(R.string.pre_delete2),
                    Toast.LENGTH_SHORT
            ).show();

            if (recordCount > 0) {
                DBMethod dbMethod = new DBMethod();

                for (DataAccount account : accounts) {
                    dbMethod.recalculateAccountMoney(this, account);
                }
            }
        }
    }

    /**
     * Package-level static forwarders that the lambdas and anonymous listeners below use to reach
     * this activity's private members.
     */
    static void dismissDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    static void runUpdateTotals(BudgetActivity activity) {
        activity.updateTotals();
    }

    static void moveToNextMonthFrom(BudgetActivity activity) {
        activity.moveToNextMonth();
    }

    static void moveToPrevMonthFrom(BudgetActivity activity) {
        activity.moveToPrevMonth();
    }

    static ListView getListView(BudgetActivity activity) {
        return activity.listView;
    }

    /**
     * Returns the index it stores, so a caller can set and use it in one step.
     */
    static Integer setSelectedIndex(BudgetActivity activity, Integer index) {
        activity.selectedIndex = index;
        return index;
    }

    static void openMenuDialog(BudgetActivity activity) {
        activity.openMenuDialog();
    }

    /**
     * Passes the from and to positions of a finished drag to the adapter and redraws the visible
     * rows. It acts only when the list's adapter is a BudgetAdapter.
     */
    DropListener dropListener = new DropListener() {
        @Override
        public void onDrop(int from, int to) {
            ListAdapter adapter = getListView(BudgetActivity.this).getAdapter();

            if (adapter instanceof BudgetAdapter) {
                ((BudgetAdapter) adapter).onDrop(from, to);
                getListView(BudgetActivity.this).invalidateViews();
            }
        }
    };

    RemoveListener removeListener = new RemoveListener() {
    };

    /**
     * onButtonClick hides the touched row and stores its background before applying the highlight;
     * onViewClick shows the row and restores that background. The single originalBackground field
     * means one row at a time can be in this state.
     */
    RowListener dragListener = new RowListener() {
        private Drawable originalBackground;
        private int highlightColor = 0xe0ffffff;

        @Override
        public void onItemMove(int fromPosition, int toPosition, ListView listView) {

        }

        @Override
        public void onButtonClick(View itemView) {
            itemView.setVisibility(View.INVISIBLE);
            originalBackground = itemView.getBackground();
            itemView.setBackgroundColor(highlightColor);

            ImageView imageview = (ImageView) itemView.findViewById(R.id.preIcon);
            if (imageview != null) {
                imageview.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onViewClick(View itemView) {
            itemView.setVisibility(View.VISIBLE);
            itemView.setBackgroundDrawable(originalBackground);

            ImageView imageview = (ImageView) itemView.findViewById(R.id.preIcon);
            if (imageview != null) {
                imageview.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Vibrates for main.vibrateDuration only when vibration is enabled. The index is stored before
     * the menu opens because the menu's actions read it.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (main.vibrateEnabled) {
                ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(main.vibrateDuration);
            }

            setSelectedIndex(BudgetActivity.this, position);
            openMenuDialog(BudgetActivity.this);
        }
    };

    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        // Same as a tap; returning true marks the long press as handled, so a normal click does
        // not also fire.
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            main.vibrateAsync(BudgetActivity.this);

            setSelectedIndex(BudgetActivity.this, position);
            openMenuDialog(BudgetActivity.this);
            return true;
        }
    };

    /**
     * Opens the in-app web page screen with the page address from Servers.url and a fixed title in
     * the extras.
     */
    private void openBankAdPage() {
        Intent intent = new Intent(this, WebViewController.class);
        intent.putExtra("KEYS_URL", Servers.url("https://www.partner.example/bank-ad"));
        intent.putExtra("KEYS_TITLE", "理財幫手");
        startActivity(intent);
    }

    /**
     * Filled by ButterKnife.bind in onCreate. Some ids, such as budget_expense, budget_last and
     * input_budget, are also looked up with findViewById, so both fields point at the same view.
     */
    @BindView(R.id.title_budget)
    TextView mTitleBudget;
    @BindView(R.id.title_total_pre_in)
    TextView mTitleTotalPreIn;
    @BindView(R.id.title_expense)
    TextView mTitleExpense;
    @BindView(R.id.title_total_in)
    TextView mTitleTotalIn;
    @BindView(R.id.budget_expense)
    TextView mBudgetExpense;
    @BindView(R.id.budget_last)
    TextView mBudgetLast;
    @BindView(R.id.input_budget)
    EditText mInputBudget;
    @BindView(R.id.budget_group)
    LinearLayout mBudgetGroup;
    @BindView(R.id.total_budget)
    TextView mTotalBudget;
    @BindView(R.id.waveLoadingViewGroup)
    LinearLayout mWaveLoadingViewGroup;

    /**
     * Only onFling does anything, passing to onStroke. The other callbacks return false or do
     * nothing, so taps and scrolls are left to the list.
     */
    class SwipeListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return BudgetActivity.this.onStroke(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }
    }
}
