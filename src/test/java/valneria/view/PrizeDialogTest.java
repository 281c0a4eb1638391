/*
 * Publishes prize numbers for the most recently drawn term through AppApiHost and saves four
 * invoices in and around that term. It then opens the invoice prize dialog from the settings row
 * keyed keyInvoice and checks the selected term and the numbers page. The dialog's check must list
 * only the two winning invoices in RecordActivity. Finally the network is removed and another term
 * is chosen, which must disable the check and show the network error.
 */
package valneria.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.Preference;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;

import com.lib.valneria.AppDriver;
import com.lib.valneria.HomeActivity;
import com.lib.valneria.HomeActivityTest;
import com.lib.valneria.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;

import server.AppApiHost;
import server.StandInServer;
import valneria.helper.database.DatabaseHelper;
import valneria.model.DataExpandModel;
import valneria.viewcontroller.ExpenseManagerActivityTest;
import valneria.viewcontroller.RecordActivity;
import valneria.viewcontroller.SettingActivity;

/** The prize numbers of the last terms, from the settings, and the saved invoices that won. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PrizeDialogTest {
    /** Another sandbox (another @Config) may have pointed the server setting at its own stand-in. */
    @Before
    public void useThisSandboxsServers() throws IOException {
        StandInServer.start();
    }

    /** The last two-month term drawn by today: a term is drawn on the 25th of the month after it. */
    private static Calendar lastDrawnTermEnd() {
        // Starts on the 1st, so adding a month never overflows from a 31st, and walks back month
        // by month. On 2024/05/20, April's draw on 05/25 has not come yet, so February, drawn on
        // 03/25, is returned.
        Calendar end = Calendar.getInstance();
        end.set(Calendar.DAY_OF_MONTH, 1);
        while (true) {
            // Calendar months are 0-based, so +1 gives the calendar month; a term ends on an even
            // month.
            if ((end.get(Calendar.MONTH) + 1) % 2 == 0) {
                Calendar draw = (Calendar) end.clone();
                draw.add(Calendar.MONTH, 1);
                draw.set(Calendar.DAY_OF_MONTH, 25);
                if (!draw.after(Calendar.getInstance())) {
                    return end;
                }
            }
            end.add(Calendar.MONTH, -1);
        }
    }

    private static void saveInvoice(DatabaseHelper db, String money, String date, String remark, String invNum) {
        // The invoice number is stored with ",1234" appended; every other column gets the same
        // fixed values for each invoice.
        db.insertExpense(money, date, "1", "1", "1", remark, "1", date, "", invNum + ",1234", "0,0", "", "0", "1", "", "", "");
    }

    @Test
    public void prizeNumbersOfTheLastTermFindTheWinningInvoices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Calendar end = lastDrawnTermEnd();
        int year = end.get(Calendar.YEAR);
        int month = end.get(Calendar.MONTH) + 1;
        // The term label counts years from 1911 and adds a two-digit month: a term ending in April
        // 2024 becomes "11304".
        String term = String.format("%03d%02d", year - 1911, month);
        // XY12340123 shares its last four digits with the first prize 99990123, and XY00000456
        // ends in the added sixth prize 456; XY00000457 matches no number.
        AppApiHost.publishPrize(term, "11112222", "33334444", new String[]{"55556666", "77778888", "99990123"}, new String[]{"456"});
        DatabaseHelper db = new DatabaseHelper(app);
        // The term ends on an even month, so month - 1 is its first month in the same year and
        // never 0.
        saveInvoice(db, "100", String.format("%d/%02d/12", year, month - 1), "first prize tail", "XY12340123");
        saveInvoice(db, "200", String.format("%d/%02d/02", year, month), "sixth prize", "XY00000456");
        saveInvoice(db, "300", String.format("%d/%02d/03", year, month), "no prize", "XY00000457");
        Calendar before = (Calendar) end.clone();
        before.add(Calendar.MONTH, -2);
        // Two months before the end lies in the previous term, so this invoice, which also ends in
        // 123, must not be listed.
        saveInvoice(db, "400", String.format("%d/%02d/28", before.get(Calendar.YEAR), before.get(Calendar.MONTH) + 1), "other term", "XY00000123");

        HomeActivity home = HomeActivityTest.startAgreed(app);
        HomeActivityTest.openDrawer(home);
        SettingActivity settings = AppDriver.start(HomeActivityTest.tapRow(home, DataExpandModel.EAction.Setting).intent);
        ListView list = settings.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Preference && "keyInvoice".equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                // Clicks the settings row whose Preference key is keyInvoice; the adapter position
                // is turned into a child index by subtracting the first visible position.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
            }
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // inv_Check becomes enabled once the term's numbers have loaded; the test waits up to 10 s
        // for that.
        assertTrue(AppDriver.idleUntil(() -> dialog.findViewById(R.id.inv_Check).isEnabled(), 10000));
        assertEquals("統一發票期數：" + (year - 1911) + "/" + String.format("%02d", month),
                ((Spinner) dialog.findViewById(R.id.inv_Term)).getSelectedItem());
        assertEquals("<html>期數：" + term + "<p>特別獎：<br>11112222<br>特獎：<br>33334444<br>頭獎：<br>"
                        + "55556666、77778888、99990123<br>增開六獎：<br>456</html>",
                shadowOf((WebView) dialog.findViewById(R.id.invPrize)).getLastLoadDataWithBaseURL().data);

        dialog.findViewById(R.id.inv_Check).performClick();
        // The check starts RecordActivity from settings, and AppDriver.next returns that started
        // screen.
        RecordActivity records = AppDriver.next(settings);
        String shown = String.join(" ", AppDriver.texts(records.findViewById(R.id.reclist)));
        assertTrue(shown, shown.contains("first prize tail") && shown.contains("sixth prize"));
        assertTrue(shown, !shown.contains("no prize") && !shown.contains("other term"));

        // offline, another term's numbers cannot come: the check is off and the dialog says why
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((Spinner) dialog.findViewById(R.id.inv_Term)).setSelection(1);
        ExpenseManagerActivityTest.later();
        dialog.findViewById(R.id.inv_Search).performClick();
        AppDriver.idle();
        // With no active network, the search for the newly chosen term leaves the check disabled
        // and loads the error text into the numbers page.
        assertFalse(dialog.findViewById(R.id.inv_Check).isEnabled());
        assertEquals("<html>" + app.getString(R.string.msg_error_please_check_network) + "</html>",
                shadowOf((WebView) dialog.findViewById(R.id.invPrize)).getLastLoadDataWithBaseURL().data);
    }
}
