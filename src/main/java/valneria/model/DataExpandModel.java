/*
 * Plain holder for one menu entry: icon resource, label, page index, sort order, selected and
 * checked flags, and the EAction it triggers, which defaults to None with both flags false.
 */
package valneria.model;

public class DataExpandModel {
    public int iconRes;
    public String label;
    public int pageIndex;
    public int order;
    public boolean selected = false;
    public boolean checked = false;
    public EAction action = EAction.None;

    public enum EAction {
        None,
        Pay,
        Store,
        Achievement,
        CyclePay,
        DatabaseMneu,
        CWCloud,
        BackupDB,
        RestoreDB,
        ExportCSV,
        ExportExcel,
        FAQ,
        MAGAZINE,
        COUPON,
        LineJoin,
        Setting,
        GroupVIP,
        FinancialReportMenu,
        CreateFinancialReport,
        PreviousFinancialReports,
        BankExchangeRates,
    }
}
