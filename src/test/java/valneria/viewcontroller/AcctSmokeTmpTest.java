package valneria.viewcontroller;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.valneria.AppDriver;
import com.lib.valneria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.feature.CycleRecords;
import app.feature.ExchangeRateManager;
import valneria.helper.database.DBMethod;
import valneria.helper.database.DatabaseHelper;
import valneria.model.DataAccount;
import valneria.model.DataCycle;
import valneria.viewcontroller.openbank.AccountEditActivity;
import valneria.viewcontroller.openbank.ExchangeRateActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AcctSmokeTmpTest {
    @Test
    public void screens() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("keyLang", "zh-TW").commit();
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        DatabaseHelper dbh = new DatabaseHelper(ctx);
        dbh.insertAccount("Dollar", "30", "", "m3", "100", "", "{\"currency\":\"USD\"}");
        SQLiteDatabase db = dbh.getDatabase();
        db.execSQL("INSERT INTO rec_table (i_money,i_date,i_kind,i_kinds,i_account,i_remark,i_item,i_create,i_type,i_rev1,i_rate) VALUES ('120',?,'1','1','1','lunch','1',?,'1','0','1')", new Object[]{today, today});

        ExchangeRateManager.getInstance().saveRates(ctx, server.RatesHost.currencyTable());
        System.out.println("updateRates=" + ExchangeRateManager.getInstance().updateRates(ctx));
        for (DataAccount a : DBMethod.getInstance().getAccountsWithHidden(ctx, true))
            System.out.println("acc " + a.ID + " " + a.Title + " icon=" + a.Icon + " rate=" + a.Rate + " money=" + a.Money + " cur=" + a.getCurrency());

        AccountActivity acc = AppDriver.start(new Intent(ctx, AccountActivity.class));
        System.out.println("ACC " + AppDriver.texts(acc.getWindow().getDecorView()));
        acc.findViewById(R.id.mBtnRecalc_acc).performClick();
        acc.findViewById(R.id.mBtnSort).performClick();
        System.out.println("adapter same=" + (((ListView) acc.findViewById(R.id.acclist)).getAdapter() == acc.adapter) + " sort=" + acc.adapter.sortMode);
        AppDriver.savePng(acc, "/tmp/acctsmoke/account.png");

        AccountEditActivity edit = AppDriver.start(new Intent(ctx, AccountEditActivity.class)
                .putExtra("Data", DBMethod.getInstance().getAccounts(ctx).get(0)));
        System.out.println("EDIT " + AppDriver.texts(edit.getWindow().getDecorView()));
        AppDriver.savePng(edit, "/tmp/acctsmoke/edit.png");

        ExchangeRateActivity rate = AppDriver.start(new Intent(ctx, ExchangeRateActivity.class).putExtra("currency", "USD"));
        System.out.println("RATE url=" + rate.url);
        rate.new RateBridge().onChange("JPY", "0.21", "004");
        AppDriver.idle();
        rate.findViewById(R.id.btn_save).performClick();
        System.out.println("RATE result " + shadowOf(rate).getResultCode() + " " + shadowOf(rate).getResultIntent().getStringExtra("country"));

        Intent bi = new Intent(ctx, BudgetActivity.class).putExtra("type", 1).putExtra("startDate", today.substring(0, 8) + "01")
                .putExtra("endDate", today.substring(0, 8) + "31").putExtra("dateAdd", 0);
        BudgetActivity budget = AppDriver.start(bi);
        System.out.println("BUDGET " + AppDriver.texts(budget.getWindow().getDecorView()));
        AppDriver.savePng(budget, "/tmp/acctsmoke/budget.png");

        DataCycle c = new DataCycle();
        c.ID = CycleRecords.nextCycleId(ctx);
        c.Type = 1; c.Money = "50"; c.KindID = 1; c.SubKindID = 1; c.AccountID = 1; c.ItemID = 1; c.Cycle = 0;
        Calendar cal = Calendar.getInstance(); cal.add(Calendar.DATE, -2);
        c.Date = new SimpleDateFormat("yyyy/MM/dd").format(cal.getTime()); c.EndDate = "2099/12/31"; c.Remark = "rent";
        new CycleRecords().saveCycle(ctx, c, true);
        CycleActivity cyc = AppDriver.start(new Intent(ctx, CycleActivity.class));
        System.out.println("CYCLE " + AppDriver.texts(cyc.getWindow().getDecorView()));
        AppDriver.savePng(cyc, "/tmp/acctsmoke/cycle.png");
        CycleRecords.checkCycleDues(cyc, null);
        AppDriver.idle();
        AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("DUE " + (dlg == null ? null : shadowOf(dlg).getMessage()));
        if (dlg != null) { dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); AppDriver.idle(); }
        for (DataAccount a : DBMethod.getInstance().getAccountsWithHidden(ctx, true))
            System.out.println("acc " + a.ID + " " + a.Title + " money=" + a.Money);
    }
}
