/*
 * Keeps recurring income and expense entries as a Gson-serialized CycleList under the pref key
 * "CycleDatas", and turns due occurrences into records. The read methods parse the whole JSON on
 * every call, while saveCycle and checkCycleDues rewrite the whole list. checkCycleDues moves each
 * entry's LastUpdateDate forward by its period until the next date passes today or the end date,
 * and keeps a cloned copy for each due occurrence. It saves the advanced dates first, then shows a
 * dialog. Only on confirm are records added and account balances changed; skipping keeps the
 * advanced dates, so those occurrences are not raised again.
 */
package app.feature;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.gson.Gson;
import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.helper.database.DBMethod;
import valneria.model.DataAccount;
import valneria.model.DataCycle;
import valneria.utils.DateUtils;
import valneria.utils.DecimalUtils;
import valneria.utils.DialogHelper;
import valneria.utils.PrefUtils;

import analytics.Analytics;
import valneria.helper.database.DatabaseHelper;
import data.CycleList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 固定收支記帳管理。
 * 固定收支以 json 存在 SharedPref 的 "CycleDatas"。
 */
public class CycleRecords {

    /**
     * 固定收支確認記帳後的回呼介面。
     */
    public interface CycleCallback {
        /**
         * Runs only on the confirm path, after the records, balances and widget refresh are done.
         */
        void onComplete();
    }

    public CycleRecords() {
    }

    // ----- JSON 儲存 -----

    /**
     * 讀取全部固定收支紀錄。
     */
    public ArrayList<DataCycle> getCycles(Context context) {
        Gson gson = new Gson();
        String json = PrefUtils.getString(context, "CycleDatas", "");
        try {
            // An empty pref string parses to null and is replaced by an empty list.
            CycleList objCycles = gson.fromJson(json, CycleList.class);
            if (objCycles == null) objCycles = new CycleList();
            return objCycles.cycles;
        } catch (IllegalArgumentException e) {
            return new CycleList().cycles;
        }
    }

    /**
     * 依據 ID 找出固定收支（找不到回傳 null）。
     */
    public DataCycle getCycleById(Context context, int id) {
        Gson gson = new Gson();
        String json = PrefUtils.getString(context, "CycleDatas", "");
        DataCycle cyc = null;

        try {
            CycleList obj = gson.fromJson(json, CycleList.class);
            if (obj == null) obj = new CycleList();

            // Returns the first entry whose ID matches. Parse errors are swallowed and leave the
            // result null.
            for (DataCycle c : obj.cycles) {
                if (c.ID == id) {
                    cyc = c;
                    break;
                }
            }
        } catch (Exception e) {
            // do nothing
        }
        return cyc;
    }

    /**
     * 產生新的固定收支 ID（比目前最大 ID + 1）。
     */
    public static int nextCycleId(Context context) {
        // Returns the largest stored ID plus one, with 1 as the floor. IDs 3 and 7 give 8, an
        // empty list gives 2, and a parse error gives 1.
        Gson gson = new Gson();
        String json = PrefUtils.getString(context, "CycleDatas", "");

        int id = 1;
        try {
            CycleList obj = gson.fromJson(json, CycleList.class);
            if (obj == null) obj = new CycleList();

            for (DataCycle c : obj.cycles) {
                id = (id > c.ID ? id : c.ID);
            }

            id++;
        } catch (Exception e) {
            return 1;
        }
        return id;
    }

    /**
     * 儲存輸入的固定收支。
     * 若 isNew=true 則新增；否則覆寫同 ID 的紀錄。
     *
     * @return 是否成功
     */
    public boolean saveCycle(Context context, DataCycle data, boolean isNew) {
        Gson gson = new Gson();
        String json = PrefUtils.getString(context, "CycleDatas", "");

        // There is no try here, so a parse exception reaches the caller and nothing is written.
        CycleList obj = gson.fromJson(json, CycleList.class);
        if (obj == null) obj = new CycleList();

        boolean bRet = false;

        // Update mode replaces the first entry with the same ID. If no entry matches, the method
        // returns false and the pref is not rewritten.
        if (!isNew) {
            for (int i = 0; i < obj.cycles.size(); i++) {
                if (obj.cycles.get(i).ID == data.ID) {
                    obj.cycles.set(i, data);
                    bRet = true;
                    break;
                }
            }
        } else {
            // New entries are appended without checking IDs, so the caller must supply a fresh ID,
            // for example from nextCycleId.
            obj.cycles.add(data);
            bRet = true;
        }

        if (bRet) {
            json = gson.toJson(obj);
            PrefUtils.putString(context, "CycleDatas", json);
        }

        return bRet;
    }

    /**
     * 產生固定收支的週期標題清單。
     */
    public static List<String> getCycleTitles(Context context) {
        // Returns four titles, the same count as the Cycle values 0 to 3 that checkCycleDues
        // advances.
        List<String> titles = new ArrayList<String>();
        titles.add(context.getString(R.string.title_cycle1));
        titles.add(context.getString(R.string.title_cycle2));
        titles.add(context.getString(R.string.title_cycle3));
        titles.add(context.getString(R.string.title_cycle4));
        return titles;
    }

    // ----- UI + Logic -----

    /**
     * 檢查並產生到期的固定收支。
     *
     * 每筆固定收支依週期推進至下次日期，直到超過今天或終止日（最多 100 次）。
     * 有到期筆數時顯示提醒視窗，確認後記帳並更新帳戶餘額。
     *
     * @param context 顯示對話框用的 context
     * @param callback 可為 null，確認記帳後呼叫
     */
    public static void checkCycleDues(final Context context, final CycleCallback callback) {

        Gson gson = new Gson();
        String json = PrefUtils.getString(context, "CycleDatas", "");

        // Unlike getCycles, there is no catch here, so malformed JSON propagates out of this
        // method.
        CycleList obj = gson.fromJson(json, CycleList.class);
        List<DataCycle> dues = new ArrayList<DataCycle>();
        Date d = Calendar.getInstance().getTime();

        if (obj == null) {
            obj = new CycleList();
        }
        int changed = 0;

        for (int i = 0; i < obj.cycles.size(); i++) {
            DataCycle c = obj.cycles.get(i);
            if (c == null) {
                // Null entries are dropped. The index is decremented so the element that shifts
                // into slot i is not skipped.
                obj.cycles.remove(i--);
                continue;
            }

            Date idate = DateUtils.parseDate(c.Date);
            Date edate = DateUtils.parseDate(c.EndDate);
            int cycle = c.Cycle;

            if (PrefUtils.isEmpty(c.LastUpdateDate)) {
                // First run: LastUpdateDate becomes the day before the start date, so the first
                // step below lands exactly on the start date.
                c.LastUpdateDate = new SimpleDateFormat("yyyy/MM/dd").format(DateUtils.addDays(c.Date, -1));
            } else {
                long diff_sys = DateUtils.daysBetween(DateUtils.parseDate(c.LastUpdateDate).getTime(), DateUtils.parseDate(c.Date).getTime());
                // A last-update date more than one day before the start date, for example after
                // the start was moved later, is reset the same way.
                if (diff_sys < -1) {
                    c.LastUpdateDate = new SimpleDateFormat("yyyy/MM/dd").format(DateUtils.addDays(c.Date, -1));
                }
            }

            Date lUd;
            long diff;
            // Caps the loop at 100 iterations per entry per call. A daily entry far behind is
            // booked 100 occurrences at a time, and the rest follow on later calls because the
            // advanced date is saved.
            int C = 100;

            boolean rb = false;
            try {
                do {
                    lUd = DateUtils.parseDate(c.LastUpdateDate);

                    // 上次更新日早於起始日時先逐日推進
                    if (!rb && DateUtils.daysBetween(idate.getTime(), lUd.getTime()) > 0)
                        rb = true;
                    if (!rb) {
                        Date last;
                        // Cycle 0 adds a day, 1 a week, 2 a month and 3 a year. Any other value
                        // leaves lUd null, so getTime below throws and the catch ends this entry.
                        if (cycle == 0) {
                            last = DateUtils.addDays(c.LastUpdateDate, 1);
                        } else if (cycle == 1) {
                            last = DateUtils.addWeeks(c.LastUpdateDate, 1);
                        } else if (cycle == 2) {
                            last = DateUtils.addMonths(c.LastUpdateDate, 1);
                        } else if (cycle == 3) {
                            last = DateUtils.addYears(c.LastUpdateDate, 1);
                        } else {
                            last = null;
                        }
                        lUd = last;
                    } else {
                        lUd = DateUtils.addDays(c.LastUpdateDate, 1);
                        rb = false;
                    }

                    // Trace for a monthly entry with start S: S-1 steps one day to S, then to S
                    // plus one month, and so on. The loop stops when a date falls after the end
                    // date (break) or after today (the loop condition fails, and LastUpdateDate is
                    // left unchanged).
                    diff = DateUtils.daysBetween(lUd.getTime(), edate.getTime());

                    if (diff <= 0) {
                        diff = DateUtils.daysBetween(lUd.getTime(), d.getTime());

                        if (diff <= 0) {
                            c.LastUpdateDate = new SimpleDateFormat("yyyy/MM/dd").format(lUd);
                            changed++;
                            // The clone freezes this occurrence's date for the dialog and booking,
                            // while c keeps advancing.
                            dues.add((DataCycle) c.clone());
                            obj.cycles.set(i, c);
                        }
                    } else {
                        break;
                    }

                } while (diff <= 0 && --C > 0);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Saved before any dialog, so advanced dates, resets and null removals persist whether the
        // user confirms, skips, or no dialog is shown.
        PrefUtils.putString(context, "CycleDatas", gson.toJson(obj));

        if (changed > 0) {
            StringBuffer msg = new StringBuffer();
            // changed always equals dues.size(), since both grow together.
            msg.append(String.format(context.getString(R.string.cycle_notice_msg1), changed));
            msg.append("\n\n");

            for (int i = 0; i < dues.size(); i++) {
                DataCycle dc = dues.get(i);
                // Each line shows the date, remark, a sign (out for Type 1, in otherwise), the
                // currency name and the amount.
                msg.append(String.format("[%s] %s : %s%s%s \n\n", dc.LastUpdateDate, dc.Remark,
                        (dc.Type == 1 ? main.outSign : main.inSign),
                        main.currencyName, dc.Money));
            }

            if (DialogHelper.isValidActivity(context)) {
                Analytics.logEvent(context, "首頁-提醒固定收支");
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.title_cycle_pay))
                        .setMessage(msg.toString())
                        .setPositiveButton(context.getString(R.string.cycle_notice_btn_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                DatabaseHelper db = new DatabaseHelper(context);
                                Analytics.logEvent(context, "首頁-提醒固定收支-確定記帳");

                                DBMethod dbTx = new DBMethod();
                                // Accounts, including hidden ones, are loaded once and updated in
                                // memory, so several dues on the same account build on each
                                // other's new balance.
                                List<DataAccount> accounts = dbTx.getAccountsWithHidden(context, true);

                                for (DataCycle dc : dues) {
                                    // Only Type 1, which subtracts, and Type 2, which adds, are
                                    // booked. Other types get neither a record nor a balance
                                    // change.
                                    if (dc.Type != 1 &&
                                        dc.Type != 2) {
                                        continue;
                                    }
                                    // The record is added before the account match, so a due whose
                                    // account is not matched still gets a record but no balance
                                    // change.
                                    db.addCycleRecord(dc);
                                    int aIdx = KindEditDialog.indexOfId(accounts, dc.AccountID);
                                    if (accounts.isEmpty() || accounts.get(aIdx).ID != dc.AccountID) {
                                        continue;
                                    }

                                    String newMoney = null;
                                    String oldMoney = accounts.get(aIdx).Money;
                                    if (dc.Type == 1) {
                                        newMoney = DecimalUtils.subtract2(oldMoney, dc.Money);
                                    } else {
                                        newMoney = DecimalUtils.add2(oldMoney, dc.Money);
                                    }
                                    // The in-memory balance is updated as well as the database, so
                                    // the next due for this account starts from the new value.
                                    accounts.get(aIdx).Money = newMoney;
                                    db.updateField("acc_table", dc.AccountID, "accMoney", newMoney);
                                }
                                // Widgets refresh once after all dues are processed, not once per
                                // record.
                                WidgetUpdater.updateWidgets();
                                main.showToast(context, context.getString(R.string.cycle_notice_msg2), true);

                                if (callback != null) {
                                    callback.onComplete();
                                }
                            }
                        })
                        .setNegativeButton(context.getString(R.string.cycle_notice_btn_pass), new DialogInterface.OnClickListener() {
                            // Skipping creates no records. The advanced dates were already saved,
                            // so these occurrences will not appear again.
                            public void onClick(DialogInterface dialog, int which) {
                                Analytics.logEvent(context, "首頁-提醒固定收支-略過");
                                PrefUtils.showToast(context, context.getString(R.string.cycle_notice_pass));
                            }
                        })
                        .setCancelable(false)
                        .create().show();
            }
        }
    }
}
