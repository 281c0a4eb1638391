/*
 * Checks that scanning a paper invoice's QR code fills the add-record form. The home page's scan
 * button opens ExpenseManagerActivity, which starts QrcodeScannerActivity for a result. The test
 * grants the camera permission, raises the preview surface callbacks by hand, and feeds codes
 * through CameraSource.showCode. It then passes the scanner's result back to the form and checks
 * the form's fields and the upload recorded by AppApiHost. Finally it saves with save-and-new and
 * reads the invoice column of the newest row.
 */
package valneria.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.SurfaceHolder;
import android.widget.EditText;

import com.lib.valneria.AppDriver;
import com.lib.valneria.HomeActivity;
import com.lib.valneria.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.IOException;
import java.util.Arrays;

import server.AppApiHost;
import server.EInvoiceGovHost;
import server.StandInServer;
import valneria.helper.database.DatabaseHelper;
import valneria.helper.scanner.camera.CameraSource;
import valneria.utils.PrefUtils;
import valneria.viewcontroller.fragment.ExpenseFragment;

/** Scanning a paper invoice's QR code into the add-record form, from the home page's scan button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QrcodeScannerActivityTest {
    /** Another sandbox (another @Config) may have pointed the server setting at its own stand-in. */
    @Before
    public void useThisSandboxsServers() throws IOException {
        // Runs before each test, so that the server settings point at this sandbox's server.
        StandInServer.start();
    }

    @Test
    public void scanningAPaperInvoiceFillsTheForm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With the permission already granted, the scanner can open the camera without a request
        // dialog.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The items make the expected form values: 2 × 35 = 70 and 1 × 40 = 40, so the remark
        // lists both lines and the money field reads 110.
        EInvoiceGovHost.Invoice paper = EInvoiceGovHost.issuePaper("CD20000001", "2026/11/15", "11223344", "超商", "台中市",
                Arrays.asList(new EInvoiceGovHost.Item("Milk", 2, 35), new EInvoiceGovHost.Item("Bread", 1, 40)));

        HomeActivity home = AppDriver.start(AppDriver.launchIntent());
        home.findViewById(R.id.group_btn_scan).performClick();
        ExpenseManagerActivity form = AppDriver.next(home);
        // peek leaves the intent queued for AppDriver.next on the next line; toScanner is kept to
        // hand the scanner's result back to the form.
        Intent toScanner = shadowOf(form).peekNextStartedActivityForResult().intent;
        QrcodeScannerActivity scanner = AppDriver.next(form);
        // Robolectric creates no surface: the preview's surface comes up as on a device.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(scanner.preview.surfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }

        // The right-hand code of the pair (items only) is passed over; the left one is taken.
        CameraSource.showCode("**********:Bread:1:40");
        // After the items-only code, the scanner is still open and waiting.
        assertFalse(scanner.isFinishing());
        CameraSource.showCode(paper.qrText());
        assertTrue(scanner.isFinishing());
        // The scanner has finished, but Robolectric does not route its result to the form, so it
        // is delivered here with the original request.
        shadowOf(form).receiveResult(toScanner, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        EditText remark = form.findViewById(R.id.iRemark);
        // The form is filled asynchronously, so each wait polls for up to 10 s.
        assertTrue(AppDriver.idleUntil(() -> remark.getText().toString().equals("Milkx2=70,\nBreadx1=40"), 10000));
        assertEquals("110", ((EditText) form.findViewById(R.id.iMoney)).getText().toString());
        assertEquals("2026/11/15", ((EditText) form.findViewById(R.id.iDate)).getText().toString());
        assertEquals("CD20000001", ((EditText) form.findViewById(R.id.iInvoice)).getText().toString());
        // Uploads are looked up under "uuid:" plus this install's id; the scanned QR text must be
        // among them.
        assertTrue(AppDriver.idleUntil(() -> AppApiHost.uploadsOf("uuid:" + PrefUtils.getUuid(app)).contains(paper.qrText()), 10000));

        // saved with save-and-new: the next record keeps no part of the invoice
        ExpenseFragment page = ExpenseManagerActivityTest.page(form, 1);
        // Save-and-new stores the scanned record and clears the form for the next one.
        page.mBtnSaveNew.performClick();
        ExpenseManagerActivityTest.keys(form, "50");
        ExpenseManagerActivityTest.later();
        page.mBtnSave.performClick();
        AppDriver.idle();
        // The newest row is the second record; its invoice column holds only "," and no part of
        // the scanned number.
        assertEquals(",", DatabaseUtils.stringForQuery(new DatabaseHelper(app).getDatabase(),
                "SELECT i_invoice FROM rec_table ORDER BY _id DESC LIMIT 1", null));
    }
}
