/*
 * Writes records dated today, loads the home view model's month reports, and checks its expense,
 * income and balance strings. The rows include a foreign-currency row, a transfer row and a row
 * with no i_rev1, and the budget preference is changed between reads to show how the balance
 * switches to budget minus expense.
 */
package valneria.viewmodel;

import static com.lib.valneria.HomeActivityTest.record;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import valneria.helper.database.DatabaseHelper;
import valneria.utils.PrefUtils;

/** The three totals over the home list: the month's expense, income, and balance or budget balance. */
@RunWith(RobolectricTestRunner.class)
public class HomeViewModelTest {
    @Test
    public void monthTotalsKeepExpenseAndIncomeApartAndBudgetSubtractsExpense() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Today's date keeps every row inside the current month that the reports total.
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        record(ctx, today, 1, "120", 1, 2, "lunch");
        // A 120 expense and a 500 income, going by the sums asserted below.
        record(ctx, today, 2, "500", 1, 1, "pay");
        // 10 in a currency worth 30 each counts 300; a transfer row (i_rev1 1) counts nothing.
        new DatabaseHelper(ctx).getDatabase().execSQL("INSERT INTO rec_table (i_money,i_date,i_kind,i_kinds,i_account,"
                + "i_item,i_create,i_type,i_rev1,i_rate) VALUES ('10',?,'3','5','1','1',?,'1','0','30'),"
                + "('999',?,'3','0','1','1',?,'1','1','1')", new Object[]{today, today, today, today});
        HomeViewModel vm = new HomeViewModel(ctx);
        vm.loadReports();
        // Expense 120 + 10 × 30 = 420; the 999 transfer row is left out.
        assertEquals("420", vm.getExpenseSum());
        assertEquals("500", vm.getIncomeSum());
        // Balance 500 − 420 = 80.
        assertEquals("80", vm.getBalanceDisplay());

        PrefUtils.putFloat(ctx, "keyBudgetMonth", 1000f);
        // No reload is needed: the budget is read on each call, and 1000 − 420 = 580.
        assertEquals("580", vm.getBalanceDisplay());
        PrefUtils.putFloat(ctx, "keyBudgetMonth", 400f);
        // 400 − 420 is below zero, so 0 is shown.
        assertEquals("overspent budget shows 0", "0", vm.getBalanceDisplay());

        PrefUtils.putFloat(ctx, "keyBudgetMonth", 0f);
        record(ctx, today, 1, "200", 1, 3, "dinner");
        vm.loadReports();
        // A budget of 0 turns the budget off and the balance is used again: 500 − (420 + 200) is
        // below zero, so 0.
        assertEquals("more spent than earned shows 0", "0", vm.getBalanceDisplay());

        // A row restored from an older backup has no i_rev1 and counts as a plain record.
        new DatabaseHelper(ctx).getDatabase().execSQL("INSERT INTO rec_table (i_money,i_date,i_kind,i_kinds,i_account,"
                + "i_item,i_create,i_type,i_rate) VALUES ('40',?,'1','2','1','1',?,'1','1')", new Object[]{today, today});
        vm.loadReports();
        // 620 + 40 = 660.
        assertEquals("660", vm.getExpenseSum());
    }
}
