/*
 * Reads the rec_table ledger through DatabaseHelper to build data for the home screen. It produces
 * three things: the records of one date, with icon and sub-kind title filled from kind lists
 * loaded up front; a per-date bit mask showing expense and income around a date; and four period
 * totals. loadReports fills vReports in EReport order and derives the month's expense, income and
 * balance strings held in the v fields. getBalanceDisplay reads the expense sum set there, so it
 * shows "0" expense until loadReports has run.
 */
package valneria.viewmodel;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.helper.database.DBMethod;
import app.feature.KindEditDialog;
import valneria.model.DataBase;
import valneria.model.DataKind;
import valneria.model.DataRec;
import valneria.model.DataSubKind;
import valneria.utils.PrefUtils;
import valneria.utils.DateUtils;
import valneria.utils.DecimalUtils;

import app.feature.LanguageCheck;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import valneria.helper.database.DatabaseHelper;

import report.ReportItem;

/**
 * Loads records, day markers and period reports (day, week, month, year).
 */
public class HomeViewModel {

    /**
     * The ordinals 0 to 3 double as indices into vReports, so this order must match the order in
     * which loadReports adds the reports.
     */
    public enum EReport {
        Day, Week, Month, Year
    }

    /**
     * vContext is used for database access, string resources and preferences.
     */
    public Context vContext;

    public ArrayList<ReportItem> vReports = new ArrayList<>();

    // Monthly data
    public String vExpenseSum;
    /**
     * vIncomeSum and vExpenseSum hold amounts already formatted with thousands separators. They
     * stay null until loadReports runs, and their getters then return "0".
     */
    public String vIncomeSum;
    /**
     * vBalance holds either the formatted month income minus expense from loadReports, or the
     * unformatted budget remainder written by getBalanceDisplay.
     */
    public String vBalance;

    public HomeViewModel(Context context) {
        this.vContext = context;
    }

    public boolean isLoggedIn() {
        return LanguageCheck.isTraditionalChinese();
    }

    /**
     * The date is compared with = against i_date, so it must use the stored format. Kind and
     * sub-kind lists are fetched once per call, so each row is resolved by list lookup instead of
     * another query. The INNER JOIN drops records whose i_account has no acc_table row.
     */
    public ArrayList<DataRec> loadRecordsForDate(String date) {

        DatabaseHelper mdh = new DatabaseHelper(vContext);
        SQLiteDatabase db = mdh.getDatabase();

        ArrayList<DataRec> records = new ArrayList<>();

        // Cache kinds for efficiency
        DBMethod dbm = new DBMethod();
        List<DataKind> expenseKinds = dbm.getKinds(vContext, DBMethod.EKindMode.expense);
        List<DataKind> incomeKinds = dbm.getKinds(vContext, DBMethod.EKindMode.income);
        List<DataSubKind> expenseSubKinds = dbm.getAllSubKinds(vContext, DBMethod.EKindMode.expense);
        List<DataSubKind> incomeSubKinds = dbm.getAllSubKinds(vContext, DBMethod.EKindMode.income);

        // Query records for the selected date.
        Cursor recCur = db.rawQuery(
                "SELECT A.*,C.acctext FROM rec_table A " +
                        "INNER JOIN acc_table C on A.i_account=C._id " +
                        "WHERE A.i_date = ? " +
                        "ORDER BY A.i_date DESC, A.i_create DESC",
                new String[]{date});

        // Columns are read by position from A.*, so these indices depend on rec_table's column
        // order. acctext comes after A.* and is read by name.
        while (recCur.moveToNext()) {
            DataRec data = new DataRec();
            data.ID = recCur.getInt(0);
            data.Money = recCur.getString(1);
            data.Date = recCur.getString(2);
            data.KindID = recCur.getInt(3);
            data.SubKindID = recCur.getInt(4);
            data.AccountID = recCur.getInt(5);
            data.Remark = recCur.getString(6);
            data.ItemID = recCur.getInt(7);
            data.CreateDate = recCur.getString(8);
            data.Type = recCur.getInt(9);
            data.PhotoPath = recCur.getString(10);
            data.Invoice = recCur.getString(11);
            data.LatLng = recCur.getString(13);
            data.Address = recCur.getString(15);
            data.InvoiceJson = recCur.getString(16);
            data.rev5 = recCur.getString(17);
            data.rev6 = recCur.getString(18);
            data.Rate = recCur.getString(19);
            data.AccountTitle = recCur.getString(recCur.getColumnIndex("acctext"));

            // Type 1 is expense, and every other type is looked up in the income lists. If a kind
            // id is not found, Icon or SubKindTitle keeps the DataRec default.
            if (data.Type == 1) {
                int index = KindEditDialog.indexOfId(expenseKinds, data.KindID);
                if (index != -1) {
                    data.Icon = expenseKinds.get(index).Icon;
                }

                index = KindEditDialog.indexOfId(expenseSubKinds, data.SubKindID);
                if (index != -1) {
                    data.SubKindTitle = ((DataBase) expenseSubKinds.get(index)).Title;
                }
            } else {
                int index = KindEditDialog.indexOfId(incomeKinds, data.KindID);
                if (index != -1) {
                    data.Icon = incomeKinds.get(index).Icon;
                }
                index = KindEditDialog.indexOfId(incomeSubKinds, data.SubKindID);
                if (index != -1) {
                    data.SubKindTitle = ((DataBase) incomeSubKinds.get(index)).Title;
                }
            }

            // When main.transEnabled is set, rows with SubKindID 0 are dropped, after their fields
            // were already filled.
            if (main.transEnabled && (data.SubKindID == 0)) {
                continue;
            }
            records.add(data);
        }

        recCur.close();

        return records;
    }

    /**
     * Returns a map from date to a mask: bit 1 means an expense exists and bit 2 an income, so a
     * date with both gives 1|2 = 3. The range runs from two days before to two days after the
     * date. It is compared as strings, so DateUtils.formatDate must produce the stored i_date
     * format.
     */
    public HashMap<String, Integer> getDayMarkers(String date) {

        DatabaseHelper mdh = new DatabaseHelper(vContext);
        SQLiteDatabase db = mdh.getDatabase();

        // Mark all days within a 2 day buffer.
        int buffers = 2 ;
        String dayStartDate = DateUtils.formatDate(DateUtils.addDays(date, - buffers));
        String dayEndDate = DateUtils.formatDate(DateUtils.addDays(date, buffers));

        // A null i_rev1 is treated as "0" below, so it never equals rev1 and such rows are always
        // marked.
        String rev1 = main.transEnabled ? "1" : "2";
        // Query record dates and i_rev1 from the range; rows whose i_rev1 matches rev1 are skipped
        Cursor recCur = db.rawQuery(
                "SELECT DISTINCT i_date,i_type,i_rev1 FROM rec_table WHERE i_date >= ? and i_date <= ? " +
                        "ORDER BY i_date DESC, _id DESC",
                new String[]{dayStartDate, dayEndDate});

        HashMap<String, Integer> hashMap = new HashMap<>();

        while (recCur.moveToNext()) {
            String dt = recCur.getString(0);
            int i_type = recCur.getInt(1);
            String rev = recCur.getString(2);
            if (rev == null) {
                rev = "0";
            }
            if (rev.equalsIgnoreCase(rev1)) {
                continue;
            }

            // DISTINCT covers date, type and rev together, so one date can come back in several
            // rows. The bits are OR-ed into the previous value rather than overwritten.
            Integer hashValueInt = hashMap.get(dt);
            if (hashValueInt == null) {
                hashValueInt = new Integer(0);
            }
            int hashValue = hashValueInt;
            if (i_type == 1) { // expense
                hashValue |= 1;
            } else { // income
                hashValue |= 2;
            }

            hashMap.put(dt, hashValue);
        }

        recCur.close();

        return hashMap;
    }

    /**
     * Each DateUtils pair supplies the start and end dates passed to buildReport. Clearing first
     * keeps exactly four reports, so Month.ordinal() still points at the month entry.
     */
    public void loadReports() {
        DatabaseHelper mdh = new DatabaseHelper(vContext);
        SQLiteDatabase db = mdh.getDatabase();

        if (vReports.size() > 0) {
            vReports.clear();
        }

        // Day report (today)
        vReports.add(buildReport(
                db,
                DateUtils.getDayDate(0),
                DateUtils.getDayDate(0),
                EReport.Day));

        // Week report
        vReports.add(buildReport(
                db,
                DateUtils.getWeekDate(2),
                DateUtils.getWeekDate(3),
                EReport.Week));

        // Month report (this month)
        vReports.add(buildReport(
                db,
                DateUtils.getMonthDate(vContext, 2),
                DateUtils.getMonthDate(vContext, 3),
                EReport.Month));

        // Year report
        vReports.add(buildReport(
                db,
                DateUtils.getYearDate(2),
                DateUtils.getYearDate(3),
                EReport.Year));

        // Extract monthly data for UI
        setExpenseSum(main.formatThousands(vReports.get(EReport.Month.ordinal()).getExpense()));
        setIncomeSum(main.formatThousands(vReports.get(EReport.Month.ordinal()).getIncome()));

        // The subtraction uses the raw two-decimal strings from buildReport, before
        // formatThousands inserts commas, which Float.valueOf could not parse. For example, income
        // 1000.00 minus expense 1500.00 gives -500.00, which becomes "0".
        String bst = DecimalUtils.subtract2(vReports.get(EReport.Month.ordinal()).getIncome(),
                vReports.get(EReport.Month.ordinal()).getExpense());

        // 如果月結單純結果是負值，則顯示 0
        float balance = Float.valueOf(bst);
        if (balance < 0) {
            bst = "0";
        }

        setBalance(main.formatThousands(bst));
    }

    /**
     * The value comes from the keyBudgetMonth preference, and its default 0 means no budget is
     * set.
     */
    public float getMonthBudget(Context context) {
        return PrefUtils.getFloat(context, "keyBudgetMonth", 0.0F);
    }

    public String getExpenseSum() {
        return vExpenseSum == null ? "0" : vExpenseSum;
    }

    public String getIncomeSum() {
        return vIncomeSum == null ? "0" : vIncomeSum;
    }

    /**
     * With a budget, the commas are stripped from vExpenseSum to give a parseable remainder. For
     * example, a budget of 5000 minus "1,200.50" gives 3799.50, which is shown formatted. A zero
     * or negative remainder shows "0". The unformatted remainder is also stored in vBalance.
     */
    public String getBalanceDisplay() {
        if (hasBudget(vContext)) {
            String s1 = DecimalUtils.floatToString(getMonthBudget(vContext));
            String s2 = getExpenseSum().replace(",", "");
            String balance = DecimalUtils.subtract2(s1, s2);
            vBalance = balance;

            float fg = Float.valueOf(vBalance);
            if (fg > 0) {
                return main.formatThousands(vBalance);
            } else {
                return "0";
            }
        }

        // Without a budget, the balance from loadReports is returned as set there.
        return vBalance != null ? vBalance : "0";
    }

    /**
     * getReports returns the live list, which loadReports clears and refills in place.
     */
    public ArrayList<ReportItem> getReports() {
        return vReports;
    }

    public boolean hasBudget(Context context) {
        return getMonthBudget(context) > 0;
    }

    // setters
    public void setExpenseSum(String _expense) {
        this.vExpenseSum = _expense;
    }

    public void setIncomeSum(String _income) {
        this.vIncomeSum = _income;
    }

    public void setBalance(String _balance) {
        this.vBalance = _balance;
    }

    // 取出report 資料
    public final ReportItem buildReport(final SQLiteDatabase db,
                                   String startDate,
                                   String endDate,
                                   EReport reportType) {

        // Two TOTAL queries sum i_money*i_rate per type over the inclusive date range. Rows with
        // i_rev1 "1" are excluded, while null counts as "0" and is kept. SQLite's TOTAL yields 0.0
        // rather than NULL when no rows match. For example, 12.5 at rate 1 is formatted as
        // "12.50".
        ReportItem r = new ReportItem();

        // Query expense sum using converted amount (i_money * i_rate)
        Cursor cur = db.rawQuery(
                "SELECT TOTAL(i_money*i_rate) as SUM FROM rec_table WHERE i_date>=? AND i_date <=? AND i_type=? AND IFNULL(i_rev1,'0')<>?",
                new String[]{startDate, endDate, "1", "1"});
        String totalE = "0";
        // An aggregate query returns one row, so the "0" default applies only if no row comes
        // back.
        if (cur.moveToFirst()) {
            double dv = cur.getDouble(0);
            totalE = String.format("%.2f", dv);
        }
        cur.close();

        // Query income sum using converted amount (i_money * i_rate)
        cur = db.rawQuery(
                "SELECT TOTAL(i_money*i_rate) as SUM FROM rec_table WHERE i_date>=? AND i_date <=? AND i_type=? AND IFNULL(i_rev1,'0')<>?",
                new String[]{startDate, endDate, "2", "1"});
        String totalI = "0";
        if (cur.moveToFirst()) {
            double dv = cur.getDouble(0);
            totalI = String.format("%.2f", dv);
        }
        cur.close();

        r.setReportType(reportType);

        r.setExpense(totalE);
        r.setIncome(totalI);

        // The Day label uses today's day of month from the device clock, not startDate. Its date
        // range is the start date alone, while the other periods show start~end.
        switch (reportType) {
            case Day:
                r.setPeriodLabel(Integer.toString(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
                r.setTitle(vContext.getString(R.string.main_sum1));
                r.setDateRange(startDate); // today (yy/mm/dd)
                break;
            case Week:
                r.setPeriodLabel(vContext.getResources().getString(R.string.main_week));
                r.setTitle(vContext.getString(R.string.main_sum2));
                r.setDateRange(startDate + "~" + endDate);
                break;
            case Month:
                r.setPeriodLabel(DateUtils.getMonthName(0));
                r.setTitle(vContext.getString(R.string.main_sum3));
                r.setDateRange(startDate + "~" + endDate);
                break;
            case Year:
                r.setPeriodLabel(Integer.toString(Calendar.getInstance().get(Calendar.YEAR)));
                r.setTitle(vContext.getString(R.string.main_sum4));
                r.setDateRange(startDate + "~" + endDate);
                break;
        }

        return r;
    }
}
