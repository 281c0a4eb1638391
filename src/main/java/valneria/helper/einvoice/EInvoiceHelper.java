/*
 * Syncs phone-barcode e-invoices from a cloud service into the local SQLite ledger, and also binds
 * a barcode, picks the ledger account and stores the carrier credentials. startSync builds a
 * carrier parameter map from preferences. syncWithKind adds category ids, syncInvoices asks for
 * invoices in a date window, and handleVerifyResponse drops already-saved ones through
 * parseInvoiceList. uploadInvoices then fetches each invoice's detail in turn, and
 * handleUploadResponse saves it with saveInvoiceRecord and submits the raw invoice. The static
 * syncing flag and the instance's silent flag, listener and synced/failed counters are shared by
 * these asynchronous callbacks; startSync sets the first three before any request starts.
 */
package valneria.helper.einvoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lib.valneria.App;
import com.lib.valneria.R;
import com.lib.valneria.WidgetBarcode;
import com.lib.valneria.main;

import valneria.model.einvoice.EInvoiceDetailBean;
import valneria.model.einvoice.EInvoiceListBean;
import valneria.model.einvoice.InvoiceRecord;
import valneria.utils.DateUtils;
import valneria.utils.DialogHelper;
import valneria.utils.LogUtils;
import valneria.utils.Logger;
import valneria.utils.NetworkUtils;
import valneria.utils.PrefUtils;
import valneria.utils.ProgressDialogUtils;
import valneria.utils.ThreadUtils;

import api.CloudRepository;

import io.reactivex.exceptions.CompositeException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import valneria.helper.database.DatabaseHelper;

import org.json.JSONObject;

import retrofit2.HttpException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;

import app.feature.AesCrypto;
import app.rx.schedulers.SchedulerHolder;
import analytics.Analytics;

public class EInvoiceHelper {
    /**
     * Static, so it is shared by every instance. It is true from startSync until showSyncResult,
     * showSyncError or handleInvoiceList calls resetSyncing, and isSyncing reports it.
     */
    public static boolean syncing = false;

    public DatabaseHelper dbHelper;
    /**
     * Filled by onNext in uploadInvoices and read by showSyncResult to choose the toast and the
     * listener result.
     */
    public int syncedCount = 0;
    public int failedCount = 0;

    public Context context;

    /**
     * Plain substring replacement, so an id holding none of the three codes comes back unchanged,
     * and an id holding several gets each replaced in place.
     */
    public static String getInvoiceTypeName(final Context context, String id) {
        String result = id;
        result = result.replace("3J0002",context.getResources().getString(R.string.einvoice_type1));
        result = result.replace("1K0001",context.getResources().getString(R.string.einvoice_type2));
        result = result.replace("2G0001",context.getResources().getString(R.string.einvoice_type3));
        return result;
    }
    /**
     * Receives false plus a message when the list was empty or missing, and a null message from
     * showSyncResult.
     */
    public interface SyncListener
    {
        void onResult(boolean succ,String msg);
    }
    /**
     * The stored context is used by showSyncError, the toasts in handleInvoiceList and the
     * analytics call in onAccountSelected. dbHelper is used by parseInvoiceList for the
     * already-saved check.
     */
    public EInvoiceHelper(Context c)
    {
        context = c;
        dbHelper = new DatabaseHelper(c);
    }
    public SyncListener   listener;
    /**
     * Sets how far back beginDate goes in syncInvoices, and only for the two non-verify data
     * modes.
     */
    public enum EInvoiceDateRangeMode {Normal,OneMonth,TwoMonth,ThreeMonth,SixMonth};
    /**
     * The two verify modes use a one-day window in syncInvoices, and the two Easycard modes change
     * the 919 message in showApiError.
     */
    public enum EInvoiceDataMode {EInvoiceVerifyBarcode,EInvoiceBarcode, EInvoiceVerifyEasycard, EInvoiceEasycard}
    /**
     * When true, loading dialogs, the error alert and the failure toast are suppressed, and the
     * up-to-date result goes to the listener instead of a toast.
     */
    public  boolean silent = false;
    /**
     * 同步手機條碼的電子發票
     */
    public void  startSync(final Context c, final EInvoiceDateRangeMode dateRangeMode, boolean silent,SyncListener listener)
    {
        // The same map flows on to syncInvoices, parseInvoiceList, buildUploadParams and
        // saveInvoiceRecord. syncWithKind adds syncKindID and syncSubKindID to it, and
        // saveInvoiceRecord reads cardAccountId as the default ledger account.
        HashMap<String, String> param = new HashMap<>();
        param.put("cardNo", getMobileCode(c));
        param.put("cardPass", getVerifyCode(c));
        param.put("cardAccountId", String.valueOf(getEinvAccount(c)));
        param.put("cardType", "3J0002");

        // Assigned before the request starts because the asynchronous callbacks read listener and
        // silent later.
        this.listener = listener;
        this.silent = silent;
        syncing = true;

        syncWithKind(c, param, dateRangeMode);
    }

    public final void syncWithKind(final Context c, final HashMap<String, String> param, EInvoiceDateRangeMode dateRangeMode) {
        // Creates the category and sub-category rows on the first sync, so every saved record gets
        // valid kind ids.
        int kindId = getOrCreateKindId(c);
        param.put("syncKindID", String.valueOf(kindId));
        param.put("syncSubKindID", String.valueOf(getOrCreateKindsId(c, String.valueOf(kindId))));
        LogUtils.log("SyncKindID " + kindId);
        // The second getOrCreateKindsId call finds the row the first call may have just inserted,
        // so it logs the same id.
        LogUtils.log("SyncSubKindID " + getOrCreateKindsId(c, String.valueOf(kindId)));
        // Only cardType "1K0001" selects the Easycard mode. startSync always passes "3J0002", so
        // calls from there always run in EInvoiceBarcode mode.
        final EInvoiceDataMode dataMode = param.get("cardType").equalsIgnoreCase("1K0001") ? EInvoiceDataMode.EInvoiceEasycard: EInvoiceDataMode.EInvoiceBarcode;
        // A parsed list, or null, goes to handleInvoiceList; a message string goes to
        // showSyncError.
        syncInvoices(c, param, dataMode, dateRangeMode,
                resultList -> handleInvoiceList(c, param, dataMode, resultList),
                error -> showSyncError(error)
        );
    }

    /**
     * Looks up kind_table by the localized category text. If none exists, it inserts one with rate
     * "1" and picture "k10" and reads back the highest _id as the new row's id.
     */
    public final int getOrCreateKindId(Context c) {
        DatabaseHelper dbHelper = new DatabaseHelper(c);
        SQLiteDatabase db = dbHelper.getDatabase();

        String query = "SELECT _id FROM " + "kind_table" + " WHERE kindtext =? ";
        Cursor c1 = db.rawQuery(query, new String[]{c.getResources().getString(R.string.einv_kind)});
        int kindId = 0;

        if (c1.getCount() == 0) {
            db.execSQL("INSERT  INTO " + "kind_table" + " (kindtext,rate,pic) VALUES (?,?,?)  ",
                    new String[]{c.getResources().getString(R.string.einv_kind), "1", "k10"});

            // Relies on the row just inserted having the largest _id.
            Cursor newKind = db.rawQuery("SELECT _id FROM " + "kind_table" + " order by _id desc", null);
            newKind.moveToFirst();
            kindId = newKind.getInt(0);
            newKind.close();
        } else {
            c1.moveToFirst();
            kindId = c1.getInt(0);
        }
        // c1 is closed on both branches; newKind is closed inside the insert branch.
        c1.close();

        return kindId;
    }

    /**
     * Same get-or-create pattern for kinds_table, with the new row linked to kindId through the
     * kindid column. The lookup matches only on text, so an existing row with that text is
     * returned whatever its kindid.
     */
    public final int getOrCreateKindsId(Context c,String kindId) {
        DatabaseHelper dbHelper = new DatabaseHelper(c);
        SQLiteDatabase db = dbHelper.getDatabase();

        String query = "SELECT _id FROM " + "kinds_table" + " WHERE kindstext =? ";
        Cursor c1 = db.rawQuery(query, new String[]{context.getResources().getString(R.string.einv_kind)});
        int kindsId = 0;

        if (c1.getCount() == 0) {
            db.execSQL("INSERT  INTO " + "kinds_table" + " (kindid,kindstext,rate,pic) VALUES (?,?,?,?)  ",
                    new String[]{kindId, context.getResources().getString(R.string.einv_kind), "1", "k10"});

            Cursor cKinds = db.rawQuery("SELECT _id FROM " + "kinds_table" + " order by _id desc", null);
            cKinds.moveToFirst();
            kindsId = cKinds.getInt(0);
            cKinds.close();
        } else {
            c1.moveToFirst();
            kindsId = c1.getInt(0);
        }
        c1.close();

        return kindsId;
    }

    public final void syncInvoices(final Context c, final HashMap<String, String> param,
                              final EInvoiceDataMode dataMode, final EInvoiceDateRangeMode dateRangeMode,
                              final Consumer<ArrayList<InvoiceRecord>> success, final Consumer<String> error) {
        // endDate is today in yyyy/MM/dd form. Calendar.MONTH is zero-based, so the +1 is needed,
        // and padTwoDigits turns a month of 3 into "03".
        Calendar gc = Calendar.getInstance();
        Integer year = gc.get(Calendar.YEAR);
        Integer month = gc.get(Calendar.MONTH);
        Integer day = gc.get(Calendar.DAY_OF_MONTH);
        String endDate = year + "/" + main.padTwoDigits(month + 1) + "/" + main.padTwoDigits(day);
        switch (dataMode) {
            case EInvoiceVerifyEasycard:
            case EInvoiceVerifyBarcode:
                // The verify modes ask for a one-day window ending today.
                gc.add(Calendar.DAY_OF_MONTH,-1);
                break;
            case EInvoiceEasycard:
            case EInvoiceBarcode:
                switch (dateRangeMode){
                    case Normal:
                        // Normal looks back seven days. A sync on the 3rd of the first month
                        // therefore starts on the 27th of the previous year's last month, because
                        // Calendar rolls the year over.
                        gc.add(Calendar.DAY_OF_MONTH,-7);
                        break;
                    case OneMonth:
                        // Calendar clamps the day when moving by months, so a 31st moved back one
                        // month into a 30-day month lands on the 30th.
                        gc.add(Calendar.MONTH,-1);
                        break;
                    case TwoMonth:
                        gc.add(Calendar.MONTH,-2);
                        break;
                    case ThreeMonth:
                        gc.add(Calendar.MONTH,-3);
                        break;
                    case SixMonth:
                        gc.add(Calendar.MONTH,-6);
                        break;
                }
                break;
        }
        // Re-read after add() so that beginDate picks up any year or month rollover.
        year = gc.get(Calendar.YEAR);
        month = gc.get(Calendar.MONTH);
        day = gc.get(Calendar.DAY_OF_MONTH);
        String beginDate = year + "/" + main.padTwoDigits(month + 1) + "/" + main.padTwoDigits(day);

        HashMap<String, String> params = buildCheckParams(beginDate, endDate, param);
        // The dialog is shown only when not silent and c is an Activity. handleVerifyResponse or
        // handleVerifyError hides it again.
        showLoading(c, c.getString(R.string.einvoice_verfiying));

        CloudRepository.getInstance()
                .postInvoiceRequest(params,
                        response -> handleVerifyResponse(c, success, error, param, response),
                        err -> handleVerifyError(c, success, err));
    }

    /**
     * Static synchronized locks on the class, so saves from any instance or thread run one at a
     * time.
     */
    public static synchronized void saveInvoiceRecord(final Context c, InvoiceRecord invoice,
                                           HashMap<String, String> param, String response) {
        String _acc_id = param.get("cardAccountId");
        String kindId = param.get("syncKindID");
        String kindsId = param.get("syncSubKindID");

        DatabaseHelper dbHelper = new DatabaseHelper(c);
        SQLiteDatabase db = dbHelper.getDatabase();

        try {
            // Only for card types other than "3J0002" is the carrier-matched account looked up. A
            // matched account replaces the default account from the parameter map.
            if (!PrefUtils.isEmpty(invoice.cardType)
                    && !invoice.cardType.equalsIgnoreCase("3J0002")) {
                Cursor carrierCursor = db.rawQuery("SELECT _id FROM "
                                + "acc_table" + " WHERE rev1 like ?",
                        new String[]{invoice.cardNo + "%"});
                // 找到載具對應的帳戶時改用該帳戶
                if (carrierCursor.getCount() != 0) {
                    carrierCursor.moveToFirst();
                    _acc_id = carrierCursor.getString(0);
                }
                carrierCursor.close();
            }

            // Duplicate guard keyed on invoice number and date. A re-synced invoice is neither
            // inserted twice nor deducted twice from the balance.
            if (dbHelper.isInvoiceSaved(invoice.invNum, invoice.date)) {
                return;
            }
            // Fills remark and emptyText from the detail response before the insert uses them.
            invoice = fetchInvoiceDetail(c, invoice, response);
            // i_invoice holds "invNum,defaultTime", i_rev3 holds "(sellerName,sellerAddress)",
            // i_rev4 holds the raw detail JSON and i_gps is a fixed "0,0". The fields i_item,
            // i_type and i_rate are "1" and i_rev1 is "0".
            db.execSQL(
                    "INSERT INTO "
                            + "rec_table"
                            + " (i_Money,i_invoice, i_date, i_kind,i_kinds,i_account,i_remark,i_create,i_item,i_type,i_rate,i_rev1,i_rev3,i_rev4,i_gps)VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new String[]{
                            invoice.amount,
                            invoice.invNum + "," + invoice.defaultTime,
                            invoice.date, kindId,kindsId, _acc_id, invoice.remark,
                            DateUtils.getDateString(1),
                            "1", "1", "1", "0", "("+invoice.sellerName+","+invoice.sellerAddress+")", response, "0,0"});

            // The invoice is treated as spending, so an account balance of 1000 and an amount of
            // "250" leave 750. An amount that does not parse throws into the catch after the row
            // is already inserted.
            float dAmount = Float.parseFloat(invoice.amount);
            Cursor accountCursor = db.rawQuery(
                    "SELECT _id,accMoney FROM "
                            + "acc_table" + " WHERE _id = ?",
                    new String[]{String.valueOf(_acc_id)});

            // When no account row matches, the record stays inserted and no balance changes.
            if (accountCursor.getCount() != 0) {
                accountCursor.moveToFirst();
                float accMoney = accountCursor.getFloat(1);
                float balance = accMoney - dAmount;
                dbHelper.updateField("acc_table", Integer.valueOf(_acc_id), "accMoney", Float.toString(balance));
            }
            accountCursor.close();
        } catch (Exception e) {
            Analytics.logError(c,"同步手機條碼財政部明細解析失敗");
            PrefUtils.showToast(c,"同步失敗 Crash");
        }
    }

    /**
     * Gets the code-and-message text or the 919 text built by handleVerifyResponse.
     */
    private void showSyncError(String message) {
        resetSyncing();
        if(!silent)
            DialogHelper.showAlertDialog(context, context.getString(R.string.dlg_default_title), message);
    }

    private void handleInvoiceList(final Context c,final HashMap<String,String> param,final EInvoiceDataMode dataMode, ArrayList<InvoiceRecord> invoiceList) {
        // A null list comes from a failed check or a missing response. An empty list means every
        // invoice is already saved. Both the silent path and the null path call listener without a
        // check, so it must be set there. Every path that ends the sync clears the syncing flag.
        if (invoiceList != null) {
            if (invoiceList.size() > 0) {
                uploadInvoices(c,param,dataMode,invoiceList);
            } else {
                resetSyncing();
                if(!silent) {
                    PrefUtils.showToast(context,
                            "目前已是最新資料");
                }else{
                    listener.onResult(false,"目前已是最新資料");
                }
            }
        } else {
            resetSyncing();
            listener.onResult(false,"取得空資訊");
        }
    }
    /**
     * 取得單筆發票明細
     */
    private ObservableSource<Boolean> uploadInvoice(EInvoiceDataMode mode, HashMap<String, String> param, Context c, InvoiceRecord invoice) throws Exception {
        Thread.sleep(150);
        HashMap<String, String> params = buildUploadParams(invoice, mode, param);

        // Each detail response becomes one Boolean through handleUploadResponse: true if saved,
        // false if the service code was not 200.
        return CloudRepository.getInstance()
                .buildInvoiceRequest(params)
                .map(response -> handleUploadResponse(c, mode, invoice,param,response));
    }

    /**
     * 逐筆取得發票明細並同步
     */
    public final void uploadInvoices(final Context c, final HashMap<String,String> param,final EInvoiceDataMode dataMode, ArrayList<InvoiceRecord> invoiceList) {
        showLoading(c, "正在取得電子發票資訊中...");

        // concatMap waits for each inner request to finish before starting the next one, so
        // invoices are fetched one by one in list order.
        Observable.fromIterable(invoiceList)
                .subscribeOn(SchedulerHolder.getScheduler())
                .observeOn(SchedulerHolder.getScheduler())
                .concatMap(invoice -> uploadInvoice(dataMode, param, c, invoice))
                .subscribe(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean result) {
                        if(result) syncedCount++;
                        else failedCount++;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error ends the stream. A CompositeException replaces failedCount with
                        // its number of inner exceptions, while any other error leaves both
                        // counters as they were.
                        if (e instanceof CompositeException) {
                            int size = ((CompositeException) e).getExceptions().size();
                            failedCount = size;
                        }
                        // Both terminal paths go through showSyncResult, so the loading dialog is
                        // hidden and the syncing flag is cleared either way.
                        showSyncResult(c);
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                    @Override
                    public void onComplete() {
                        showSyncResult(c);
                    }
                });
    }
    /**
     * 明細取得成功時存入記錄並上傳發票
     */
    private Boolean handleUploadResponse(Context c,EInvoiceDataMode dataMode, InvoiceRecord invoice, HashMap<String, String> param, JsonObject obj) throws Exception {
        // Passes showError false, so detail failures show no dialog. A response that is not valid
        // JSON gives -1 and counts as a failure.
        int statusCode = checkResponseCode(c,obj.toString(), dataMode, false);
        boolean result = false;

        if (statusCode == 200) {
            result = true;
        }

        if (result) {
            saveInvoiceRecord(c, invoice,param, obj.toString());
            // The upload result is only logged by showUploadResult and does not change the Boolean
            // returned here.
            CloudRepository.getInstance().submitInvoiceRaw(invoice,
                    response -> showUploadResult(response));
        }

        return result;
    }

    public final void showSyncResult(Context c) {
        // The dialog is hidden and the flag cleared before any toast or listener call.
        hideLoading(c);
        resetSyncing();

        // The success toast wins whenever at least one invoice synced. The failure toast appears
        // only when none did and the sync is not silent. The listener receives false only when
        // every invoice failed.
        if(syncedCount>0)
            PrefUtils.showToast(c, String.format("成功同步%d筆電子發票", syncedCount));
        else if(failedCount>0&& !silent)
            PrefUtils.showToast(c, String.format("同步%d筆電子發票失敗", failedCount));

        if(listener != null)
            listener.onResult(syncedCount > 0 || failedCount == 0,null);
    }

    public final HashMap<String, String> buildUploadParams(InvoiceRecord invoice, EInvoiceDataMode mode, HashMap<String, String> param) {
        HashMap<String, String> params = new HashMap<>();
        params.put("version", "0.4");
        // invoicePeriod holds the request's cardType, copied there by parseInvoiceList.
        params.put("cardType", invoice.invoicePeriod);
        params.put("cardNo", param.get("cardNo"));
        params.put("expTimeStamp", "2147483647");

        params.put("action", "carrierInvDetail");
        // The timestamp is three minutes ahead: currentTimeMillis plus 3 × 60 × 1000 = 180000 ms.
        // The same offset is used in buildCheckParams.
        params.put("timeStamp", String.valueOf(System.currentTimeMillis() + 3 * 60 * 1000));

        params.put("invNum", invoice.invNum);
        params.put("invDate", invoice.date);

        // A new random UUID is generated for each request.
        params.put("uuid", UUID.randomUUID().toString());
        params.put("appID", "YOUR_EINVOICE_APP_ID");
        params.put("cardEncrypt", param.get("cardPass"));

        return params;
    }

    /**
     * Returns null when the code is not 200 or when parsing fails, because the inner rethrow is
     * caught by the outer Throwable catch. Returns an empty list when every listed invoice is
     * already saved.
     */
    public ArrayList<InvoiceRecord> parseInvoiceList(HashMap<String,String> param, String json) throws Exception {
        ArrayList<InvoiceRecord> invoiceList = null;
        try {
            try {
                Gson gson = new Gson();

                EInvoiceListBean invoiceListBean =
                        gson.fromJson(json, EInvoiceListBean.class);
                if (invoiceListBean.getCode() == 200) {
                    invoiceList = new ArrayList<>();

                    for (int i = 0; i < invoiceListBean.getDetails().size(); i++) {
                        InvoiceRecord invoice = InvoiceRecord.fromInvoiceDetail(invoiceListBean.getDetails().get(i));
                        // Each record is stamped with the carrier number, password and card type
                        // from the request. buildUploadParams later reads the card type back from
                        // invoicePeriod.
                        invoice.carrierCode = param.get("cardNo");
                        invoice.invoiceStatus = param.get("cardPass");
                        invoice.invoicePeriod = param.get("cardType");

                        if (!dbHelper.isInvoiceSaved(invoice.invNum, invoice.date)) {
                            invoiceList.add(invoice);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception(e);
            }
        } catch (Throwable e) {
        }

        return invoiceList;
    }

    /**
     * Returns the "code" field, or -1 if the text is not JSON or has no integer code.
     */
    public final int checkResponseCode(Context c,String response, EInvoiceDataMode dataMode, boolean showError) {
        try {
            JSONObject json = new JSONObject(response);
            final int result = json.getInt("code");

            // The dialog appears only when asked for and when c is an Activity. It is posted to
            // the UI thread because this can run on a worker scheduler.
            if (result != 200 && showError && c instanceof Activity) {
                final String message = json.getString("msg");
                Analytics.logEvent(c,"手機條碼-綁定失敗,代碼:"+result);
                ((Activity) c).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showApiError(result, dataMode,c, message);
                    }
                });
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Both dates arrive as yyyy/MM/dd strings from syncInvoices. onlyWinningInv "N" is sent with
     * every check request.
     */
    public final HashMap<String, String> buildCheckParams(String beginDate, String endDate, HashMap<String, String> param) {
        HashMap<String, String> params = new HashMap<>();
        params.put("version", "0.4");
        params.put("cardType", param.get("cardType"));
        params.put("cardNo", param.get("cardNo"));
        params.put("expTimeStamp", "2147483647");

        params.put("action", "carrierInvChk");
        params.put("timeStamp", String.valueOf(System.currentTimeMillis() + 3 * 60 * 1000));
        params.put("startDate", beginDate.toString());
        params.put("endDate", endDate.toString());
        params.put("onlyWinningInv", "N");
        params.put("uuid", UUID.randomUUID().toString());
        params.put("appID", "YOUR_EINVOICE_APP_ID");
        params.put("cardEncrypt", param.get("cardPass"));

        return params;
    }

    /**
     * Broadcasts APPWIDGET_UPDATE with the ids of all WidgetBarcode instances so that each one
     * redraws.
     */
    public final void sendWidgetUpdate(Context c) {
        int[] widgetIds = android.appwidget.AppWidgetManager.getInstance(c).getAppWidgetIds(new android.content.ComponentName(c, WidgetBarcode.class));
        Intent updateIntent = new Intent(c, WidgetBarcode.class);
        updateIntent.setAction(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        c.sendBroadcast(updateIntent);
    }

    /**
     * On code 200 it stores the raw JSON in note and sets emptyText. It builds remark with one
     * line per item, such as "Tea x2=60", followed by "(sellerBan,sellerName)" and "[type
     * name,cardNo]". On any other code or a parse failure, the invoice comes back unchanged.
     */
    public static InvoiceRecord fetchInvoiceDetail(final Context c,
                                                    InvoiceRecord invoice, String json)
            throws Exception {
        try {
            try {
                Gson gson = new Gson();

                EInvoiceDetailBean detailBean = gson.fromJson(json, EInvoiceDetailBean.class);
                if (detailBean.getCode() == 200) {
                    invoice.note = json;
                    invoice.emptyText = buildInvoiceNumber(invoice);

                    StringBuffer sbRemark = new StringBuffer();

                    for (int j = 0; j < detailBean.getDetails().size(); j++) {
                        EInvoiceDetailBean.DetailsBean transaction = detailBean
                                .getDetails().get(j);
                        sbRemark.append(transaction.getDescription());
                        sbRemark.append("x");
                        sbRemark.append(transaction.getQuantity());
                        sbRemark.append("=");
                        sbRemark.append(transaction.getAmount());
                        sbRemark.append("\n");
                    }

                    sbRemark.append("(");
                    sbRemark.append(invoice.sellerBan);
                    sbRemark.append(",");
                    sbRemark.append(invoice.sellerName);
                    sbRemark.append(")\n");

                    sbRemark.append("[");
                    // getInvoiceTypeName turns the card-type code into its localized name.
                    sbRemark.append(getInvoiceTypeName(c,invoice.cardType));
                    sbRemark.append(",");
                    sbRemark.append(invoice.cardNo);
                    sbRemark.append("]");

                    invoice.remark = sbRemark.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception(e);
            }
        } catch (Throwable e) {
        }

        return invoice;
    }

    /**
     * Fills parallel lists from acc_table in descending accsort order. By column index, 0 is the
     * id, 1 the name, 2 the rate, 4 the balance and 6 the picture. A position in the spinner is
     * also a position in spinnerArrayID.
     */
    public void showAccountChooser(final Context context, final DialogHelper.ConfirmCallback confirmCallback) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_einvoice_choice_account, null);
        final List<String> spinnerArray = new ArrayList<>();
        final List<String> spinnerPicArray = new ArrayList<>();
        final List<Integer> spinnerArrayID = new ArrayList<>();
        final List<Float> spArrayMoney = new ArrayList<>();
        final List<String> spinnerCurArray = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getDatabase();
        Cursor c = db.rawQuery("select * from acc_table order by accsort desc", null);
        if (c.moveToFirst()) {
            do {
                String currency = "";
                if (main.rateEnabled)
                    currency = "(" + c.getString(2) + ":1),";
                String moneyTmp = "";
                if (!main.hideBalance)
                    moneyTmp = "  " + main.currencyName + main.formatWithPattern("", c.getFloat(4));

                spinnerArray.add(c.getString(1) + currency + moneyTmp);
                spinnerArrayID.add(c.getInt(0));
                spArrayMoney.add(c.getFloat(4));
                spinnerCurArray.add(c.getString(2));
                // An empty picture or "0" falls back to "m1".
                if (PrefUtils.isEmpty(c.getString(6)) || c.getString(6).equalsIgnoreCase("0"))
                    spinnerPicArray.add("m1");
                else
                    spinnerPicArray.add(c.getString(6));
            } while (c.moveToNext());
        }
        c.close();
        db.close();

        Spinner accounts = (Spinner) layout.findViewById(R.id.a_account);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item,
                spinnerArray.toArray(new String[spinnerArray.size()]));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accounts.setAdapter(adapter);
        // Preselects the account last chosen in this process. selectedAccountId starts at 0.
        accounts.setSelection(main.indexOfValue(spinnerArrayID, selectedAccountId));

        // If the context is not a usable activity, no dialog is shown and confirmCallback is never
        // called.
        if(DialogHelper.isValidActivity(context)) {
            new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.mobile_account))
                .setView(layout)
                .setPositiveButton("OK", (dialogInterface, i) -> onAccountSelected(spinnerArrayID, accounts, context, confirmCallback, dialogInterface, i))
                    .setNegativeButton("Cancel", (dialogInterface, i) -> onAccountCancelled(confirmCallback,dialogInterface,i)).show();
        }
    }
    /**
     * Static, so the last choice carries across instances. It is also saved under
     * "keyEinvAccount", which getEinvAccount reads.
     */
    public static Integer selectedAccountId = 0;
    private void onAccountSelected(List<Integer> spinnerArrayID, Spinner accounts, Context context, DialogHelper.ConfirmCallback confirmCallback, DialogInterface dialogInterface, int i) {
        // Valid because the spinner items and spinnerArrayID were filled in the same loop order.
        selectedAccountId = spinnerArrayID.get(accounts.getSelectedItemPosition());
        PrefUtils.putInt(context, "keyEinvAccount", selectedAccountId);

        Analytics.logEvent(this.context,"手機條碼-綁定歸戶");
        // Widgets are refreshed after the account changes.
        sendWidgetUpdate(context);

        if (confirmCallback != null)
            confirmCallback.onResult(true);
    }

    public static void onAccountCancelled(DialogHelper.ConfirmCallback confirmCallback, DialogInterface dialogInterface, int i) {
        if(confirmCallback != null)
            confirmCallback.onResult(false);
    }

    /**
     * Does its work only when emptyText is empty, and stores the built string back into emptyText.
     * The date must have the year at characters 0–3, the month at 5–6 and the day at 8–9.
     */
    public static String buildInvoiceNumber(InvoiceRecord invoice) {
        StringBuffer sb = new StringBuffer();

        if (invoice.emptyText.isEmpty()) {

            try {
                String date = invoice.date;
                int year = Integer.parseInt(date.substring(0, 4));
                int month = Integer.parseInt(date.substring(5, 7));
                int day = Integer.parseInt(date.substring(8, 10));

                sb.append(invoice.invNum);
                // The year is shifted down by 1911, so 2020 is written as 109.
                sb.append(String.valueOf(year - 1911));
                sb.append(padTwoDigits(month));
                sb.append(padTwoDigits(day));
                sb.append(invoice.defaultTime);
                sb.append("00000000");

                // The amount must be an integer string. "250" becomes hex "fa", "%8s" pads it to "
                // fa", and replacing the spaces gives "000000fa". A decimal amount such as "12.5"
                // throws and is caught.
                int amountInt = Integer.parseInt(invoice.amount);
                String hexValue = Integer.toHexString(amountInt);
                String fillZero = String.format("%8s", hexValue);
                sb.append(fillZero.replaceAll(" ", "0"));

                sb.append("00000000");
                sb.append(invoice.sellerBan);
                sb.append("************************");
                invoice.emptyText = sb.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    /**
     * Pads only one-character results: 7 gives "07" and 12 gives "12".
     */
    public static String padTwoDigits(int num) {
        String result = String.valueOf(num);

        if (result.length() == 1)
            result = "0" + result;

        return result;
    }

    /**
     * Both outcomes reach the RegisterCallback through the two static handlers below.
     */
    public void registerBarcode(String mobile, String verifyCode, String captchaCode, RegisterCallback callback) {
        CloudRepository.getInstance()
                .registerOne(mobile, verifyCode, captchaCode,
                        response -> onBarcodeRegistered(callback, response),
                        error -> onBarcodeRegisterError(callback, error));
    }

    public static void onBarcodeRegisterError(RegisterCallback callback, JsonObject error) throws Exception {
        callback.onResult(false,error);
    }

    /**
     * Any statusCode other than 200 is logged, and the callback gets false with a null payload.
     */
    public static void onBarcodeRegistered(RegisterCallback callback, JsonObject response) throws Exception {
        int statusCode = response.get("statusCode").getAsInt();

        if(statusCode== 200) {
            callback.onResult(true, response);
        }
        else {
            Logger.error("API registerBarcode error : " + (response != null ? response.toString() : ""));
            callback.onResult(false, null);
        }
    }

    public interface RegisterCallback{
        void onResult(boolean succ,JsonObject json);
    }
    public interface BindCallback{
        void onResult(boolean succ,String msg);
    }
    /**
     * With no network, the callback gets false and the open-link error message. On a restricted
     * network, only a toast is shown and the method returns without calling the callback.
     */
    public void bindMobileBarcode(Context c, String mobile, String verifyCode, String captchaCode, BindCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("verifyCode", verifyCode);
        params.put("captcha", captchaCode);
        params.put("aaid", PrefUtils.getString(App.getAppContext(), "AAID","aaid"));

        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onResult(false, App.getAppContext().getString(R.string.msg_err_openlink));
            return;
        } else {
            if(NetworkUtils.isNetworkAvailable()&& NetworkUtils.isRestricted()){
                PrefUtils.showToast(App.getAppContext(), App.getAppContext().getString(R.string.msg_err_proxy_detected));
                return;
            }
        }
        showLoading(c, "綁定手機條碼中，請稍後...");

        // The request runs on the worker scheduler, and results arrive on the main thread, so the
        // callbacks can touch the UI.
        CloudRepository.getInstance().buildEinvLogin(mobile, verifyCode, captchaCode)
                .subscribeOn(SchedulerHolder.getScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onBindSuccess(c,callback, response),
                        error -> onBindError(c,callback, error));
    }

    /**
     * For an HttpException, the error body is parsed as JSON and its "message" is passed on when
     * present. Otherwise, or if the parse fails, a generic text with the throwable's message is
     * sent.
     */
    private void onBindError(Context c,BindCallback callback, Throwable throwable) throws Exception {
        hideLoading(c);

        String errorMsg = String.format("發生不明錯誤，請稍後再試。 \n%s", throwable.getMessage() == null ? "" : throwable.getMessage() );
        try {
            if (throwable instanceof HttpException) {
                JsonObject errorJson = JsonParser
                        .parseString(
                                ((HttpException) throwable)
                                        .response()
                                        .errorBody()
                                        .string()).getAsJsonObject();
                FirebaseCrashlytics.getInstance().log(errorJson.toString());

                if (errorJson.has("message"))
                    callback.onResult(false, errorJson.get("message").getAsString());

                else{
                    FirebaseCrashlytics.getInstance().recordException(throwable);
                    callback.onResult(false, errorMsg);
                }
                String.format("Error Binding barcode. errorJson: %s", errorJson);
            } else {
                FirebaseCrashlytics.getInstance().recordException(throwable);
                callback.onResult(false, errorMsg);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            callback.onResult(false, errorMsg);
        }
    }

    /**
     * A response without a "barcode" string throws and is reported as a failure with the exception
     * message.
     */
    private void onBindSuccess(Context c,BindCallback callback, JsonObject response) throws Exception {
        hideLoading(c);

        try {
            callback.onResult(true,response.get("barcode").getAsString());
        } catch (Exception e) {
            String errorMsg = String.format("發生不明錯誤，請稍後再試。 \n%s", e.getMessage() == null ? "" : e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
            callback.onResult(false,errorMsg);
        }
    }

    /**
     * Only non-silent syncs started from an Activity ever show a dialog, so only they need to hide
     * one.
     */
    public final void hideLoading(Context c) {
        if(!silent && c instanceof Activity)
        ThreadUtils.runOnUiThread(() -> hideProgress());
    }
    public static void hideProgress() {
        ProgressDialogUtils.postDismissProgress();
    }

    public final void showLoading(Context c, String message) {
        if(!silent && c instanceof Activity)
            ThreadUtils.runOnUiThread(()->showProgress(c,message));
    }

    public static void showProgress(Context c,String msg) {
        ProgressDialogUtils.showProgressTextAsync(c, msg);
    }

    private void handleVerifyResponse(final Context c, Consumer<ArrayList<InvoiceRecord>> onSuccess, Consumer<String> onFailed, HashMap<String, String> param, JsonObject response) throws Exception {
        hideLoading(c);
        // A null response goes to handleInvoiceList as null, which reports "no data" to the
        // listener.
        if (response == null) {
            onSuccess.accept(null);
        } else {
            int statusCode = response.get("code").getAsInt();
            if (statusCode != 200) {
                String message = response.get("msg").getAsString();
                // Code 919 maps to a localized message. Any other code gives "code msg", such as
                // "901 " followed by the service message.
                onFailed.accept(statusCode == 919 ? c.getString(R.string.einvoice_err_919_2) : response.get("code").getAsString() + " " + message);
            } else {
                // Parses with the full parameter map so that each record gets the carrier fields
                // and already-saved invoices are left out.
                onSuccess.accept(parseInvoiceList(param,response.toString()));
            }
        }
    }

    /**
     * A transport failure is handled like a null response, and the exception is recorded.
     */
    private void handleVerifyError(final Context c, Consumer<ArrayList<InvoiceRecord>> onSuccess, Throwable error) throws Exception {
        hideLoading(c);
        onSuccess.accept(null);
        FirebaseCrashlytics.getInstance().recordException(error);
    }
    public static String getMobileCode(Context c)
    {
        // Stored as hex ciphertext under the key from PrefUtils.getAesKey. If decryption gives an
        // empty result, the stored text is returned as it is.
        String saved = PrefUtils.getString(c,"keyMobileCode","");
        if(PrefUtils.isEmpty(saved))
            return "";
        else {
            String ret = AesCrypto.decryptHex(saved,PrefUtils.getAesKey(c));
            if(PrefUtils.isEmpty(ret))
               return saved;
            return ret;
        }
    }
    public static void setMobileCode(Context c,String code)
    {
        // An empty code is stored without encryption, so getMobileCode reads it back as empty.
        if(PrefUtils.isEmpty(code))
            PrefUtils.putString(c,"keyMobileCode",code);
        else
            PrefUtils.putString(c,"keyMobileCode", AesCrypto.encryptToHex(code,PrefUtils.getAesKey(c)));
    }
    public static String getVerifyCode(Context c)
    {
        // Same decrypt-or-return-stored rule as getMobileCode, applied to the verify code.
        String saved = PrefUtils.getString(c,"keyVerifyCode","");
        if(PrefUtils.isEmpty(saved))
            return "";
        else {
            String ret = AesCrypto.decryptHex(saved,PrefUtils.getAesKey(c));
            if(PrefUtils.isEmpty(ret))
                return saved;
            return ret;
        }
    }
    public static void setVerifyCode(Context c,String code)
    {
        // As with setMobileCode, an empty value is stored as it is and any other value is
        // encrypted to hex.
        if(PrefUtils.isEmpty(code))
            PrefUtils.putString(c,"keyVerifyCode",code);
        else
            PrefUtils.putString(c,"keyVerifyCode", AesCrypto.encryptToHex(code,PrefUtils.getAesKey(c)));
    }
    public static int getEinvAccount(Context c)
    {
        // 0 means no account has been chosen.
        return PrefUtils.getInt(c, "keyEinvAccount", 0);
    }

    public static boolean isBarcodeBound(Context c) {
        // True only when an account is set and both the mobile code and the verify code are
        // non-empty.
        return getEinvAccount(c) == 0 || PrefUtils.isEmpty(getMobileCode(c)) || PrefUtils.isEmpty(getVerifyCode(c)) ? false : true;
    }

    public static boolean isAutoSyncBarcode(Context c) {
        return PrefUtils.getBoolean(c, "Pref_AutoSyncBarcode",false);
    }


    public static boolean isSyncing() {
        return syncing;
    }

    public static void setAutoSyncBarcode(Context current, boolean isChecked) {
        PrefUtils.putBoolean(current,"Pref_AutoSyncBarcode",isChecked);
    }

    public static void resetSyncing() {
        EInvoiceHelper.syncing = false;
    }

    public static void showApiError(int statusCode, EInvoiceDataMode dataMode, Context context, String message) {
        // For 919, the Easycard modes format the code and the service message into their text, and
        // every other mode uses a fixed text. Any other code is shown as "code:message", for
        // example "901:…".
        if (statusCode == 919) {
            String alertMsg = "";

            switch (dataMode) {
                case EInvoiceEasycard:
                case EInvoiceVerifyEasycard:
                    alertMsg = String.format(context.getString(R.string.einvoice_err_easycard_919), statusCode, message);
                    break;
                default:
                    alertMsg = context.getString(R.string.einvoice_err_919);
                    break;
            }

            DialogHelper.showAlertDialog(context, context.getString(R.string.alert_title), alertMsg);
        } else {
            DialogHelper.showAlertDialog(context, context.getString(R.string.alert_title), String.format("%d:%s", statusCode, message));
        }
    }

    public static void showUploadResult(JsonObject response) throws Exception {
        // Only logs whether a response arrived; nothing else depends on it.
        boolean uploadResult = response != null;
        Logger.log(uploadResult ? "上傳發票成功" : "上傳發票失敗");
    }
}
