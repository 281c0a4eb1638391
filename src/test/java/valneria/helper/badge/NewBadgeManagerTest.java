/*
 * Tests the home screen's badge counts against the new-content counts published through
 * AppApiHost. publish sets the count for each of the four sections; the home screen fetches them,
 * and shown reads four counts after bringing the screen back to the front. tearDown publishes zero
 * for every section, so later tests see no new content. The test checks the first counts, clears
 * most of them by opening news, barcode and the drawer's store, then publishes a higher news count
 * and syncs again.
 */
package valneria.helper.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lib.valneria.AppDriver;
import com.lib.valneria.HomeActivity;
import com.lib.valneria.HomeActivityTest;
import com.lib.valneria.R;
import com.lib.valneria.main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import server.AppApiHost;
import valneria.model.DataExpandModel.EAction;
import valneria.viewcontroller.fragment.HomeFragment;

/** The red-dot badges on the home screen: counts from the server's new-content answer, cleared where the user looks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewBadgeManagerTest {
    Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("Pref_FirstUse", 1).commit();
        main.lastTime = 1;
    }

    @After
    public void tearDown() {
        for (String section : new String[]{"market", "pay_center", "achievement", "news"}) {
            AppApiHost.publishContent(section, 0);
        }
    }

    static void publish(int market, int payCenter, int achievement, int news) {
        AppApiHost.publishContent("market", market);
        AppApiHost.publishContent("pay_center", payCenter);
        AppApiHost.publishContent("achievement", achievement);
        AppApiHost.publishContent("news", news);
    }

    /** Avatar, news, pay-centre and barcode badges, as the home screen shows them after it comes back to the front. */
    static List<Integer> shown(ActivityController<HomeActivity> screen) {
        // Pausing then resuming recomputes the badges as on a return to the front, and idle lets
        // that work finish.
        screen.pause().resume();
        AppDriver.idle();
        HomeActivity home = screen.get();
        // The order of the returned list is avatar, news, pay centre, barcode; the last two are
        // badges on the pager's first page.
        HomeFragment page = (HomeFragment) home.pagerAdapter.getItem(0);
        return List.of(home.badgeAttachers.get(0).count, home.badgeAttachers.get(1).count,
                page.badges.get(0).count, page.badges.get(1).count);
    }

    @Test
    public void serverCountsShowAsBadgesAndClearWhenSeen() throws Exception {
        publish(2, 4, 1, 3);
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class, AppDriver.launchIntent()).setup();
        HomeActivity home = screen.get();
        HomeActivityTest.drainStarted(home);
        // Idles until the news count reaches 3 or the 10000 limit passes.
        assertTrue(AppDriver.idleUntil(() -> NewBadgeManager.getUnreadCount(home, NewBadgeManager.NewBadgeMode.News) == 3, 10000));
        // The avatar badge adds store and achievement counts: 2 + 1 = 3.
        assertEquals("avatar = store 2 + achievements 1; news 3; pay centre 4; barcode 1 (new install)",
                List.of(3, 3, 4, 1), shown(screen));

        for (int button : new int[]{R.id.btn_news, R.id.group_btn_barcode, R.id.group_btn_more}) { // "more" opens the drawer
            home.findViewById(button).performClick();
            AppDriver.idle();
        }
        HomeActivityTest.frames(home);
        HomeActivityTest.tapRow(home, EAction.Store);
        HomeActivityTest.drainStarted(home);
        // After news, barcode and the store are opened, only the achievement part of the avatar
        // badge is left: 1.
        assertEquals("achievements not seen yet", List.of(1, 0, 0, 0), shown(screen));

        // The next answer keeps what was seen; only a new article counts again.
        publish(2, 4, 1, 5);
        home.syncCloudData();
        assertTrue(AppDriver.idleUntil(() -> NewBadgeManager.getUnreadCount(home, NewBadgeManager.NewBadgeMode.News) == 2, 10000));
        assertEquals(List.of(1, 2, 0, 0), shown(screen));
        screen.pause().stop().destroy();
    }
}
