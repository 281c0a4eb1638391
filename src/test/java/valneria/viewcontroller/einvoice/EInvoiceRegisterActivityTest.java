/*
 * Walks the three-step apply screen from the home page: a mobile number, then an email with a
 * register captcha, then the SMS code with a login captcha. The first email tried already belongs
 * to another carrier, so the refusal dialog is checked and its another-email button is used, and a
 * fresh captcha is fetched by tapping the image. After success, the host's carrier record for the
 * new number, the screen's result and the stored barcode and verify code must all agree.
 */
package valneria.viewcontroller.einvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.valneria.AppDriver;
import com.lib.valneria.HomeActivity;
import com.lib.valneria.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;

import server.AppApiHost;
import server.Captcha;
import server.EInvoiceGovHost;
import server.StandInServer;
import valneria.helper.einvoice.EInvoiceHelper;
import valneria.utils.PrefUtils;

/** Applying for a new mobile barcode in three steps, from the home page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EInvoiceRegisterActivityTest {
    /** Another sandbox (another @Config) may have pointed the server setting at its own stand-in. */
    @Before
    public void useThisSandboxsServers() throws IOException {
        StandInServer.start();
    }

    @Test
    public void applyingRefusesAUsedEmailThenBindsTheNewBarcode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the email on another number, so step two must refuse it for the new number.
        EInvoiceGovHost.registerCarrier("0922000111", "used@mail.example");
        // Captchas are looked up by purpose ("register" or "login") and this device uuid.
        String uuid = PrefUtils.getUuid(app);

        HomeActivity home = AppDriver.start(AppDriver.launchIntent());
        home.findViewById(R.id.group_btn_barcode).performClick();
        EInvoiceNavigationActivity navigation = AppDriver.next(home);
        navigation.findViewById(R.id.btn_no_apply).performClick();
        // Robolectric's getCurrentFocus reports only what a test sets: the focused input, as on a device.
        ActivityController<EInvoiceRegisterActivity> screen = Robolectric.buildActivity(EInvoiceRegisterActivity.class,
                shadowOf(navigation).getNextStartedActivity()).create().start().resume();
        shadowOf(screen.get()).setCurrentFocus(screen.get().findViewById(R.id.edit_input));
        EInvoiceRegisterActivity register = screen.visible().get();
        EditText input = register.findViewById(R.id.edit_input);
        EditText captcha = register.findViewById(R.id.edit_captcha);

        input.setText("0922000222");
        // Step one takes the mobile number; the register captcha then appears for the email step.
        register.findViewById(R.id.btn_next).performClick();
        // The code is typed once its image shows, as a person would.
        assertTrue(AppDriver.idleUntil(() -> Captcha.shown("register", uuid) != null
                && ((ImageView) register.findViewById(R.id.img_captcha)).getDrawable() != null, 10000));
        input.setText("used@mail.example");
        captcha.setText(Captcha.shown("register", uuid));
        register.findViewById(R.id.btn_next).performClick();
        // The refusal follows the loading dialog.
        assertTrue(AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null, 10000));
        Dialog used = ShadowDialog.getLatestDialog();
        assertEquals("used@mail.example\n" + app.getString(R.string.had_registered_barcode),
                ((TextView) used.findViewById(R.id.tv_content)).getText().toString());
        // The another-email button returns to the email step with the same number.
        used.findViewById(R.id.btn_another_email).performClick();

        // A tap on the captcha image asks for a new captcha for the second try.
        register.findViewById(R.id.img_captcha).performClick();
        assertTrue(AppDriver.idleUntil(() -> Captcha.shown("register", uuid) != null, 10000));
        input.setText("new@mail.example");
        captcha.setText(Captcha.shown("register", uuid));
        register.findViewById(R.id.btn_next).performClick();
        // The login captcha appearing marks the third step.
        assertTrue(AppDriver.idleUntil(() -> Captcha.shown("login", uuid) != null, 10000));
        // Advancing the main looper by ten seconds runs any timed work posted in that span before
        // the get-code button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        register.findViewById(R.id.btn_got_verifycode).performClick();
        // The verify code is the last SMS the API host sent to the new number.
        input.setText(AppApiHost.lastSms("0922000222"));
        captcha.setText(Captcha.shown("login", uuid));
        register.findViewById(R.id.btn_next).performClick();
        assertTrue(AppDriver.idleUntilAnswerable());
        // Confirms the success dialog, and idling lets the screen set its result and save the
        // codes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();

        EInvoiceGovHost.Carrier carrier = EInvoiceGovHost.carrierOfMobile("0922000222");
        assertEquals("new@mail.example", carrier.email);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // The screen stores the new carrier's barcode and verify code, the same values the host
        // holds for the number.
        assertEquals(carrier.barcode, EInvoiceHelper.getMobileCode(app));
        assertEquals(carrier.verifyCode, EInvoiceHelper.getVerifyCode(app));
        assertTrue(EInvoiceHelper.isBarcodeBound(app));
    }
}
