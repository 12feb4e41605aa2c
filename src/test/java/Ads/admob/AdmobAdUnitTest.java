/*
 * Tests AdmobAdUnit's rewarded callbacks and its time limits. A listener records each event name
 * in order, and ShadowSystemClock moves the clock the unit reads.
 */
package Ads.admob;

import static org.cocos2dx.cpp.GameHost.calls;
import static org.cocos2dx.cpp.GameHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Ads.callbacks.RewardedAdUnit;
import Ads.callbacks.RewardedListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.GameHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class AdmobAdUnitTest {
    private final AdmobAdUnit unit = new AdmobAdUnit();
    private final List<String> events = new ArrayList<>();

    @Before
    public void launch() {
        GameHost.launch();
        unit.setListener(new RewardedListener() {
            @Override public void onRewardedShown(RewardedAdUnit ad) { events.add("shown"); }
            @Override public void onRewardedLoaded(RewardedAdUnit ad) { events.add("loaded"); }
            @Override public void onRewardedClosed(RewardedAdUnit ad) { events.add("closed"); }
            @Override public void onRewardGranted(RewardedAdUnit ad) { events.add("granted"); }
            @Override public void onRewardedLoadFailed(RewardedAdUnit ad) { events.add("failed"); }
            @Override public void onRewardedShowFailed(RewardedAdUnit ad) { events.add("showFailed"); }
        });
    }

    @Test
    public void rewardIsGrantedOnlyOnceBothEarnedAndClosedArrived() {
        // Close arrives first and is reported alone; the grant waits until the reward is also
        // earned, and a second earn grants nothing more.
        unit.onRewardedClosed();
        assertEquals(List.of("closed"), events);
        unit.onRewardEarned(null);
        unit.onRewardEarned(null);
        assertEquals(List.of("closed", "granted"), events);

        events.clear();
        unit.prepareRewarded(false);
        idle();
        unit.showRewarded(false);
        idle();
        // In a normal show the reward is earned before close, so granted is reported ahead of
        // closed.
        assertEquals(List.of("loaded", "shown", "granted", "closed"), events);
    }

    @Test
    public void aPendingRequestIsLostAfterTwoMinutes() {
        // A second prepare while a request is pending returns true without a new request.
        assertTrue(unit.prepareInterstitial(false));
        assertTrue(unit.prepareInterstitial(false));
        // At exactly two minutes the request still counts as pending, so only one AdMob call has
        // been made.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        assertTrue(unit.prepareInterstitial(false));
        assertEquals(1, calls("AdMob").size());

        // One millisecond past two minutes the pending request is dropped and the next prepare
        // sends a new one.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertTrue(unit.prepareInterstitial(false));
        assertEquals(2, calls("AdMob").size());
    }

    @Test
    public void aLoadedAdTimesOutAfterFiftyMinutes() {
        unit.prepareRewarded(false);
        idle();
        // A loaded ad is still ready at exactly 50 minutes; 1 ms later it has expired, and show is
        // refused.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(50));
        assertTrue(unit.isRewardedReady());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertFalse(unit.isRewardedReady());
        assertFalse(unit.showRewarded(false));

        // After expiry, prepare loads again, making a second AdMob request.
        assertTrue(unit.prepareRewarded(false));
        idle();
        assertTrue(unit.isRewardedReady());
        assertEquals(2, calls("AdMob").size());
    }
}
