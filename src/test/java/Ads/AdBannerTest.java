/*
 * Checks the banner's show, dismiss and display-query paths against a freshly launched host,
 * reading back the native callbacks listed under "Native". Every test initialises AdManager first,
 * so each expected call list opens with the rate report from that init.
 */
package Ads;

import static org.cocos2dx.cpp.GameHost.calls;
import static org.cocos2dx.cpp.GameHost.idle;
import static org.cocos2dx.cpp.GameHost.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.cocos2dx.cpp.GameHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {
    @Before
    public void launch() {
        GameHost.launch();
        // With these arguments, init completes only once the looper has run for about a second,
        // which is why a show made before idleFor(1000) stays hidden.
        AdManager.staticInit(1, 1, 0);
    }

    @Test
    public void showsAfterInitThenDismisses() {
        AdBanner.staticShowBanner();
        // A plain idle() runs only what is already due, and init has not finished yet, so the
        // requested banner is not displaying.
        idle();
        assertFalse(AdBanner.staticIsBannerDisplaying());

        // After a second of looper time, init completes and the earlier show takes effect: the
        // height (50) is reported before the display.
        idleFor(1000);
        assertTrue(AdBanner.staticIsBannerDisplaying());
        AdBanner.staticDismissBanner();
        idle();
        assertFalse(AdBanner.staticIsBannerDisplaying());
        assertEquals(Arrays.asList("jniAdANRRateDetected(1)", "jniAdBannerDidGetHeight(50.0)",
                "jniAdBannerWillDisplay()", "jniAdBannerWillDismiss()"), calls("Native"));
    }

    @Test
    public void displayIsReportedOncePerShow() {
        idleFor(1000);
        // Calling onAdLoaded by hand delivers a fill before any show; it reports nothing until the
        // banner is actually shown.
        AdBanner.sharedInstance().onAdLoaded();
        idle();
        AdBanner.staticShowBanner();
        idle();
        // A second show while already displaying, plus another fill, must add nothing: the list
        // still holds only one WillDisplay.
        AdBanner.staticShowBanner();
        AdBanner.sharedInstance().onAdLoaded();
        idle();
        assertEquals(Arrays.asList("jniAdANRRateDetected(1)", "jniAdBannerDidGetHeight(50.0)",
                "jniAdBannerWillDisplay()"), calls("Native"));

        // Once dismissed, the next show reports the filled banner again.
        AdBanner.staticDismissBanner();
        // Dismiss and show run back to back with no idle between; after idling there are six
        // entries, and the last one is the new display report.
        AdBanner.staticShowBanner();
        idle();
        assertEquals(6, calls("Native").size());
        assertEquals("jniAdBannerWillDisplay()", calls("Native").get(5));
    }

    @Test
    public void displayQueryHoldsNoLockWhileWaitingForTheInstance() throws Exception {
        // The private lock object is fetched by reflection so the test can hold it and make the
        // query thread wait on it.
        Field field = AdBanner.class.getDeclaredField("__shareAdBannerLock");
        field.setAccessible(true);
        Thread query = new Thread(AdBanner::staticIsBannerDisplaying);
        // onDestroy takes the display lock while it holds the instance lock, so a query waiting for
        // the instance must not hold the display lock.
        synchronized (field.get(null)) {
            query.start();
            // Spins until the query thread is parked on the lock the test holds, so its monitor
            // list is read while it waits.
            while (query.getState() != Thread.State.BLOCKED) {
                Thread.yield();
            }
            // The JVM's thread bean lists the monitors the waiting thread already owns; zero means
            // it took no other lock before blocking.
            ThreadInfo info = ManagementFactory.getThreadMXBean().getThreadInfo(new long[] {query.getId()}, true, false)[0];
            assertEquals(0, info.getLockedMonitors().length);
        }
        // Joined only after the synchronized block releases the lock, so the query can finish.
        query.join();
    }
}
