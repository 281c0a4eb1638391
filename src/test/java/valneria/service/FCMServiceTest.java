/*
 * Drives FCMService under Robolectric. It builds push messages in the bundle layout that
 * RemoteMessage reads and passes them to onMessageReceived. It then finds each posted notification
 * by its text, fires the notification's content intent, hands the resulting intent to
 * HomeActivity, and checks which screen home starts for each url_v2 value. setUp must run first:
 * it stores Pref_FirstUse, sets main.lastTime, clears toasts and creates the service. Home is
 * built once from the first tap, and later pushes reach it through newIntent, so each check reads
 * only the next activity home started.
 */
package valneria.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.lib.valneria.AppDriver;
import com.lib.valneria.HomeActivity;
import com.lib.valneria.R;
import com.lib.valneria.main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import app.settings.Servers;
import valneria.viewcontroller.AchieveStoreActivity;
import valneria.viewcontroller.LoginActivity;
import valneria.viewcontroller.NewsWebActivity;
import valneria.viewcontroller.WebViewController;

/** A push message as Firebase hands it to the service: its notification, and the home screen routing its url_v2. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FCMServiceTest {
    Context ctx;
    FCMService service;
    /**
     * Shadow of the system NotificationManager; posted searches every notification the service has
     * posted in this test through it.
     */
    ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        AppDriver.launchIntent(); // starts the servers' stand-ins
        ctx = RuntimeEnvironment.getApplication();
        // Uses commit rather than apply, so the value is written before the service and home read
        // it.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("Pref_FirstUse", 1).commit();
        main.lastTime = 1;
        // Resets the toast record so getTextOfLatestToast in the pay check can only see a toast
        // raised during this test.
        ShadowToast.reset();
        // create() runs only onCreate; messages are then delivered by calling onMessageReceived
        // directly, as Firebase would.
        service = Robolectric.buildService(FCMService.class).create().get();
        notifications = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** A message with a notification part (title, body) and data pairs, laid out as FCM delivers it. */
    static RemoteMessage message(String title, String body, String... data) {
        Bundle b = new Bundle();
        b.putString("from", "/topics/all");
        // Title and body are added only when body is non-null, so message(null, null, "url_v2",
        // "news") is data-only; the test expects such a push to show the default reminder text
        // with the app name as its title.
        if (body != null) {
            b.putString("gcm.n.title", title);
            b.putString("gcm.n.body", body);
        }
        // Varargs are read as key/value pairs: ("url_v2", "market", "title", "promo") becomes two
        // entries, and an odd count throws on data[i + 1].
        for (int i = 0; i < data.length; i += 2) {
            b.putString(data[i], data[i + 1]);
        }
        return new RemoteMessage(b);
    }

    /**
     * Returns the first notification whose EXTRA_TEXT equals text; String.valueOf turns a missing
     * text into "null" instead of throwing. When nothing matches, the AssertionError names the
     * text.
     */
    Notification posted(String text) {
        for (Notification n : notifications.getAllNotifications()) {
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return n;
            }
        }
        throw new AssertionError("no notification " + text);
    }

    /** Taps the notification: what it asked Android to start. */
    static Intent tap(Notification n) throws Exception {
        // Sending the PendingIntent starts its activity through the application, so the next
        // started activity on the application's shadow is what the notification carries; each call
        // takes one entry off that queue.
        n.contentIntent.send();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A push tapped while the home screen is open (singleTask: the intent comes as a new intent). */
    Intent pushTo(ActivityController<HomeActivity> home, String body, String... data) throws Exception {
        // Finds the notification by body, and posted returns the first match, so every body pushed
        // in one test must differ from the ones already posted.
        service.onMessageReceived(message("理財通知", body, data));
        // newIntent delivers the tap to the running home as onNewIntent, and idle lets its routing
        // finish before the next started activity is read.
        home.newIntent(tap(posted(body)));
        AppDriver.idle();
        return started(home.get());
    }

    static Intent started(Activity a) {
        // Takes one entry off the activity's for-result queue; returns null when nothing was
        // started.
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        return r == null ? null : r.intent;
    }

    @Test
    public void notificationsOpenHomeAndTheirUrlV2RoutesOpenTheirScreens() throws Exception {
        // Two pushes before either is tapped: each notification keeps its own link.
        service.onMessageReceived(message("商城", "新品上架", "url_v2", "market", "title", "promo"));
        // Puts at least 5 ms between the two messages; the checks below then expect two separate
        // notifications, each with its own intent.
        Thread.sleep(5);
        service.onMessageReceived(message(null, null, "url_v2", "news"));
        Notification market = posted("新品上架");
        assertEquals("商城", String.valueOf(market.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // The data-only push falls back to this default body and, as the next line checks, to the
        // app name as title.
        Notification news = posted("您今天記帳了嗎？");
        assertEquals(ctx.getString(R.string.app_name), String.valueOf(news.extras.getCharSequence(Notification.EXTRA_TITLE)));

        Intent open = tap(market);
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("market", open.getStringExtra("url_v2"));
        // The shown notification title "商城" replaces the data's own "title" value "promo" in the
        // intent.
        assertEquals("shown title over the data's", "商城", open.getStringExtra("title"));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, open).setup();
        AppDriver.idle();
        IntentForResult store = null;
        // Drains every for-result start that home made on launch and keeps the last one aimed at
        // AchieveStoreActivity, since home may start other screens first.
        for (IntentForResult r; (r = shadowOf(home.get()).getNextStartedActivityForResult()) != null; ) {
            store = r.intent.getComponent().getClassName().equals(AchieveStoreActivity.class.getName()) ? r : store;
        }
        assertNotNull("market opens the points store", store);
        // The request code and viewMode are pinned exactly as the store is started for the market
        // route.
        assertEquals(700, store.requestCode);
        assertEquals(0, store.intent.getIntExtra("viewMode", -1));

        home.newIntent(tap(news));
        AppDriver.idle();
        assertEquals(NewsWebActivity.class.getName(), started(home.get()).getComponent().getClassName());

        // With "market::card", the text after "::" comes through as the market_suffix extra, here
        // "card".
        Intent suffix = pushTo(home, "點數卡", "url_v2", "market::card");
        assertEquals("card", suffix.getStringExtra("market_suffix"));

        // Pay centre: logged out, it asks for the login first.
        Intent login = pushTo(home, "繳費", "url_v2", "pay");
        // No member is logged in here, so the pay route opens LoginActivity and shows this toast
        // instead of the pay screen.
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("請先登入後才可使用繳費功能～", ShadowToast.getTextOfLatestToast());

        // The "external::" prefix is removed and the rest is opened as an ACTION_VIEW intent whose
        // data is that URL.
        Intent external = pushTo(home, "外部", "url_v2", "external::https://www.vendor.example/copyright");
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals(Uri.parse("https://www.vendor.example/copyright"), external.getData());

        // A web link, after its alert is confirmed: the web view loads it with its title.
        String page = Servers.url("https://www.ledger-app.example/portal/");
        // The alert_*_v2 fields make home ask first; the web screen only starts once the dialog's
        // positive button, labelled with alert_confirm_v2, is clicked.
        service.onMessageReceived(message("理財通知", "理財區", "url_v2", page, "webview_title", "理財區",
                "alert_title_v2", "新文章", "alert_msg_v2", "要看看嗎？", "alert_confirm_v2", "看看", "alert_cancel_v2", "不要"));
        home.newIntent(tap(posted("理財區")));
        AppDriver.idle();
        androidx.appcompat.app.AlertDialog alert = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("看看", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        Intent web = started(home.get());
        assertEquals("理財區", web.getStringExtra("KEYS_TITLE"));
        // Starts the web screen from its intent and reads the last URL its WebView loaded.
        WebViewController viewer = AppDriver.start(web);
        assertEquals(page, shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl());

        // Prize: the invoice prize dialog over home.
        pushTo(home, "對獎", "url_v2", "prize");
        Dialog prize = null;
        // Shown dialogs include the earlier alert, so the loop keeps the last one still showing
        // that contains the inv_Term view.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            prize = d.isShowing() && d.findViewById(R.id.inv_Term) != null ? d : prize;
        }
        assertNotNull("the prize dialog shows", prize);
        home.pause().stop().destroy();
    }
}
