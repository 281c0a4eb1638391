package valneria.viewcontroller.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.lib.valneria.AppDriver;
import com.lib.valneria.HomeActivity;
import com.lib.valneria.HomeActivityTest;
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

import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;

import app.settings.Servers;
import server.AppApiHost;
import server.MemberStore;
import valneria.viewcontroller.WebViewController;
import valneria.viewcontroller.WebViewControllerTest;

/** Links from outside the app, as Android resolves them from the manifest: a deep link and a dynamic link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeeplinkActivityTest {
    Context ctx;

    @Before
    public void setUp() {
        AppDriver.launchIntent(); // starts the servers' stand-ins
        ctx = RuntimeEnvironment.getApplication();
        // commit() writes the preference at once, before any activity started by the tests reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("Pref_FirstUse", 1).commit();
        main.lastTime = 1;
    }

    /** A link tapped in a browser or a message: the activity the manifest's filters give it. */
    Intent view(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        // If no activity filter matches, the component is null, the intent is left unresolved, and
        // the class-name checks fail.
        ComponentName handler = intent.resolveActivity(ctx.getPackageManager());
        return intent.setComponent(handler);
    }

    @Test
    public void deepLinkWithAUrlOpensThatPageInTheWebView() throws Exception {
        String page = Servers.url("https://www.ledger-app.example/portal/");
        // The page URL is encoded so that its colon, slashes and query survive as a single url
        // parameter.
        Intent link = view("valneria://deeplink?url=" + URLEncoder.encode(page, "UTF-8"));
        assertEquals(DeeplinkActivity.class.getName(), link.getComponent().getClassName());
        DeeplinkActivity deeplink = AppDriver.start(link);
        // The deep link activity only forwards: it is already finishing once started, and the page
        // goes to the activity it started.
        assertTrue(deeplink.isFinishing());
        Intent web = shadowOf(deeplink).getNextStartedActivity();
        assertEquals(page, web.getStringExtra("deeplink_url"));
        WebViewController viewer = AppDriver.start(web);
        // Compares with the exact address the deep link carried, so the URL must pass through
        // unchanged.
        assertEquals(page, shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Money x 生活市集", ((TextView) viewer.findViewById(R.id.title)).getText().toString());

        // A link to a site that is not the app's opens nothing.
        DeeplinkActivity elsewhere = AppDriver.start(view("valneria://deeplink?url=" + URLEncoder.encode("https://elsewhere.example/", "UTF-8")));
        assertTrue(elsewhere.isFinishing());
        // No activity is started for a host that is not the app's.
        assertNull(shadowOf(elsewhere).getNextStartedActivity());

        // A link with only a section id opens nothing.
        DeeplinkActivity section = AppDriver.start(view("valneria://deeplink?sectionid=12"));
        assertTrue(section.isFinishing());
        assertNull(shadowOf(section).getNextStartedActivity());
    }

    @Test
    public void dynamicLinkWithACodeReachesHomeAndJoinsTheSharedBook() throws Exception {
        // The token is used at the end to look up this member's family group on the server.
        String token = WebViewControllerTest.signIn("b15-link");
        AppApiHost.addInvite("FAM777", "林家");
        String deep = "https://www.ledger-app.example/family?code=FAM777";
        Intent link = view("https://valneria.page.link/?link=" + URLEncoder.encode(deep, "UTF-8"));
        assertEquals(DynamicLinkActivity.class.getName(), link.getComponent().getClassName());

        // The app is not running: the link starts home, then waits until home shows among the running tasks.
        DynamicLinkActivity dynamic = AppDriver.start(link);
        Intent first = shadowOf(dynamic).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), first.getComponent().getClassName());
        assertEquals(deep, first.getStringExtra("dynamic_link"));
        // Home is built from the first forwarded intent and taken through setup, so it is resumed
        // before the task list is faked.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, first).setup();
        HomeActivityTest.drainStarted(home.get());
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = task.topActivity = new ComponentName(ctx, HomeActivity.class);
        // A single running task with home as both base and top activity is what the link activity
        // is shown.
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
        // Moves the main looper on 500 ms, so the link activity's wait sees home among the tasks
        // and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(dynamic.isFinishing());
        // The second intent from the link activity goes to the existing home instead of building
        // another one.
        home.newIntent(shadowOf(dynamic).getNextStartedActivity());

        // Joining happens on the server, so this waits up to the 10000 limit for the member found
        // by token to have 林家 as familyGroup.
        assertTrue(AppDriver.idleUntil(() -> "林家".equals(MemberStore.byToken(token).familyGroup), 10000));
        AppDriver.idleUntil(() -> HomeActivityTest.dialogTitled("共享帳本") != null, 5000);
        AlertDialog joined = HomeActivityTest.dialogTitled("共享帳本");
        assertTrue(AppDriver.texts(joined.getWindow().getDecorView()).contains("加入成功"));
        // Home was built here outside AppDriver, so the test takes it down itself.
        home.pause().stop().destroy();
    }
}
