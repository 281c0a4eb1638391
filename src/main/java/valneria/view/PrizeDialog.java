/*
 * Shows a dialog with invoice prize numbers for one of the three latest two-month terms. show2
 * inflates the layout, fills the parallel static term lists and the spinner, wires the buttons,
 * shows the dialog and runs a first query. querySelectedTerm asks CloudRepository for the chosen
 * term; showPrizes renders the HTML from buildPrizeHtml and enables the check button.
 * openRecordPage then passes that term's date range and the collected prize numbers to
 * RecordActivity. All UI and term state sits in static fields, so show2 must run before any other
 * method.
 */
package valneria.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.model.einvoice.PrizeBean;
import valneria.utils.DateUtils;
import valneria.utils.DialogHelper;
import valneria.utils.PrefUtils;
import valneria.utils.ProgressDialogUtils;
import valneria.viewcontroller.RecordActivity;

import api.CloudRepository;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PrizeDialog {
    public View.OnClickListener searchListener = this::onSearchClick;

    public Context context;

    public static Spinner termSpinner;

    public static WebView prizeWebView;

    public static AlertDialog dialog;

    public static Button checkButton;

    public static Button exitButton;

    /**
     * termLabels, termCodes, startDates and endDates are parallel lists filled in the same loop,
     * so one selectedIndex addresses the same term in each.
     */
    public static List<String> termLabels = new ArrayList<>();

    public static List<String> termCodes = new ArrayList<>();

    public static List<String> startDates = new ArrayList<>();

    public static List<String> endDates = new ArrayList<>();

    public static int selectedIndex = 0;

    public static String invoiceNumbers = "";

    /**
     * Gathers space-separated numbers while buildPrizeHtml runs: the last three digits of each
     * first prize and each whole additional sixth prize. Cleared at the start of every query.
     */
    public static StringBuffer prizeNumbers = new StringBuffer();

    private void onSearchClick(View v) {
        querySelectedTerm();
    }

    private void showPrizes(PrizeBean prizeResp) throws Exception {
        prizeWebView.loadDataWithBaseURL(null, buildPrizeHtml(prizeResp), "text/html", "utf-8", null);
        checkButton.setEnabled(true);
        // Copied only after a successful load, so invoiceNumbers always matches the HTML being
        // shown.
        invoiceNumbers = prizeNumbers.toString();
        ProgressDialogUtils.postDismissProgress();
    }

    /**
     * The check button is not re-enabled here, so after a failed load the record page cannot be
     * opened.
     */
    public static void onLoadError(Throwable err) throws Exception {
        prizeWebView.loadDataWithBaseURL(null, "<html>" + prizeWebView.getContext().getString(R.string.msg_error_please_check_network) + "</html>", "text/html", "utf-8", null);
        ProgressDialogUtils.postDismissProgress();
    }

    public static void dismissDialog(View v) {
        dialog.dismiss();
    }

    public static void openRecordPage(Activity act, View v) {
        Intent intent = new Intent();
        intent.setClass(act, RecordActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("wedget", 1);
        bundle.putInt("mode", 1004);
        // selectedIndex was set at the last query, so these dates belong to the term whose prizes
        // are shown, even if the spinner has moved since.
        bundle.putString("startDate", startDates.get(selectedIndex));
        bundle.putString("endDate", endDates.get(selectedIndex));
        bundle.putString("invoice", invoiceNumbers);
        bundle.putInt("dateAdd", 0);
        intent.putExtras(bundle);

        // Request code 2001 identifies this launch in the caller's result handling. The dialog
        // closes once the activity is started.
        act.startActivityForResult(intent, 2001);
        dialog.dismiss();
        main.showToast(act, act.getResources().getString(R.string.invPrizeHint), false);
    }

    public final String buildPrizeHtml(PrizeBean prizeResp) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<html>");
        buffer.append("期數：" + prizeResp.getInvoYm());
        buffer.append("<p>特別獎：<br>");
        buffer.append(TextUtils.isEmpty(prizeResp.getSuperPrizeNo()) ? "" : prizeResp.getSuperPrizeNo());
        buffer.append("<br>特獎：<br>");
        buffer.append(!TextUtils.isEmpty(prizeResp.getSpcPrizeNo()) ? prizeResp.getSpcPrizeNo() : "");
        buffer.append("<br>頭獎：<br>");
        // Stops at the first empty entry, so any later entries are ignored. substring needs each
        // prize to have at least three characters.
        for (String prize : prizeResp.getAllFirstPrize()) {
            if (TextUtils.isEmpty(prize)) {
                break;
            }
            buffer.append(prize);
            buffer.append("、");
            String lastThreePrize = prize.substring(prize.length() - 3);
            prizeNumbers.append(lastThreePrize).append(" ");
        }
        // drop the trailing separator, if any
        if (buffer.charAt(buffer.length() - 1) == '、') {
            buffer.deleteCharAt(buffer.length() - 1);
        }
        buffer.append("<br>增開六獎：<br>");
        for (String prize : prizeResp.getAllSixPrize()) {
            if (TextUtils.isEmpty(prize)) {
                break;
            }
            buffer.append(prize);
            buffer.append("、");
            // Unlike first prizes, sixth prizes are stored whole.
            prizeNumbers.append(prize).append(" ");
        }
        // With no sixth prizes the last character is the '>' of the preceding tag, so nothing is
        // removed.
        if (buffer.charAt(buffer.length() - 1) == '、') {
            buffer.deleteCharAt(buffer.length() - 1);
        }

        buffer.append("</html>");
        return buffer.toString();
    }

    public final void querySelectedTerm() {
        // Ignores repeated taps so that overlapping loads cannot both append to prizeNumbers.
        if (PrefUtils.isFastDoubleClick()) {
            return;
        }

        // With an ArrayAdapter the item id equals the position, so it indexes the term lists
        // directly.
        selectedIndex = (int) termSpinner.getSelectedItemId();
        checkButton.setEnabled(false);
        // Emptied before the load, so numbers from the previously shown term do not mix with the
        // new ones.
        prizeNumbers.delete(0, prizeNumbers.length());
        String selectedTerm = termCodes.get(selectedIndex);
        ProgressDialogUtils.showProgressAsync(context);
        // showPrizes and onLoadError both dismiss the progress dialog opened just above.
        CloudRepository.getInstance().loadPrize(selectedTerm, prizeBean -> showPrizes(prizeBean), err -> onLoadError(err));
    }

    public void show2(Activity act) {
        View view = LayoutInflater.from(act).inflate(R.layout.dialog_invoice_prize, null);
        context = act;
        termSpinner = view.findViewById(R.id.inv_Term);
        Button searchButton = view.findViewById(R.id.inv_Search);
        prizeWebView = view.findViewById(R.id.invPrize);
        checkButton = view.findViewById(R.id.inv_Check);
        exitButton = view.findViewById(R.id.inv_Exit);

        //期別
        termLabels.clear();
        termCodes.clear();
        startDates.clear();
        endDates.clear();
        // 取出系統日期
        Calendar calendar = Calendar.getInstance();
        int yr = calendar.get(Calendar.YEAR);

        // Calendar.MONTH is zero-based, so this yields the current month minus two, e.g. 1 on 26
        // March. In January it is -1, which is November of the previous year; in February 0 wraps
        // to December of the previous year in the loop below.
        int month = calendar.get(Calendar.MONTH) - 1; //月份要減1
        if (month < 0) { month += 12; yr--; }
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String dateField;
        String dateField2;

        // From the 25th of an odd calendar month the term ending last month is listed first. On 26
        // March month goes from 1 to 2, giving term 01–02. On 10 March it stays 1 and the first
        // term is 11–12 of the previous year.
        if ((month % 2 == 1) && day >= 25) {
            month++;
        }

        // walk back month by month until three two-month terms are collected
        for (int index = 0; index < 3; ) {
            // Wraps to December of the previous year, e.g. month 0 in year 2024 becomes 12 in
            // 2023.
            if (month <= 0) {
                month = 12;
                yr--;
            }

            // Only even months close a term. For example, month 2 of 2024 gives start month "01",
            // end month "02", code "11302" (year minus 1911 plus end month) and start date
            // "2024/01/01".
            if ((month % 2) == 0) {
                if (month < 10) {
                    dateField = "0" + Integer.toString(month - 1);
                    dateField2 = "0" + Integer.toString(month);
                } else if (month == 10) {
                    dateField = "0" + Integer.toString(month - 1);
                    dateField2 = Integer.toString(month);
                } else {
                    dateField = Integer.toString(month - 1);
                    dateField2 = Integer.toString(month);
                }

                termLabels.add("統一發票期數：" + Integer.toString(yr - 1911) + "/" + dateField2);
                termCodes.add(Integer.toString(yr - 1911) + dateField2);
                // The end month minus one is passed because the day lookup takes a zero-based
                // month, e.g. 1 for February.
                endDates.add(yr + "/" + dateField2 + "/" + DateUtils.getLastDayOfMonth(yr, Integer.parseInt(dateField2) - 1));
                startDates.add(yr + "/" + dateField + "/01");
                index++;
            }
            month--;
        }

        ArrayAdapter<String> termAdapter = new ArrayAdapter<>(act, android.R.layout.simple_spinner_item, termLabels.toArray(new String[termLabels.size()]));
        termAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        termSpinner.setAdapter(termAdapter);

        List<String> invoCodeAry = new ArrayList<>();
        List<String> startDates = new ArrayList<>();
        List<String> endDates = new ArrayList<>();

        searchButton.setOnClickListener(searchListener);
        exitButton.setOnClickListener(v -> dismissDialog(v));

        checkButton.setOnClickListener(v -> openRecordPage(act, v));

        // The dialog is built only while the activity is usable. The query below still runs either
        // way.
        if (DialogHelper.isValidActivity(act)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            String titleUp = act.getResources().getString(R.string.einv_prize);
            builder.setTitle(titleUp);
            builder.setView(view);
            dialog = builder.show();
        }

        // Loads the spinner's initial selection, which is index 0, the most recent term.
        querySelectedTerm();
    }
}
