package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import app.settings.Servers;
import server.HamiPassHost;

/** The HamiPass licence check (the stand-in licence server always refuses): what each edition does when refused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HamiPassVerifierTest {
    Context ctx;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        main.lastTime = 1;
    }

    static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        return new SimpleDateFormat("yyyy/MM/dd").format(c.getTime());
    }

    @Test
    public void everyHomeStartAsksQuietlyAndARefusalGrantsNothing() throws Exception {
        int asked = HamiPassHost.requests().size();
        HomeActivity home = HomeActivityTest.startAgreed(ctx);
        assertTrue(AppDriver.idleUntil(() -> HamiPassHost.requests().size() > asked, 10000));
        Map<String, String> form = HamiPassHost.requests().get(asked);
        assertEquals("YOUR_SERVICE_ID", form.get("serviceId"));
        assertEquals("Android 7.0", form.get("os"));
        Thread.sleep(500); // the answer is read on the checking thread
        AppDriver.idle();
        assertEquals("no success stored", "", prefs.getString("keyHamiVerifyTime", ""));
        assertEquals("the quiet check counts no miss", 0, prefs.getInt("keyHamiLostCount", 0));
        assertNull("and shows nothing", HomeActivityTest.dialogTitled(ctx.getString(R.string.buyex_title_cht)));
        assertFalse(HamiPassVerifier.isVerifiedRecently(home));
    }

    /** The check of the HamiPass edition (its package runs postVerify with this form), on its own thread. */
    static HamiPassVerifier chtCheck(HomeActivity home) throws InterruptedException {
        HamiPassVerifier verifier = new HamiPassVerifier();
        verifier.context = home; // as startVerification sets it
        Thread check = new Thread(() -> verifier.postVerify(home, Servers.url("https://hamifans.renvifen.net/HamiPass/AuthCS"),
                "YOUR_SERVICE_ID", "YOUR_APP_ID", "Android 5.0", "S3"));
        check.start();
        check.join(10000);
        AppDriver.idle();
        return verifier;
    }

    @Test
    public void hamiPassEditionRefusedShowsTheDialogThatEndsTheAppUnlessASuccessIsRecent() throws Exception {
        HomeActivity home = HomeActivityTest.startAgreed(ctx);
        // A success two days ago still holds: a refusal counts a miss and shows nothing.
        prefs.edit().putString("keyHamiVerifyTime", daysAgo(2)).commit();
        assertTrue(HamiPassVerifier.isVerifiedRecently(home));
        chtCheck(home);
        assertEquals(1, prefs.getInt("keyHamiLostCount", 0));
        assertNull(HomeActivityTest.dialogTitled(ctx.getString(R.string.buyex_title_cht)));

        // Four days ago: the licence is stale, the refusal's message shows and the app can only be left.
        prefs.edit().putString("keyHamiVerifyTime", daysAgo(4)).commit();
        assertFalse(HamiPassVerifier.isVerifiedRecently(home));
        HamiPassVerifier verifier = chtCheck(home);
        assertEquals(2, prefs.getInt("keyHamiLostCount", 0));
        AlertDialog refused = HomeActivityTest.dialogTitled(ctx.getString(R.string.buyex_title_cht));
        assertNotNull(refused);
        assertEquals(ctx.getString(R.string.CHT_ERR_013), verifier.message);
        assertEquals(verifier.message, shadowOf(refused).getMessage().toString());
        assertFalse("not cancelable", shadowOf(refused).isCancelable());
        // Both buttons end the process (System.exit), so they are read, not pressed.
        assertEquals("GooglePlay", refused.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Close", refused.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(daysAgo(4), prefs.getString("keyHamiVerifyTime", ""));
    }
}
