package valneria.viewcontroller;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import valneria.utils.PrefUtils;

@RunWith(RobolectricTestRunner.class)
public class B6ClockTmpTest {
    @Test
    public void clock() throws Exception {
        System.out.println("B6CLOCK a=" + PrefUtils.isFastDoubleClick());
        System.out.println("B6CLOCK b=" + PrefUtils.isFastDoubleClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("B6CLOCK c=" + PrefUtils.isFastDoubleClick());
        Thread.sleep(600);
        System.out.println("B6CLOCK d=" + PrefUtils.isFastDoubleClick());
    }
}
