/*
 * Tests the mobile barcode screens: binding an existing barcode through home, navigation and bind
 * screens, refusal of a wrong verify code, and unbinding, each checked on the barcode screen, in
 * stored state and on the barcode widget. submit waits for the captcha image, fills the form and
 * waits for the server's answer. scan decodes the shown bitmap with ZXing's Code 39 reader, so the
 * tests check the drawn bars as well as the text. tapLight clicks the widget's light button and
 * finds the BrightnessService start it caused. Activity results are delivered by hand with
 * receiveResult, innermost screen first, because Robolectric does not pass them between activities
 * on its own.
 */
package valneria.viewcontroller.einvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code39Reader;
import com.lib.valneria.AppDriver;
import com.lib.valneria.HomeActivity;
import com.lib.valneria.R;
import com.lib.valneria.WidgetBarcode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.IOException;

import server.Captcha;
import server.EInvoiceGovHost;
import server.StandInServer;
import valneria.helper.einvoice.EInvoiceHelper;
import valneria.service.BrightnessService;
import valneria.utils.PrefUtils;

/** Binding an existing mobile barcode from the home page; the barcode screen and the barcode widget. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EInvoiceBindActivityTest {
    /** Another sandbox (another @Config) may have pointed the server setting at its own stand-in. */
    @Before
    public void useThisSandboxsServers() throws IOException {
        StandInServer.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance per test, so each test gets fresh field values read from the
     * application of that test.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /** Types the number, the verify code and the captcha the screen shows, and taps bind. */
    private void submit(EInvoiceBindActivity bind, String mobile, String verifyCode) throws Exception {
        // Captcha.shown is looked up by the "login" purpose and the device uuid kept by PrefUtils.
        String uuid = PrefUtils.getUuid(app);
        // The code is typed once its image shows, as a person would.
        assertTrue(AppDriver.idleUntil(() -> Captcha.shown("login", uuid) != null && bind.mImgCaptcha.getDrawable() != null, 10000));
        ((EditText) bind.findViewById(R.id.edit_cellphone)).setText(mobile);
        ((EditText) bind.findViewById(R.id.edit_verify)).setText(verifyCode);
        ((EditText) bind.findViewById(R.id.edit_captcha)).setText(Captcha.shown("login", uuid));
        bind.findViewById(R.id.btn_bind).performClick();
        // Callers read the latest dialog right after submit, so this wait must finish first.
        assertTrue(AppDriver.idleUntilAnswerable());
    }

    /** The barcode in a shown image, read as a till's scanner reads it. */
    private static String scan(View view) throws Exception {
        // The image view must hold a BitmapDrawable; any other drawable fails the cast.
        Bitmap bmp = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        // Pixels are copied row by row with a stride equal to the width, the layout
        // RGBLuminanceSource expects.
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels);
        // HybridBinarizer turns luminance into black and white before Code39Reader decodes; when
        // no barcode is found, decode throws and the test fails.
        return new Code39Reader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    private static String text(View root, int id) {
        // The view at that id must be a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the widget's light button and returns the start it sent to BrightnessService. */
    private Intent tapLight(int widgetId) {
        // The widget's view is fetched again on each tap, since the widget may have been redrawn.
        widgets.getViewFor(widgetId).findViewById(R.id.widget_barcode_light).performClick();
        Intent started;
        do {
            // getNextStartedService consumes each start, so other services started by the tap are
            // skipped and the same BrightnessService start is never returned twice.
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(BrightnessService.class.getName()));
        return started;
    }

    @Test
    public void bindingShowsTheBarcodeOnScreenAndWidget() throws Exception {
        // The carrier exists on the e-invoice host with this number and email; its barcode and
        // verify code are what the app should end up showing.
        EInvoiceGovHost.Carrier carrier = EInvoiceGovHost.registerCarrier("0911000111", "bind@mail.example");
        int widgetId = widgets.createWidget(WidgetBarcode.class, R.layout.widgetview_barcode);
        // Before any binding the widget shows the unbound text.
        assertEquals(app.getString(R.string.widget_barcode_unbound), text(widgets.getViewFor(widgetId), R.id.widget_barcode_text));

        // A controller is kept so that the widget tap at the end can hand home a new intent.
        ActivityController<HomeActivity> homeScreen = Robolectric.buildActivity(HomeActivity.class, AppDriver.launchIntent()).setup();
        HomeActivity home = homeScreen.get();
        home.findViewById(R.id.group_btn_barcode).performClick();
        // The intent is peeked, not consumed, and kept for the receiveResult call below;
        // AppDriver.next then opens the screen it names.
        Intent toNavigation = shadowOf(home).peekNextStartedActivityForResult().intent;
        EInvoiceNavigationActivity navigation = AppDriver.next(home);
        navigation.findViewById(R.id.btn_yes_apply).performClick();
        Intent toBind = shadowOf(navigation).peekNextStartedActivityForResult().intent;
        EInvoiceBindActivity bind = AppDriver.next(navigation);
        submit(bind, "0911000111", carrier.verifyCode);
        // Confirms the success dialog; the result code is checked only after idling lets the
        // screen act on the tap.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());

        // Results go from the bind screen to navigation, then from navigation to home, which then
        // opens the barcode screen.
        shadowOf(navigation).receiveResult(toBind, Activity.RESULT_OK, null);
        shadowOf(home).receiveResult(toNavigation, Activity.RESULT_OK, null);
        EInvoiceBarcodeActivity barcode = AppDriver.next(home);
        assertEquals(carrier.barcode, text(barcode.getWindow().getDecorView(), R.id.text_barcode));
        // The drawn bars must decode to the same barcode as the text.
        assertEquals(carrier.barcode, scan(barcode.findViewById(R.id.img_barcode)));

        View widget = widgets.getViewFor(widgetId);
        assertEquals(carrier.barcode, text(widget, R.id.widget_barcode_text));
        // The widget shows the new barcode after binding without the test refreshing it.
        assertEquals(carrier.barcode, scan(widget.findViewById(R.id.widget_barcode_image)));

        // The light button: full brightness in manual mode, then back to the user's own level and mode.
        ContentResolver settings = app.getContentResolver();
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        // Starting from automatic mode at level 100 lets the test see both the level and the mode
        // come back.
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 100);
        // The service is built from the first tap's intent; each tap's start is replayed with its
        // own start id, 1 then 2.
        ServiceController<BrightnessService> service = Robolectric.buildService(BrightnessService.class, tapLight(widgetId)).create();
        service.startCommand(0, 1);
        assertEquals(255, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
        // While the light is on, the button's label switches to the light-off text.
        assertEquals(app.getString(R.string.widget_barcode_light_off), text(widgets.getViewFor(widgetId), R.id.widget_barcode_light));
        // The second tap restores level 100 and automatic mode, as saved before the first tap.
        service.withIntent(tapLight(widgetId)).startCommand(0, 2);
        assertEquals(100, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));

        // A tap on the widget opens the barcode screen through the open home screen (singleTask: a new intent).
        widgets.getViewFor(widgetId).findViewById(R.id.widget_barcode_root).performClick();
        // getNextStartedActivity consumes the widget's start, which is handed to the open home
        // screen.
        homeScreen.newIntent(shadowOf(app).getNextStartedActivity());
        EInvoiceBarcodeActivity again = AppDriver.next(home);
        assertEquals(carrier.barcode, text(again.getWindow().getDecorView(), R.id.text_barcode));
    }

    @Test
    public void aWrongVerifyCodeIsRefusedWithTheServerMessage() throws Exception {
        // The number is registered, so only the verify code is wrong.
        EInvoiceGovHost.registerCarrier("0911000222", "wrong@mail.example");
        EInvoiceBindActivity bind = AppDriver.start(new Intent().setClass(app, EInvoiceBindActivity.class));
        submit(bind, "0911000222", "000000x");
        // The server's message is shown as sent.
        assertEquals("手機號碼或驗證碼錯誤", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the refusal, a new login captcha is issued for the next try.
        assertTrue(AppDriver.idleUntil(() -> Captcha.shown("login", PrefUtils.getUuid(app)) != null, 10000));
        assertFalse(EInvoiceHelper.isBarcodeBound(app));
        // A result code of 0 is RESULT_CANCELED: the screen did not report success.
        assertEquals(0, shadowOf(bind).getResultCode());
    }

    @Test
    public void unbindingClearsTheBarcodeAndTheWidget() throws Exception {
        // Stores the mobile code, verify code and a keyEinvAccount value of 1 directly, so the
        // widget starts out showing the code as bound.
        EInvoiceHelper.setMobileCode(app, "/UNB1234");
        EInvoiceHelper.setVerifyCode(app, "123456");
        PrefUtils.putInt(app, "keyEinvAccount", 1);
        int widgetId = widgets.createWidget(WidgetBarcode.class, R.layout.widgetview_barcode);
        assertEquals("/UNB1234", text(widgets.getViewFor(widgetId), R.id.widget_barcode_text));

        EInvoiceBarcodeActivity barcode = AppDriver.start(new Intent().setClass(app, EInvoiceBarcodeActivity.class));
        barcode.findViewById(R.id.text_unbind).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // Confirming the unbind finishes the barcode screen, clears the binding and resets the
        // widget to its unbound text.
        assertTrue(barcode.isFinishing());
        assertFalse(EInvoiceHelper.isBarcodeBound(app));
        assertEquals(app.getString(R.string.widget_barcode_unbound), text(widgets.getViewFor(widgetId), R.id.widget_barcode_text));
    }
}
