/*
 * Drives AdManager from init through rate handling, interstitials and rewarded video, stepping the
 * main looper with idle and idleFor. The callbacks sent to native code are read from
 * calls("Native") and the SDK calls from calls("AdMob"), each in order, so every assertion checks
 * both the events and their sequence.
 */
package Ads;

import static org.cocos2dx.cpp.GameHost.calls;
import static org.cocos2dx.cpp.GameHost.idle;
import static org.cocos2dx.cpp.GameHost.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Ads.admob.AdmobAdUnit;

import java.util.Arrays;

import org.cocos2dx.cpp.GameHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    @Before
    public void launch() {
        GameHost.launch();
    }

    @Test
    public void initReportsTheRateAndReplaysPreparesMadeDuringIt() {
        AdManager.staticInit(1, 1, 0);
        // This prepare arrives while init is still running; it is held back and replayed once init
        // finishes, giving the DidCache(10) after the rate report.
        AdManager.staticPrepareInterstitial(false);
        assertTrue(AdmobAdUnit.isInitializing());
        // Nothing reaches native code until the looper runs, not even the rate report.
        assertTrue(calls("Native").isEmpty());

        idleFor(1000);
        assertTrue(AdmobAdUnit.isInitialized());
        assertEquals(Arrays.asList("jniAdANRRateDetected(1)", "jniAdInterstitialDidCache(10)"), calls("Native"));

        // The second rate report is also posted through the looper, so it appears only after idle,
        // as the third entry.
        AdManager.onUserANRRateDetectedIronSource(2);
        idle();
        assertEquals("jniAdANRRateDetectedIronSource(2)", calls("Native").get(2));
    }

    @Test
    public void initOnItsOwnThreadForOtherRates() throws InterruptedException {
        // With rate 3, init runs on its own thread, so the test polls up to 500 times at 10 ms
        // (about 5 s), running the looper each time, until the first native call shows up.
        AdManager.staticInit(1, 3, 0);
        for (int i = 0; i < 500 && calls("Native").isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(AdmobAdUnit.isInitialized());
        assertEquals(Arrays.asList("jniAdANRRateDetected(1)"), calls("Native"));
    }

    @Test
    public void rateFourTurnsAdsOff() {
        // Reporting rate 4 before init turns ads off: init is skipped, both prepares are ignored,
        // both shows return false, and only the rate report reaches native code.
        AdManager.onUserANRRateDetected(4);
        AdManager.staticInit(1, 1, 0);
        AdManager.staticPrepareInterstitial(false);
        AdManager.staticPrepareAdVideo(false);
        idleFor(1000);

        assertTrue(AdManager.isAdDisable());
        assertFalse(AdmobAdUnit.isInitialized());
        assertFalse(AdManager.staticShowInterstitial(false));
        assertFalse(AdManager.staticShowAdVideo(false));
        idleFor(1000);
        assertEquals(Arrays.asList("jniAdANRRateDetected(4)"), calls("Native"));
    }

    @Test
    public void interstitialCachesShowsDismissesAndReloads() {
        AdManager.staticInit(1, 1, 0);
        idleFor(1000);
        // Passing true makes this a precache; the AdMob log below shows it loading muted.
        AdManager.staticPrepareInterstitial(true);
        idle();
        assertTrue(AdManager.staticShowInterstitial(false));
        idle();

        // After the dismiss, the manager loads again without being asked, which accounts for the
        // second DidCache.
        assertEquals(Arrays.asList("jniAdANRRateDetected(1)", "jniAdInterstitialDidCache(10)",
                "jniAdInterstitialDidShow(10)", "jniAdInterstitialDidDismiss(10)",
                "jniAdInterstitialDidCache(10)"), calls("Native"));
        // A precache loads muted; showing, and the loads after it, play at full volume.
        assertEquals(Arrays.asList("setAppVolume(0.0)", "setAppVolume(1.0)", "setAppVolume(1.0)"), calls("AdMob"));
    }

    @Test
    public void rewardedVideoCachesShowsCompletesAndDismisses() {
        AdManager.staticInit(1, 1, 0);
        idleFor(1000);
        AdManager.staticPrepareAdVideo(false);
        // The loading flag is set synchronously by prepare and cleared once the load callback runs
        // on idle.
        assertTrue(AdManager.staticIsLoadingAdVideo());
        idle();
        assertTrue(AdManager.staticIsAdVideoCached());
        assertFalse(AdManager.staticIsLoadingAdVideo());
        // A prepare with every video already cached reports no cache failure.
        AdManager.staticPrepareAdVideo(false);
        idle();

        assertTrue(AdManager.staticShowAdVideo(false));
        idle();
        // The second DidCache(10) comes from the repeat prepare; then show, completion, dismiss
        // and the reload after dismiss follow.
        assertEquals(Arrays.asList("jniAdANRRateDetected(1)", "jniAdVideoDidCache(10)", "jniAdVideoDidCache(10)",
                "jniAdVideoDidShow(10)", "jniAdVideoCompleted(10)", "jniAdVideoDidDismiss(10)",
                "jniAdVideoDidCache(10)"), calls("Native"));
    }
}
