/*
 * Tests VideoManager's load order and retry delays directly. Auto-loading AdmobAdUnit and manual
 * AdmobExtraAdUnit instances are mixed, and units with an empty rewarded ID are made to fail.
 */
package Ads;

import static org.cocos2dx.cpp.GameHost.calls;
import static org.cocos2dx.cpp.GameHost.idle;
import static org.cocos2dx.cpp.GameHost.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Ads.admob.AdmobAdUnit;
import Ads.admob.AdmobExtraAdUnit;

import java.util.Arrays;

import org.cocos2dx.cpp.GameHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoManagerTest {
    private final VideoManager manager = new VideoManager();

    @Before
    public void launch() {
        GameHost.launch();
    }

    /** A unit whose loads always fail, as AdMob answers an empty unit ID. */
    private static AdmobAdUnit failingUnit() {
        return new AdmobAdUnit() {
            {
                rewardedId = "";
            }
        };
    }

    @Test
    public void autoLoadingUnitsLoadFirstAndManualOnesOnlyWhenNoneIsReady() {
        AdmobExtraAdUnit manual = new AdmobExtraAdUnit();
        AdmobAdUnit auto = new AdmobAdUnit();
        manager.add(manual);
        manager.add(auto);

        // The manual unit was added first, yet the auto-loading unit is loaded first.
        manager.load(false);
        assertSame(auto, manager.current);
        idle();
        assertTrue(auto.isRewardedReady());
        assertFalse(manual.isRewardedReady());
        // With an auto unit ready, the manual unit is never loaded and the manager reports itself
        // idle.
        assertNull(manager.current);
        assertFalse(manager.isBusy());
    }

    @Test
    public void aFailedLoadDelaysTheNextByOneSecondOrFifteenForManualUnits() {
        AdmobAdUnit auto = new AdmobAdUnit();
        manager.add(failingUnit());
        manager.add(auto);
        manager.load(false);
        idle();
        // After the failure, the next unit waits in delayedAd instead of loading at once.
        assertSame(auto, manager.delayedAd);
        // At 999 ms the delayed unit has not loaded yet; one more millisecond, 1000 in all, starts
        // it.
        idleFor(999);
        assertFalse(auto.isRewardedReady());
        idleFor(1);
        assertTrue(auto.isRewardedReady());

        VideoManager second = new VideoManager();
        AdmobExtraAdUnit manual = new AdmobExtraAdUnit();
        second.add(failingUnit());
        second.add(manual);
        second.load(false);
        // When the unit after a failure is manual, the delay is 15000 ms: at 14999 it is still not
        // ready.
        idleFor(14999);
        assertFalse(manual.isRewardedReady());
        idleFor(1);
        assertTrue(manual.isRewardedReady());
    }

    @Test
    public void cacheFailureIsReportedOnlyWhenNothingLoaded() {
        manager.add(failingUnit());
        manager.load(false);
        idle();
        // A failure with nothing else loaded is reported to native code exactly once.
        assertEquals(Arrays.asList("jniAdVideoDidCacheFailed()"), calls("Native"));

        VideoManager second = new VideoManager();
        second.add(new AdmobAdUnit());
        second.add(failingUnit());
        second.load(false);
        // With the good unit loaded first, the later failure adds no failure report; only the
        // cache report follows.
        idleFor(2000);
        assertEquals(Arrays.asList("jniAdVideoDidCacheFailed()", "jniAdVideoDidCache(10)"), calls("Native"));
    }
}
