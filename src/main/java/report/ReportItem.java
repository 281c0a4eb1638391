/*
 * Plain data holder for one report row: the caller fills each field through its setter and reads
 * it back through the getters. The totals are kept as already formatted strings, not as numbers.
 */
package report;

import valneria.viewmodel.HomeViewModel;

/**
 * One report row of the home list: the totals of a period (day, week, month or year).
 */
public class ReportItem {

    public HomeViewModel.EReport reportType;
    public String title;
    public String periodLabel;
    public String dateRange;
    /**
     * Expense and income start as "0", so a row whose totals are never set still reads as zero
     * instead of null.
     */
    public String expense = "0";
    public String income = "0";

    public void setReportType(HomeViewModel.EReport reportType) {
        this.reportType = reportType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPeriodLabel() {
        return periodLabel;
    }

    public void setPeriodLabel(String periodLabel) {
        this.periodLabel = periodLabel;
    }

    public String getDateRange() {
        return dateRange;
    }

    public void setDateRange(String dateRange) {
        this.dateRange = dateRange;
    }

    public String getExpense() {
        return expense;
    }

    public void setExpense(String expense) {
        this.expense = expense;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }
}
