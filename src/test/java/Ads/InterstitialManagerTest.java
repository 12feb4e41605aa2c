/*
 * Tests InterstitialManager's load queue directly, reading its current and queue fields, with
 * plain AdmobAdUnit instances that load on the next idle.
 */
package Ads;

import static org.cocos2dx.cpp.GameHost.calls;
import static org.cocos2dx.cpp.GameHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Ads.admob.AdmobAdUnit;

import org.cocos2dx.cpp.GameHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerTest {
    private final InterstitialManager manager = new InterstitialManager();

    @Before
    public void launch() {
        GameHost.launch();
    }

    @Test
    public void unitsLoadOneAtATimeInOrderAndReadyOnesAreNotLoadedAgain() {
        AdmobAdUnit first = new AdmobAdUnit();
        AdmobAdUnit second = new AdmobAdUnit();
        manager.add(first);
        manager.add(second);
        // The repeat add of first does not queue it twice: once loading starts, first is current
        // and only second waits, giving two AdMob requests in all.
        manager.add(first);

        manager.load(false);
        assertSame(first, manager.current);
        assertEquals(1, manager.queue.size());
        idle();
        assertTrue(first.isInterstitialReady());
        assertTrue(second.isInterstitialReady());
        assertEquals(2, calls("AdMob").size());

        // A load with every unit already ready starts nothing: current stays null and no AdMob
        // request is added.
        manager.load(false);
        assertNull(manager.current);
        assertEquals(2, calls("AdMob").size());
    }

    @Test
    public void aFailedLoadMovesOnWithoutRequeueing() {
        AdmobAdUnit failing = new AdmobAdUnit() {
            {
                // An empty interstitial ID makes this unit's load fail.
                interstitialId = "";
            }
        };
        AdmobAdUnit good = new AdmobAdUnit();
        manager.add(failing);
        manager.add(good);
        manager.load(false);
        idle();
        assertFalse(failing.isInterstitialReady());
        assertTrue(good.isInterstitialReady());
        // The failed unit is not put back in the queue, and show still succeeds through the unit
        // that did load.
        assertTrue(manager.queue.isEmpty());
        assertTrue(manager.show(false));
    }
}
