/*
 * Drives HomeActivity through repeated returns to the front and checks what the update request
 * sends to UpdateHost and which preference keys each kind of answer writes. Each step queues one
 * answer on UpdateHost, then check moves the activity through pause, stop, restart and resume and
 * idles the main looper until the watched key changes, returning the form of the one new request.
 * The steps build on each other: later assertions show that keys written by earlier answers keep
 * their values.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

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

import java.util.Map;

import server.UpdateHost;

/** The update check each start of the home screen makes, and what it keeps of each server answer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UpdateCheckerTest {
    Context ctx;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        main.lastTime = 1;
        // UpdateHost.reset clears what an earlier test queued or recorded, so the first-use
        // assertion that no request was sent starts from an empty list.
        UpdateHost.reset();
    }

    /**
     * Home comes back to the front (onStart): waits until the check's answer has changed that stored key (the
     * check stores the time of its answer first, then what the answer says, from its own thread).
     */
    Map<String, String> check(ActivityController<HomeActivity> home, String key) throws InterruptedException {
        // Compared with Objects.equals, so a key that was absent before (null) counts as changed
        // as soon as any value is written.
        Object before = prefs.getAll().get(key);
        // The count before the restart is the index of the new request: with 3 recorded, the new
        // one is read at index 3 and the count must reach 4.
        int asked = UpdateHost.requests().size();
        // The whole chain is needed for onStart to run again; resuming a paused activity alone
        // does not start it.
        home.pause().stop().restart().resume();
        // The answer is written from another thread, so the looper is idled in a loop; if the
        // answer writes the same value the key already held, nothing changes and this fails after
        // 10 seconds.
        assertTrue(AppDriver.idleUntil(() -> !java.util.Objects.equals(prefs.getAll().get(key), before), 10000));
        // Exactly one request per return to the front.
        assertEquals(asked + 1, UpdateHost.requests().size());
        return UpdateHost.requests().get(asked);
    }

    @Test
    public void eachAnswerOfTheServerIsKeptAsTheCodeReadsIt() throws Exception {
        // One stored record, which the form reports below as SER.
        HomeActivityTest.record(ctx, "2024/05/06", 1, "120", 1, 2, "lunch");
        // First use: no check until the privacy notice is agreed.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, AppDriver.launchIntent()).setup();
        AppDriver.idle();
        // Nothing is sent while the privacy notice is still unanswered.
        assertEquals(0, UpdateHost.requests().size());
        android.app.AlertDialog privacy = HomeActivityTest.dialogTitled(ctx.getString(R.string.privacy_title));
        assertNotNull(privacy);
        privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        HomeActivityTest.drainStarted(home.get());

        // The form's VER is the app's own version, not the published one.
        UpdateHost.publish("1.2.0", "新版本上架", "https://www.vendor.example/app");
        Map<String, String> form = check(home, "keyUpdateMsg");
        assertEquals("STD", form.get("EX"));
        assertEquals("1.0.0", form.get("VER"));
        assertEquals("records on this device", "1", form.get("SER"));
        // Checked with contains, since the stored message may hold more than the published text.
        assertTrue(prefs.getString("keyUpdateMsg", ""), prefs.getString("keyUpdateMsg", "").contains("新版本上架"));
        assertEquals("https://www.vendor.example/app", prefs.getString("keyUpdateUrl", ""));

        // check reads the request count afresh on each call, so resetting UpdateHost between steps
        // does not upset its index.
        UpdateHost.reset();
        UpdateHost.queueMessageBox("年終活動 點數加倍", "https://www.vendor.example/event");
        check(home, "keyUpdateBox");
        assertEquals("年終活動 點數加倍", prefs.getString("keyUpdateBox", ""));
        // keyUpdateUrl is shared: the box's link replaces the one the version answer stored.
        assertEquals("https://www.vendor.example/event", prefs.getString("keyUpdateUrl", ""));

        UpdateHost.queueToast("記得備份喔");
        check(home, "keyUpdateToast");
        assertEquals("記得備份喔", prefs.getString("keyUpdateToast", ""));

        UpdateHost.queueError("此裝置已停用");
        check(home, "keyUpdateErr");
        assertEquals("此裝置已停用", prefs.getString("keyUpdateErr", ""));

        // #OK#: only the time of the check changes.
        long last = prefs.getLong("keyUpdateAlert", 0);
        check(home, "keyUpdateAlert");
        assertTrue(prefs.getLong("keyUpdateAlert", 0) > last);
        // An #OK# answer clears none of the keys earlier answers wrote; each keeps its last value.
        assertEquals(java.util.List.of("年終活動 點數加倍", "記得備份喔", "此裝置已停用", "https://www.vendor.example/event"),
                java.util.List.of(prefs.getString("keyUpdateBox", ""), prefs.getString("keyUpdateToast", ""),
                        prefs.getString("keyUpdateErr", ""), prefs.getString("keyUpdateUrl", "")));
        home.pause().stop().destroy();
    }
}
