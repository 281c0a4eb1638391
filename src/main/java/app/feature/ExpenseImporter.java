/*
 * Records a payment that arrives as a URL query string as an expense in the local database.
 * importFromUrl parses the query into a map of amount, name, level1 and level2, and calls
 * insertRecord only when all four are present. insertRecord first runs ensureKinds, which finds or
 * creates the category and sub-category rows and leaves their IDs in kindId and subKindId. It then
 * inserts the expense against the first account and first item and writes that account's new
 * balance. The two ID fields link ensureKinds to the insert, so the insert must follow it on the
 * same instance.
 */
package app.feature;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lib.valneria.R;

import valneria.helper.database.DBMethod;
import valneria.model.DataAccount;
import valneria.model.DataItem;
import valneria.utils.DateUtils;
import valneria.utils.DecimalUtils;
import valneria.utils.PrefUtils;
import valneria.helper.database.DatabaseHelper;
import analytics.Analytics;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 外部收支匯入流程管理
 */

public class ExpenseImporter {

    //region Private Members


    public int kindId = 0; //类别id
    /**
     * Both IDs stay 0 until ensureKinds has run; insertRecord reads them right after calling it.
     */
    public int subKindId = 0;//子类别id

    //endregion


    //region Private Methods

    public final void insertRecord(Context context, HashMap<String, String> paramMap) {

        // Must run first, because it fills kindId and subKindId, which the insert below writes as
        // the record's category.
        ensureKinds(context, paramMap);

        new ArrayList<>();
        new ArrayList<>();

        DBMethod dbm = new DBMethod();
        List<DataAccount> lda;
        // Uses the first account and the first item. An empty table makes get(0) throw, which
        // importFromUrl catches and shows as an error toast.
        lda = dbm.getAccounts(context);
        List<DataItem> ldi;
        ldi = dbm.getItems(context);


        DatabaseHelper mdbh = new DatabaseHelper(context);

        // Only the amount, the name and the two category IDs come from the request. The other
        // columns are fixed values or strings from DateUtils.getDateString.
        mdbh.insertExpense(
                paramMap.get("amount"),
                DateUtils.getDateString(0),
                String.valueOf(kindId),
                String.valueOf(subKindId),
                String.valueOf(lda.get(0).ID),
                paramMap.get("name"),
                String.valueOf(ldi.get(0).ID),
                DateUtils.getDateString(1),
                "",
                "",
                "",
                "",
                "0",
                "1",
                "",
                "",
                ""
        );


        // The new balance is computed with DecimalUtils from the first account's stored Money and
        // the requested amount, then written to accMoney of that same account.
        String money = DecimalUtils.subtract2(lda.get(0).Money, paramMap.get("amount"));
        // 更新帳戶餘額
        mdbh.updateField("acc_table", lda.get(0).ID,
                "accMoney",
                money);
    }

    /**
     * Looks up the top-level kind by a fixed name, and the sub-kind by level2 under that kind,
     * inserting either one when it is missing. level1 is not used here; only importFromUrl
     * requires it. The cursor and database are closed in finally in every case.
     */
    public final void ensureKinds(Context context, HashMap<String, String> paramMap) {
        SQLiteDatabase db = new DatabaseHelper(context).getDatabase();
        Cursor idCursor = null;
        try {

        String query = "SELECT _id FROM " + "kind_table" + " WHERE kindtext =? ";
        String field = "Money繳費";
        idCursor = db.rawQuery(query, new String[]{field});
        // After an insert, the new row's ID is taken as the highest _id in the table. This relies
        // on the inserted row getting the largest ID.
        if (idCursor.getCount() == 0) {
            query = "INSERT  INTO " + "kind_table" + " (kindtext,rate,pic) VALUES (?,?,?)  ";
            db.execSQL(query, new String[]{field, "1", "k113"});

            query = "SELECT _id FROM " + "kind_table" + " order by _id desc";
            idCursor.close();
            idCursor = db.rawQuery(query, null);
            idCursor.moveToFirst();
            kindId = idCursor.getInt(0);
        } else {
            idCursor.moveToFirst();
            kindId = idCursor.getInt(0);
        }

        // 取得或建立子類別
        query = "SELECT _id FROM " + "kinds_table" + " WHERE kindstext=? and kindid=?";
        // A sub-kind matches only on both its text and this kindId, so the same name under another
        // kind is a separate row.
        field = paramMap.get("level2");
        // Each cursor is closed before the variable is reassigned, which leaves only the last one
        // for the finally block.
        idCursor.close();
        idCursor = db.rawQuery(query, new String[]{field, String.valueOf(kindId)});
        if (idCursor.getCount() == 0) {
            query = "INSERT  INTO " + "kinds_table" + " (kindid,kindstext,rate,pic) VALUES (?,?,?,?)  ";
            db.execSQL(query, new String[]{String.valueOf(kindId), field, "1", "k113"});

            query = "SELECT _id FROM " + "kinds_table" + " order by _id desc";
            idCursor.close();
            idCursor = db.rawQuery(query, null);
            idCursor.moveToFirst();
            subKindId = idCursor.getInt(0);
        } else {
            idCursor.moveToFirst();
            subKindId = idCursor.getInt(0);
        }
        } finally {
            if (idCursor != null) {
                idCursor.close();
            }
            db.close();
        }
    }

    //endregion


    //region Public Methods


    public void importFromUrl(Context context, String paramUrl) {

        // Everything after the first question mark is treated as the query. A URL without one is
        // rejected before any parsing.
        int s = paramUrl.indexOf("?");
        if (s < 0) {
            PrefUtils.showToast(context, "發生錯誤，無法解析資料");
            return;
        }

        String param = paramUrl.substring(s + 1);
        String[] aryParams = param.split("&");

        // Fewer than three parameters are rejected early. The field check below still needs all
        // four of amount, name, cate_level1 and cate_level2.
        if (aryParams.length < 3) {
            PrefUtils.showToast(context, "發生錯誤，無法解析資料");
            return;
        }


        try {

            HashMap<String, String> hParams = new HashMap<String, String>();
            for (String str : aryParams) {

                // A pair must split into exactly two parts, so a value containing '=' or an empty
                // value is dropped. Keys match regardless of case and values are URL-decoded:
                // Amount=100&name=Rent%20fee gives amount 100 and name "Rent fee".
                String[] aryVal = str.split("=");

                if (aryVal != null) {

                    if (aryVal.length == 2) {

                        if (aryVal[0].equalsIgnoreCase("Amount")) {
                            hParams.put("amount", URLDecoder.decode(aryVal[1], "UTF-8"));
                        } else if (aryVal[0].equalsIgnoreCase("cate_level1")) {
                            hParams.put("level1", URLDecoder.decode(aryVal[1], "UTF-8"));
                        } else if (aryVal[0].equalsIgnoreCase("cate_level2")) {
                            hParams.put("level2", URLDecoder.decode(aryVal[1], "UTF-8"));
                        } else if (aryVal[0].equalsIgnoreCase("name")) {
                            hParams.put("name", URLDecoder.decode(aryVal[1], "UTF-8"));
                        }
                    }
                }
            }


            // 新增繳費資料
            if (PrefUtils.isEmpty(hParams.get("amount")) ||
                    PrefUtils.isEmpty(hParams.get("name")) ||
                    PrefUtils.isEmpty(hParams.get("level1")) ||
                    PrefUtils.isEmpty(hParams.get("level2"))) {

                // A missing or empty field is logged to analytics as a failed payment, which is a
                // different event from the exception case below.
                PrefUtils.showToast(context, "發生錯誤，無法解析資料");
                Analytics.logEvent(context, "繳費中心-繳費失敗");

            } else {

                insertRecord(context, hParams);
                Analytics.logEvent(context, "繳費中心-繳費成功");
            }

        } catch (Exception ex) {
            // Any exception lands here with a generic parse-error toast, including a database or
            // account lookup failure inside insertRecord.
            PrefUtils.showToast(context, context.getString(R.string.einvoice_parse_err));
            ex.printStackTrace();
            Analytics.logEvent(context, "繳費中心-繳費時發生錯誤");
        }
    }

    //endregion
}
