/*
 * Shows the user's accounts with running totals and lets the user open, edit, recalculate, delete,
 * hide, unhide and reorder them. onCreate binds the views, wires the list listeners in setupViews,
 * opens a DatabaseHelper and calls reloadAccounts. reloadAccounts loads the accounts (hidden ones
 * only in edit mode), pushes them with editMode and sortMode into the adapter, rewrites the stored
 * sort values and recomputes the totals. A tap or long tap stores selectedIndex before opening a
 * menu, and handleMenuOption later reads the account at that index. Edit mode and sort mode
 * exclude each other, and screens started for a result trigger a reload when they report success.
 */
package valneria.viewcontroller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import adapters.AccountAdapter;

import valneria.ui.widget.RowListener;
import valneria.ui.widget.DropListener;
import valneria.ui.widget.RemoveListener;

import com.google.gson.JsonObject;
import com.lib.valneria.App;
import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.enums.EEditMode;
import valneria.enums.ESortMode;
import valneria.helper.MemberHelper;
import valneria.helper.database.DBMethod;
import valneria.model.DataAccount;
import valneria.utils.PrefUtils;
import valneria.utils.DialogHelper;
import valneria.utils.DecimalUtils;
import valneria.utils.MarqueeUtils;
import valneria.view.DragNDropListView;
import valneria.viewcontroller.openbank.AccountEditActivity;

import api.CloudRepository;

import app.feature.ExchangeRateManager;
import app.feature.LocationUrls;
import app.feature.VipGate;
import app.settings.Servers;

import analytics.Analytics;
import valneria.helper.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import app.theme.ThemedActivity;
import app.theme.ThemeManager;

public class AccountActivity extends ThemedActivity {
    @BindView(R.id.totalAcc)
    public TextView totalBalance;
    @BindView(R.id.totalAssest)
    public TextView totalAssest;
    @BindView(R.id.totalDept)
    public TextView totalDept;
    @BindView(R.id.mBtnEdit)
    public Button btnEdit;
    @BindView(R.id.mBtnSort)
    public Button btnSort;
    @BindView(R.id.acclist)
    public ListView accListView;

    /**
     * Created on the first reloadAccounts call and reused afterwards; later reloads hand it the
     * new list through setAccounts.
     */
    public AccountAdapter adapter;
    /**
     * Replaced on every reload and kept in row order. Click positions at or past its size belong
     * to the extra tool row rather than to an account.
     */
    public List<DataAccount> accounts = new ArrayList<DataAccount>();
    public Intent intent;
    /**
     * Kept so reloadAccounts can re-run onCreate with the same bundle when the views are not
     * bound.
     */
    public Bundle savedState;
    public DatabaseHelper database;
    /**
     * Starts at -1 and is set to the last index after onCreate and to the tapped position on every
     * click. It must point inside accounts before any account menu option runs.
     */
    public Integer selectedIndex;
    public EEditMode editMode;
    public ESortMode sortMode;

    /**
     * Forwards to onAccountItemClick; setupViews installs it on the list.
     */
    public AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) ->
            onAccountItemClick(parent, view, position, id);

    public AdapterView.OnItemLongClickListener itemLongClickListener = (parent, view, position, id) ->
            onAccountItemLongClick(parent, view, position, id);

    /**
     * Reorders rows only while sort mode is on and the list's adapter is an AccountAdapter;
     * invalidateViews then redraws the visible rows in their new order.
     */
    public DropListener dropListener = new DropListener() {
        @Override
        public void onDrop(int from, int to) {
            ListAdapter adapter = accListView.getAdapter();
            if (adapter instanceof AccountAdapter && sortMode == ESortMode.Edit) {
                ((AccountAdapter) adapter).onDrop(from, to);
                accListView.invalidateViews();
            }
        }
    };

    public RemoveListener removeListener = new RemoveListener() {
    };

    /**
     * Installed as the drag listener by setupViews; both callbacks act only while sort mode is on.
     */
    public RowListener dragListener = new RowListener() {
        private int highlightColor = 0xE0FFFFFF;
        // Set when a drag starts and put back when the row is released, so the two callbacks must
        // run in that order for the row to regain its own background.
        private Drawable savedBackground;

        // Hides the dragged row and remembers its background while sorting
        @Override
        public void onButtonClick(View view) {
            if (sortMode == ESortMode.Edit) {
                view.setVisibility(View.INVISIBLE);
                savedBackground = view.getBackground();
                view.setBackgroundColor(highlightColor);
                ImageView imageView = view.findViewById(R.id.accIcon);
                if (imageView != null) imageView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onItemMove(int from, int to, ListView listView) {
        }

        // Restores the dragged row once it is dropped
        @Override
        public void onViewClick(View view) {
            if (sortMode == ESortMode.Edit) {
                view.setVisibility(View.VISIBLE);
                view.setBackgroundDrawable(savedBackground);
                ImageView imageView = view.findViewById(R.id.accIcon);
                if (imageView != null) imageView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Saves the raw JSON first. The list is reloaded and the toast shown only when updateRates
     * reports true.
     */
    private void onRatesFetched(JsonObject json) throws Exception {
        ExchangeRateManager.getInstance().saveRates(this, json.toString());
        if (ExchangeRateManager.getInstance().updateRates(this)) {
            reloadAccounts();
            PrefUtils.showToast(this, "今日匯率已更新！");
        }
    }

    /**
     * A position at or past accounts.size() is the tool row after the last account. Taps on it are
     * ignored once the keyOpenAccountTool preference is false; in edit mode they offer to hide the
     * row, and otherwise they open the web tool.
     */
    private void onAccountItemClick(AdapterView adapterView, View itemView, int position, long id) {
        main.vibrateAsync(this);
        selectedIndex = position;
        if (position >= accounts.size()) {
            if (!PrefUtils.getBoolean(App.getAppContext(), "keyOpenAccountTool", true)) {
                return;
            }
            if (editMode == EEditMode.Edit) {
                showHideToolMenu();
            } else {
                Intent webIntent = new Intent(this, WebViewController.class);
                // The base address goes through Servers.url before the location query suffix is
                // appended.
                webIntent.putExtra("KEYS_URL", LocationUrls.appendLocationWithSuffix(Servers.url("https://www.finance-portal.example/fisc/currency-bank"), "?gps="));
                webIntent.putExtra("KEYS_TITLE", "匯率試算小工具");
                startActivity(webIntent);
            }
        } else {
            showAccountMenu();
        }
    }

    /**
     * Returning true consumes the long press, so the normal click handler does not also fire for
     * the same touch.
     */
    private boolean onAccountItemLongClick(AdapterView adapterView, View itemView, int position, long id) {
        main.vibrateAsync(this);
        selectedIndex = position;
        if (position >= accounts.size()) {
            showHideToolMenu();
        } else {
            showAccountMenu();
        }
        return true;
    }

    /**
     * Does nothing unless the confirm dialog reports true; after deleting the account's data it
     * reloads, which also refreshes the totals and sort values.
     */
    private void deleteAccount(DataAccount account, boolean confirmed) {
        if (confirmed) {
            Analytics.logEvent(this, "\u5e33\u6236\u7ba1\u7406-\u522a\u9664\u5e33\u6236-\u522a\u9664\u5168\u90e8\u76f8\u95dc\u8cc7\u6599");
            database.deleteAccountData(account.ID);
            reloadAccounts();
            Toast.makeText(this, getResources().getString(R.string.acc_deleted), 0).show();
        }
    }

    /**
     * The dialog is cancelled before dispatching. which is the index of the chosen item, in the
     * order showAccountMenu added them.
     */
    private void onOptionChosen(DialogInterface dialog, int which) {
        dialog.cancel();
        handleMenuOption(which);
    }

    public static void cancelOptionDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Storing false makes onAccountItemClick ignore later taps on the tool row;
     * notifyDataSetChanged lets the adapter redraw that row under the new setting.
     */
    private void onHideToolChosen(DialogInterface dialog, int which) {
        PrefUtils.putBoolean(App.getAppContext(), "keyOpenAccountTool", Boolean.valueOf(false));
        adapter.notifyDataSetChanged();
        PrefUtils.showToast(App.getAppContext(), "匯率小工具可於「設定」中重新開啟");
        dialog.cancel();
    }

    public static void cancelHideToolDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Both modes start at Normal, so the first reload leaves hidden accounts out and drag
     * disabled.
     */
    public AccountActivity() {
        this.selectedIndex = Integer.valueOf(-1);
        this.editMode = EEditMode.Normal;
        this.sortMode = ESortMode.Normal;
    }

    /**
     * Flips sort mode, updates the button label and enables or disables dragging to match.
     */
    public final void toggleSortMode() {
        switch (sortMode) {
            case Normal:
                sortMode = ESortMode.Edit;
                btnSort.setText(getString(R.string.btn_sort_done));
                if (accListView instanceof DragNDropListView) {
                    ((DragNDropListView) accListView).setDragEnable(true);
                }
                break;
            case Edit:
                sortMode = ESortMode.Normal;
                btnSort.setText(getString(R.string.btn_sort));
                if (accListView instanceof DragNDropListView) {
                    ((DragNDropListView) accListView).setDragEnable(false);
                }
                break;
        }

        adapter.setSortMode(sortMode);

        // Turning sorting on ends edit mode. The reload is needed because leaving edit mode drops
        // hidden accounts from the list; otherwise only a redraw is needed.
        if (sortMode == ESortMode.Edit && editMode == EEditMode.Edit) {
            editMode = EEditMode.Normal;
            btnEdit.setText(getString(R.string.btn_edit));
            adapter.setEditMode(editMode);
            reloadAccounts();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Request code 132 is matched in onActivityResult to reload after a successful save; a new
     * account is opened without the Data extra.
     */
    public final void openAccountEdit(boolean isNew, DataAccount data) {
        Intent intent = new Intent(this, AccountEditActivity.class);
        if (!isNew) {
            intent.putExtra("Data", data);
        }
        startActivityForResult(intent, 132);
    }

    /**
     * Items are added as detail, edit, recalculate and delete, which are options 0 to 3 in
     * handleMenuOption. The hide or show item, option 4, appears only when VipGate reports the VIP
     * features unlocked: a negative Order marks a hidden account and gets the show label.
     * selectedIndex must be a valid account index here.
     */
    public final void showAccountMenu() {
        if (!DialogHelper.isValidActivity(this)) return;
        List<String> optionItems = new ArrayList<String>();
        optionItems.add(getResources().getString(R.string.acc_detail));
        optionItems.add(getResources().getString(R.string.acc_edit));
        optionItems.add(getResources().getString(R.string.acc_recalc));
        optionItems.add(getResources().getString(R.string.acc_del));
        if (VipGate.isVipUnlocked()) {
            if (accounts.get(selectedIndex).Order >= 0) {
                optionItems.add(getResources().getString(R.string.acc_hide));
            } else {
                optionItems.add(getResources().getString(R.string.acc_show));
            }
        }
        CharSequence[] choices = optionItems.toArray(new String[optionItems.size()]);
        // Choosing a single-choice item fires the listener at once, so one tap selects and closes;
        // the preselected index 0 only affects the initial check mark.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, ThemeManager.getMenuCount());
        builder.setSingleChoiceItems(choices, 0, (dialog, which) ->
            onOptionChosen(dialog, which));
        builder.setTitle(getResources().getString(R.string.main_menu3_title));
        builder.setNegativeButton("Cancel", (dialog, which) ->
                cancelOptionDialog(dialog, which));
        builder.create().show();
    }

    public final void showHideToolMenu() {
        if (!DialogHelper.isValidActivity(this)) return;
        List<String> optionItems = new ArrayList<String>();
        optionItems.add(getResources().getString(R.string.acc_hide_tool));
        CharSequence[] choices = optionItems.toArray(new String[optionItems.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, ThemeManager.getMenuCount());
        // -1 shows no item checked, so tapping the only entry is what triggers the hide action.
        builder.setSingleChoiceItems(choices, -1, (dialog, which) ->
            onHideToolChosen(dialog, which));
        builder.setTitle(getResources().getString(R.string.main_menu3_title));
        builder.setNegativeButton("Cancel", (dialog, which) ->
                cancelHideToolDialog(dialog, which));
        builder.create().show();
    }

    /**
     * Recalculates the stored money of accounts.get(index), then redraws the list with the screen's
     * adapter; index must be within accounts.
     */
    public final void recalcAccount(int index) {
        // Recalculates the account stored in the database, then re-attaches the adapter and
        // recomputes totals from the in-memory list.
        new DBMethod().recalculateAccountMoney(this, accounts.get(index));
        accListView.setAdapter(adapter);
        this.updateTotals();
    }

    /**
     * Rebuilds the list from the database and then renumbers the sort order, which writes to the
     * database again.
     */
    public void reloadAccounts() {
        // Views are missing when binding has not run, so onCreate is run again with the kept
        // bundle and takes care of the reload itself.
        if (accListView == null) {
            onCreate(savedState);
            return;
        }
        if (editMode == EEditMode.Edit) {
            // true includes hidden accounts, so they can be shown and unhidden only while in edit
            // mode.
            accounts = DBMethod.getInstance().getAccountsWithHidden(this, true);
        } else {
            accounts = DBMethod.getInstance().getAccountsWithHidden(this, false);
        }
        if (adapter == null) {
            adapter = new AccountAdapter(this, accounts);
        } else {
            adapter.setAccounts(accounts);
        }
        adapter.setEditMode(editMode);
        adapter.setSortMode(sortMode);
        adapter.notifyDataSetChanged();
        accListView.setAdapter(adapter);
        updateSortOrder();
        updateTotals();
    }

    // Stores descending sort values for visible accounts in list order
    public final void updateSortOrder() {
        int order = 10000;
        for (DataAccount account : accounts) {
            order -= 10;
            if (account.Order >= 0) {
                account.Order = order;
                database.updateField("acc_table", account.ID, "accsort", Integer.toString(order));
            }
        }
    }

    /**
     * Also closes the helper opened in onCreate when the object is finalized.
     */
    @Override
    public void finalize() {
        // Runs whenever the object is garbage-collected and closes the helper held at that time.
        database.close();
    }

    /**
     * The null check covers a destroy that arrives before onCreate has created the helper.
     */
    @Override
    protected void onDestroy() {
        if (database != null) {
            database.close();
        }
        super.onDestroy();
    }

    /**
     * Needs the bound views, so it must run after ButterKnife.bind. The drag callbacks are
     * attached only when main.sortEnabled is set and the list is a DragNDropListView, and dragging
     * starts disabled until toggleSortMode turns it on.
     */
    public final void setupViews() {
        MarqueeUtils.enableScaledAutoSizeText(totalBalance, 0.1f);
        MarqueeUtils.enableScaledAutoSizeText(totalAssest, 0.1f);
        MarqueeUtils.enableScaledAutoSizeText(totalDept, 0.1f);
        // Marquee scrolling is enabled only below API level 23.
        if (Build.VERSION.SDK_INT < 23) {
            MarqueeUtils.enableMarquee(this.totalAssest);
            MarqueeUtils.enableMarquee(this.totalDept);
            MarqueeUtils.enableMarquee(this.totalBalance);
        }
        this.totalBalance.setText(main.currencyName + " ");
        this.totalAssest.setText(main.currencyName + " ");
        this.totalDept.setText(getResources().getString(R.string.acc_total_negative_assest) + main.currencyName + " ");
        if (main.sortEnabled && accListView instanceof DragNDropListView) {
            ((DragNDropListView)this.accListView).setDropListener(dropListener);
            ((DragNDropListView)this.accListView).setRemoveListener(removeListener);
            ((DragNDropListView)this.accListView).setDragListener(dragListener);
            ((DragNDropListView)this.accListView).setDragEnable(false);
        }
        this.accListView.setOnItemClickListener(itemClickListener);
        this.accListView.setOnItemLongClickListener(itemLongClickListener);
    }

    /**
     * Sums Money times Rate for each account as decimal strings, adding every account to the
     * total. The icon string is parsed after removing "m": icon 11 goes to debt and any other
     * number to assets, so "m11" with Money 200 and Rate 1 adds 200 to both total and debt. An
     * icon that fails to parse only reaches the total.
     */
    public final void updateTotals() {
        String total = "0";
        String assets = "0";
        String debt = "0";
        for (DataAccount account : accounts) {
            total = DecimalUtils.add2(total, DecimalUtils.multiply2(account.Money, account.Rate));
            try {
                // Accounts with icon 11 are counted as debt
                int iconId = Integer.valueOf(account.Icon.replace("m", ""));
                if (iconId != 11) {
                    assets = DecimalUtils.add2(assets, DecimalUtils.multiply2(account.Money, account.Rate));
                    continue;
                }
                debt = DecimalUtils.add2(debt, DecimalUtils.multiply2(account.Money, account.Rate));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The debt sum is passed through negate2 before it is displayed.
        String debtAmount = DecimalUtils.negate2(debt);
        totalBalance.setText(getResources().getString(R.string.acc_total) + main.currencyName + " " + main.formatThousands(total));
        totalAssest.setText(getResources().getString(R.string.acc_total_assest) + main.currencyName + " " + main.formatThousands(assets) + "   " +
                getResources().getString(R.string.acc_total_negative_assest) + main.currencyName + " " + main.formatThousands(debtAmount));
        // These three calls replace the texts set just above, so each field finally shows only the
        // currency name and its formatted amount.
        this.totalBalance.setText(main.currencyName + main.formatThousands(total));
        this.totalAssest.setText(main.currencyName + main.formatThousands(assets));
        this.totalDept.setText(main.currencyName + main.formatThousands(debtAmount));
    }

    /**
     * Skips the network request unless the user has at least one foreign-currency account; the
     * response is handled in onRatesFetched.
     */
    public final void fetchExchangeRates() {
        if (!ExchangeRateManager.getInstance().hasForeignCurrency(this)) {
            return;
        }
        Analytics.logEvent(this, "\u5e33\u6236\u7ba1\u7406-\u53d6\u5f97\u5916\u532f\u8cc7\u8a0a");
        CloudRepository.getInstance().fetchCurrency((data) -> {
            onRatesFetched(data);
        });
    }

    /**
     * Shows the long-press hint once: the keyAlert3 preference and main.alert3Enabled are both set
     * so neither this session nor a later launch shows it again.
     */
    public final void showLongHintOnce() {
        if (!main.alert3Enabled) {
            main.showToast(this, getResources().getString(R.string.acc_longhint), true);
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putBoolean("keyAlert3", true);
            editor.commit();
            main.alert3Enabled = true;
        }
    }

    /**
     * resultCode -1 is Activity.RESULT_OK. 2001 comes from RecordActivity, 131 from
     * ExpenseManagerActivity and 132 from AccountEditActivity; any of them succeeding reloads the
     * list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2001 && resultCode == -1) {
            reloadAccounts();
        }
        if ((requestCode == 131 || requestCode == 132) && resultCode == -1) {
            reloadAccounts();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedState) {
        try {
            // Window feature 1 is FEATURE_NO_TITLE and has to be requested before content is set;
            // any exception from the request is ignored.
            requestWindowFeature(1);
        }
        catch (Exception ex) {}
        super.onCreate(savedState);
        main.setLocale(this, main.languageCode);
        setContentView(R.layout.activity_account);
        // Binding has to come before setupViews and reloadAccounts, which both use the bound
        // views.
        ButterKnife.bind(this);
        this.savedState = savedState;
        Analytics.logScreen(this, "\u5e33\u6236\u7ba1\u7406\u9801\u9762");
        this.showLongHintOnce();
        this.intent = getIntent();
        getIntent().getExtras();
        this.setupViews();
        // When onCreate is re-entered from reloadAccounts a helper already exists, so it is closed
        // before the new one replaces it.
        if (this.database != null) {
            this.database.close();
        }
        this.database = new DatabaseHelper(this);
        // Restores the sort button label to the current sortMode.
        switch (sortMode) {
            case Normal:
                sortMode = ESortMode.Normal;
                btnSort.setText(getString(R.string.btn_sort));
                break;
            case Edit:
                sortMode = ESortMode.Edit;
                btnSort.setText(getString(R.string.btn_sort_done));
                break;
        }
        this.reloadAccounts();
        // Defaults the selection to the last account, giving -1 when the list is empty.
        this.selectedIndex = accounts.size() - 1;
        fetchExchangeRates();
    }

    /**
     * Handles every button bound to this screen; each branch logs an analytics event before
     * acting.
     */
    @OnClick({R.id.mBtnRecalc_acc, R.id.mBtnTransDetail_acc, R.id.mBtnTrans_acc, R.id.mBtnAccount_acc, R.id.btn_back,
            R.id.mBtnEdit, R.id.mBtnSort})
    public void onViewClicked(View view) {
        main.vibrateAsync(this);
        int clickedId = view.getId();
        if (clickedId == R.id.btn_back) {
            // Result code 0 is Activity.RESULT_CANCELED and returns the intent this screen was
            // started with.
            setResult(0, intent);
            finish();
        } else if (clickedId == R.id.mBtnAccount_acc) {
            Analytics.logEvent(this, "\u5e33\u6236\u7ba1\u7406-\u65b0\u589e\u5e33\u6236");
            this.openAccountEdit(true, new DataAccount());
        } else if (clickedId == R.id.mBtnEdit) {
            Analytics.logEvent(this, "\u5e33\u6236\u7ba1\u7406-\u7de8\u8f2f");
            this.toggleEditMode();
        } else if (clickedId == R.id.mBtnTransDetail_acc) {
            Analytics.logEvent(this, "\u5e33\u6236\u7ba1\u7406-\u524d\u5f80\u8f49\u5e33\u660e\u7d30");
            Intent newIntent = new Intent();
            newIntent.setClass(this, RecordActivity.class);
            Bundle extras = new Bundle();
            extras.putString("trans", "1");
            extras.putInt("wedget", 1);
            newIntent.putExtras(extras);
            this.startActivityForResult(newIntent, 2001);
        } else if (clickedId == R.id.mBtnTrans_acc) {
            Analytics.logEvent(this, "\u5e33\u6236\u7ba1\u7406-\u524d\u5f80\u8f49\u5e33");
            Intent newIntent = new Intent();
            newIntent.setClass(this, ExpenseManagerActivity.class);
            Bundle extras = new Bundle();
            extras.putInt("modeType", 3);
            newIntent.putExtras(extras);
            this.startActivityForResult(newIntent, 131);
        } else if (clickedId == R.id.mBtnRecalc_acc) {
            Analytics.logEvent(this, "\u5e33\u6236\u7ba1\u7406-\u91cd\u6574\u5168\u90e8\u5e33\u6236");
            // Each recalc redraws the list and totals.
            for (int i = 0; i < accounts.size(); ++i) {
                this.recalcAccount(i);
            }
            main.showToast(this, getResources().getString(R.string.acc_resum), false);
        } else if (clickedId == R.id.mBtnSort) {
            Analytics.logEvent(this, "\u5e33\u6236\u7ba1\u7406-\u6392\u5e8f");
            this.toggleSortMode();
        }
    }

    /**
     * Passing -1 marks the account as hidden and 0 shows it again; the caller has to reload for
     * the list to reflect it.
     */
    public final void setAccountHidden(DataAccount account, int order) {
        DBMethod.getInstance().updateAccountSort(this, account, order);
    }

    /**
     * Option numbers follow the item order built in showAccountMenu, and every option reads
     * accounts at selectedIndex.
     */
    public final void handleMenuOption(int option) {
        if (option == 0) {
            Analytics.logEvent(this, "\u5e33\u6236\u7ba1\u7406-\u524d\u5f80\u660e\u7d30");
            Intent newIntent = new Intent();
            newIntent.setClass(this, RecordActivity.class);
            Bundle extras = new Bundle();
            extras.putString("account", Integer.toString(accounts.get(selectedIndex).ID));
            extras.putInt("wedget", 1);
            newIntent.putExtras(extras);
            this.startActivityForResult(newIntent, 2001);
        } else if (option == 1) {
            Analytics.logEvent(this, "\u5e33\u6236\u7ba1\u7406-\u7de8\u8f2f\u5e33\u6236");
            this.openAccountEdit(false, accounts.get(selectedIndex));
        } else if (option == 2) {
            Analytics.logEvent(this, "\u5e33\u6236\u7ba1\u7406-\u91cd\u6574\u5e33\u6236");
            this.recalcAccount(selectedIndex);
            // The reload picks up the recalculated money from the database, since recalcAccount
            // only redraws the in-memory list.
            this.reloadAccounts();
            main.showCustomToast(this, getString(R.string.msg_recalc_acc));
        } else if (option == 3) {
            Analytics.logEvent(this, "\u5e33\u6236\u7ba1\u7406-\u522a\u9664\u5e33\u6236");
            // Deletion is refused while one or no accounts remain, so at least one account always
            // stays.
            if (accounts.size() <= 1) {
                Analytics.logEvent(this, "\u5e33\u6236\u7ba1\u7406-\u522a\u9664\u5e33\u6236-\u81f3\u5c11\u4fdd\u7559\u4e00\u500b\u5206\u985e");
                Toast.makeText(this, getResources().getString(R.string.msg_delete_limit1), 0).show();
            } else {
                DataAccount account = accounts.get(selectedIndex);
                // The confirm dialog returns at once; deleteAccount runs later with the user's
                // answer and the account captured now.
                DialogHelper.showConfirmDialogAsync(this, getString(R.string.dlg_del_title), getString(R.string.dlg_del_title2),
                        String.format(getString(R.string.dlg_del_acc_msg), account.Title, account.Money),
                        getString(R.string.dlg_del_msg2), (confirmed) -> deleteAccount(account, confirmed));
            }
        } else if (option == 4) {
            DataAccount account = accounts.get(selectedIndex);
            if (account.Order >= 0) {
                // Hiding needs membership and otherwise sends the user to VipGate; unhiding has no
                // such check.
                if (!MemberHelper.isVip()) {
                    VipGate.requireVip(this);
                    return;
                }
                setAccountHidden(account, -1);
                Analytics.logEvent(this, "\u5e33\u6236\u7ba1\u7406-\u96b1\u85cf\u5e33\u6236");
            } else {
                setAccountHidden(account, 0);
                Analytics.logEvent(this, "\u5e33\u6236\u7ba1\u7406-\u53d6\u6d88\u96b1\u85cf\u5e33\u6236");
            }
            this.reloadAccounts();
        }
    }

    /**
     * Flips edit mode and its button label. Turning edit mode on also ends sort mode and disables
     * dragging. The reload always runs because edit mode decides whether hidden accounts are
     * listed.
     */
    public final void toggleEditMode() {
        switch (editMode) {
            case Normal:
                editMode = EEditMode.Edit;
                btnEdit.setText(getString(R.string.btn_edit_done));
                break;
            case Edit:
                editMode = EEditMode.Normal;
                btnEdit.setText(getString(R.string.btn_edit));
                break;
        }

        adapter.setEditMode(editMode);

        if (sortMode == ESortMode.Edit && editMode == EEditMode.Edit) {
            sortMode = ESortMode.Normal;
            btnSort.setText(getString(R.string.btn_sort));
            if (accListView instanceof DragNDropListView) {
                ((DragNDropListView) accListView).setDragEnable(false);
            }
            adapter.setSortMode(sortMode);
        }
        reloadAccounts();
    }

}
