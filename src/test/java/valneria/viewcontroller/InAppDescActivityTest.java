/*
 * Opens the VIP page from the home screen's VIP button, which starts it for a result with request
 * code 700, and checks that the buy controls and heading are shown. The first buy tap sends a
 * signed-out user to LoginActivity. After sign-in, a second tap starts nothing and leaves the page
 * open, and the restore button ends in a notice that no purchase was found. Last, a purchase is
 * pushed straight into the page's BillingManager through reflection. The server has to refuse it,
 * so the page shows a notice, MemberHelper.isVip() stays false, the member's vipUntil stays null
 * and the page does not finish.
 */
package valneria.viewcontroller;

import static com.lib.valneria.HomeActivityTest.dialogTitled;
import static com.lib.valneria.HomeActivityTest.startAgreed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valneria.viewcontroller.WebViewControllerTest.signIn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.lib.valneria.AppDriver;
import com.lib.valneria.HomeActivity;
import com.lib.valneria.R;
import com.lib.valneria.main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Field;
import java.util.List;

import server.MemberStore;
import valneria.billing.BillingManager;
import valneria.helper.MemberHelper;

/** The VIP page from the home screen's top bar: the plans offered, login before buying, no VIP without a checked purchase. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InAppDescActivityTest {
    /**
     * Application context, assigned in setUp before each test.
     */
    Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        main.lastTime = 1; // no backup reminder over the screens under test
    }

    /**
     * Every text under the activity's decor view, so a test can check that a string appears
     * anywhere on screen.
     */
    static List<String> shown(Activity a) {
        return AppDriver.texts(a.getWindow().getDecorView());
    }

    @Test
    public void plansAreOfferedBuyingNeedsLoginAndStaysUnpaid() throws Exception {
        HomeActivity home = startAgreed(ctx);
        home.findViewById(R.id.btn_vip).performClick();
        IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
        // The home screen starts the VIP page for a result under request code 700.
        assertEquals(700, open.requestCode);
        InAppDescActivity vip = AppDriver.start(open.intent);
        assertEquals(View.VISIBLE, vip.binding.buyButton.getVisibility());
        assertEquals(View.VISIBLE, vip.binding.buyGroup.getVisibility());
        assertTrue(shown(vip).contains("升級成為VIP會員"));

        vip.findViewById(R.id.img_buy).performClick();
        AppDriver.idle();
        // Buying while signed out starts LoginActivity for a result.
        IntentForResult login = shadowOf(vip).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        String token = signIn("b14-vip");
        // Hands the page a RESULT_OK from the login screen, as if that screen had returned, so the
        // next buy tap goes past the login step.
        shadowOf(vip).receiveResult(login.intent, Activity.RESULT_OK, null);

        vip.findViewById(R.id.img_buy).performClick();
        AppDriver.idle();
        // The store flow opens no further screen and leaves the page as it was, with no VIP.
        assertNull("the store's flow ends unpaid", shadowOf(vip).getNextStartedActivityForResult());
        assertFalse(vip.isFinishing());
        assertTrue(shown(vip).contains("升級成為VIP會員"));

        vip.findViewById(R.id.btn_research_vip).performClick();
        AppDriver.idle();
        // The restore button first asks for confirmation, and the positive button goes ahead.
        dialogTitled("訊息通知").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog is looked up by title again on each poll. The list is joined with toString,
        // so the message also matches when it sits inside a longer text.
        assertTrue(AppDriver.idleUntil(() -> dialogTitled("訊息通知") != null
                && AppDriver.texts(dialogTitled("訊息通知").getWindow().getDecorView()).toString().contains("查無購買紀錄"), 5000));
        // Dismissed so that the wait below finds the dialog raised by the purchase, not this one
        // still showing under the same title.
        dialogTitled("訊息通知").dismiss();

        // As if the store had taken a payment (set here, among the tests): the server still has to confirm it.
        Field f = InAppDescActivity.class.getDeclaredField("billingManager");
        // billingManager is private to the activity, so it is reached through reflection.
        f.setAccessible(true);
        ((BillingManager) f.get(vip)).onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                List.of(new Purchase("{\"productId\":\"valneria_vip_monthly\",\"purchaseTime\":1,\"purchaseToken\":\"t1\"}", "sig")));
        assertTrue(AppDriver.idleUntil(() -> dialogTitled("訊息通知") != null, 5000));
        AlertDialog refused = dialogTitled("訊息通知");
        assertTrue(AppDriver.texts(refused.getWindow().getDecorView()).contains("無法確認此筆購買"));
        assertFalse(MemberHelper.isVip());
        // The server record was not changed: the member still has no VIP end date.
        assertNull(MemberStore.byToken(token).vipUntil);
        assertFalse(vip.isFinishing());
    }
}
