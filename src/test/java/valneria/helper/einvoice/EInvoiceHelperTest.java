package valneria.helper.einvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.lib.valneria.AppDriver;
import com.lib.valneria.HomeActivity;
import com.lib.valneria.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import server.AppApiHost;
import server.EInvoiceGovHost;
import server.StandInServer;
import valneria.helper.database.DatabaseHelper;
import valneria.utils.PrefUtils;
import valneria.viewcontroller.einvoice.EInvoiceBarcodeActivity;

/** Syncing the mobile barcode's invoices into expense records. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EInvoiceHelperTest {
    /** Another sandbox (another @Config) may have pointed the server setting at its own stand-in. */
    @Before
    public void useThisSandboxsServers() throws IOException {
        StandInServer.start();
    }

    /**
     * One application per sandbox, shared by the helpers and every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A barcode bound to the Cash account (id 1), as binding leaves it. */
    private EInvoiceGovHost.Carrier bound(String mobile) {
        // Registering a mobile number yields the barcode and verify code the app must store.
        EInvoiceGovHost.Carrier carrier = EInvoiceGovHost.registerCarrier(mobile, mobile + "@mail.example");
        EInvoiceHelper.setMobileCode(app, carrier.barcode);
        EInvoiceHelper.setVerifyCode(app, carrier.verifyCode);
        // The account that synced expenses are charged to.
        PrefUtils.putInt(app, "keyEinvAccount", 1);
        return carrier;
    }

    /**
     * Today when days is 0; formatted like i_date so expected rows can name it.
     */
    private static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("yyyy/MM/dd").format(c.getTime());
    }

    /**
     * Columns are joined by "|" because remarks hold spaces and line breaks.
     */
    private List<String> rows(String sql) {
        List<String> out = new ArrayList<>();
        Cursor c = new DatabaseHelper(app).getDatabase().rawQuery(sql, null);
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) row.append(i == 0 ? "" : "|").append(c.getString(i));
            out.add(row.toString());
        }
        c.close();
        return out;
    }

    @Test
    public void syncAddsEachNewInvoiceOnceAsAnExpense() throws Exception {
        EInvoiceGovHost.Carrier carrier = bound("0933000111");
        EInvoiceGovHost.issueToCarrier(carrier.barcode, "AB10000001", daysAgo(2), "12345678", "早餐店", "台北市",
                Arrays.asList(new EInvoiceGovHost.Item("蛋餅", 2, 30), new EInvoiceGovHost.Item("紅茶", 1, 25)));
        EInvoiceGovHost.issueToCarrier(carrier.barcode, "AB10000002", daysAgo(0), "87654321", "書店", "新北市",
                Arrays.asList(new EInvoiceGovHost.Item("筆記本", 1, 120)));

        HomeActivity home = AppDriver.start(AppDriver.launchIntent());
        home.findViewById(R.id.group_btn_barcode).performClick();
        EInvoiceBarcodeActivity barcode = AppDriver.next(home);
        barcode.findViewById(R.id.btn_sync).performClick();
        // The toast reports two invoices synced; the wait polls up to 15000.
        assertTrue(AppDriver.idleUntil(() -> "成功同步2筆電子發票".equals(ShadowToast.getTextOfLatestToast()), 15000));

        // The expense kind is looked up by its einv_kind text rather than a fixed id.
        String kind = rows("SELECT _id FROM kind_table WHERE kindtext='" + app.getString(R.string.einv_kind) + "'").get(0);
        // Amount 85 is 2×30 plus 1×25. The remark lists each item as name x quantity = subtotal,
        // then the seller id and name, then the type and barcode, and the invoice number gains
        // ",0000".
        assertEquals(Arrays.asList(
                "85|AB10000001,0000|" + daysAgo(2) + "|" + kind + "|1|蛋餅x2=60\n紅茶x1=25\n(12345678,早餐店)\n["
                        + app.getString(R.string.einvoice_type1) + "," + carrier.barcode + "]",
                "120|AB10000002,0000|" + daysAgo(0) + "|" + kind + "|1|筆記本x1=120\n(87654321,書店)\n["
                        + app.getString(R.string.einvoice_type1) + "," + carrier.barcode + "]"),
                rows("SELECT i_Money,i_invoice,i_date,i_kind,i_account,i_remark FROM rec_table WHERE i_type='1' ORDER BY i_invoice"));
        // The cash balance starts at 0, so it drops by 85 + 120 = 205.
        assertEquals("-205.0", rows("SELECT accmoney FROM acc_table WHERE _id=1").get(0));
        // Each new invoice is also uploaded under this device's uuid.
        assertTrue(AppDriver.idleUntil(() -> AppApiHost.uploadsOf("uuid:" + PrefUtils.getUuid(app)).size() == 2, 10000));

        // A second sync reports nothing new, and neither the row count nor the balance changes, so
        // each invoice is added only once.
        barcode.findViewById(R.id.btn_sync).performClick();
        assertTrue(AppDriver.idleUntil(() -> "目前已是最新資料".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertEquals(2, rows("SELECT _id FROM rec_table").size());
        assertEquals("-205.0", rows("SELECT accmoney FROM acc_table WHERE _id=1").get(0));
    }

    @Test
    public void autoSyncRunsSilentlyAtEachStart() throws Exception {
        EInvoiceGovHost.Carrier carrier = bound("0933000222");
        // With auto sync on, starting the home screen syncs with no button tap.
        PrefUtils.putBoolean(app, "Pref_AutoSyncBarcode", true);
        EInvoiceGovHost.issueToCarrier(carrier.barcode, "AB20000001", daysAgo(1), "12345678", "早餐店", "台北市",
                Arrays.asList(new EInvoiceGovHost.Item("豆漿", 1, 20)));
        AppDriver.start(AppDriver.launchIntent());
        assertTrue(AppDriver.idleUntil(() -> rows("SELECT _id FROM rec_table").size() == 1, 15000));

        EInvoiceGovHost.issueToCarrier(carrier.barcode, "AB20000002", daysAgo(0), "12345678", "早餐店", "台北市",
                Arrays.asList(new EInvoiceGovHost.Item("飯糰", 1, 35)));
        // The second start adds the 35 invoice, so the balance goes from -20 to -55.0.
        AppDriver.start(AppDriver.launchIntent());
        // The balance follows the new row.
        assertTrue(AppDriver.idleUntil(() -> rows("SELECT _id FROM rec_table").size() == 2
                && "-55.0".equals(rows("SELECT accmoney FROM acc_table WHERE _id=1").get(0)), 15000));
    }

    @Test
    public void aWrongVerifyCodeShowsTheGovernmentRefusal() throws Exception {
        EInvoiceGovHost.Carrier carrier = bound("0933000333");
        EInvoiceGovHost.issueToCarrier(carrier.barcode, "AB30000001", daysAgo(1), "12345678", "早餐店", "台北市",
                Arrays.asList(new EInvoiceGovHost.Item("豆漿", 1, 20)));
        // A wrong code replaces the bound one, so the government host refuses the request.
        EInvoiceHelper.setVerifyCode(app, "999999x");
        EInvoiceBarcodeActivity barcode = AppDriver.start(new Intent().setClass(app, EInvoiceBarcodeActivity.class));
        barcode.findViewById(R.id.btn_sync).performClick();
        assertTrue(AppDriver.idleUntil(() -> app.getString(R.string.einvoice_err_919_2).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 15000));
        // The refusal leaves rec_table empty.
        assertEquals(0, rows("SELECT _id FROM rec_table").size());
    }
}
