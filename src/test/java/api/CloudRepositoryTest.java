/*
 * Checks coupon redemption against the in-process AppApiHost for a signed-in user, set up through
 * ReturningUserApp and the CWCloudManagerTest helpers. redeem fills in the dialog that the COUPON
 * row opens and confirms it. The test then idles the looper until a toast or dialog appears. A
 * wrong code must toast the server's message exactly once and leave the VIP icon hidden. A valid
 * 30-day code must show the success dialog and, after OK, the expiry date in the drawer and the
 * VIP icon.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lib.valneria.AppDriver;
import com.lib.valneria.HomeActivity;
import com.lib.valneria.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import server.AppApiHost;
import valneria.helper.cloud.CWCloudManagerTest;
import valneria.model.DataExpandModel;

/** The app API's coupon redemption, from the drawer's 序號兌換 row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CWCloudManagerTest.ReturningUserApp.class)
public class CloudRepositoryTest {
    /**
     * Each controller that startHome starts is kept here, so destroyScreens can destroy it after
     * the test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void destroyScreens() {
        for (ActivityController<?> controller : started) {
            controller.destroy();
        }
    }

    /** Types a code into the drawer's coupon dialog and presses OK. */
    private static void redeem(HomeActivity home, String code) {
        CWCloudManagerTest.tapMenu(home, DataExpandModel.EAction.COUPON);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        // AlertDialog puts its custom view inside the android.R.id.custom frame, so the EditText
        // is that frame's first child.
        EditText field = (EditText) ((FrameLayout) input.findViewById(android.R.id.custom)).getChildAt(0);
        field.setText(code);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aCouponMakesTheAccountVipAndAWrongCodeShowsTheServersMessageOnce() throws Exception {
        CWCloudManagerTest.signIn("eve@example.com");
        AppApiHost.addCoupon("VIP30", 30);
        HomeActivity home = CWCloudManagerTest.startHome(started).get();

        int before = ShadowToast.shownToastCount();
        redeem(home, "WRONG1");
        assertTrue(AppDriver.idleUntil(() -> ShadowToast.shownToastCount() > before, 15000));
        // Idles one more second on a condition that never holds, so a second toast from the same
        // failure would show in the count checked next.
        AppDriver.idleUntil(() -> false, 1000);
        assertEquals("序號錯誤或已被使用", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, ShadowToast.shownToastCount());
        assertFalse(home.findViewById(R.id.icon_main_vip).getVisibility() == View.VISIBLE);

        redeem(home, "VIP30");
        assertTrue(AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null, 15000));
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(done.getWindow().getDecorView()).contains("兌換成功"));
        done.findViewById(R.id.btn_ok).performClick();
        // The expected expiry is today plus the 30 days given to addCoupon, in yyyy/MM/dd after
        // the VIP到期日： label.
        Calendar until = Calendar.getInstance();
        until.add(Calendar.DAY_OF_MONTH, 30);
        String expiry = "VIP到期日：" + new SimpleDateFormat("yyyy/MM/dd").format(until.getTime());
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(home.findViewById(R.id.drawer_layout)).contains(expiry), 15000));
        assertEquals(View.VISIBLE, home.findViewById(R.id.icon_main_vip).getVisibility());
    }
}
