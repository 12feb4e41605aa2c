/*
 * Launches AppActivity through GameHost and follows its lifecycle into the managers. It first
 * checks that the activity registers itself as the shared instance and that Umeng is initialized
 * and resumed. Then it puts a banner on screen and installs a billing client, and checks that
 * pause and resume reach the AdMob banner and Umeng, and that resume looks up owned purchases.
 * Last, it holds billing setup so a purchase stays waiting, and checks that destroying the
 * activity destroys the banner and dismisses the waiting dialog.
 */
package org.cocos2dx.cpp;

import static org.cocos2dx.cpp.GameHost.calls;
import static org.cocos2dx.cpp.GameHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Ads.AdBanner;
import Ads.AdManager;
import IAP.FakeBillingClient;
import IAP.IAPManager;

import android.app.Dialog;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Robolectric, the Android host here, launches AppActivity. Run it alone with
 * mvn test -Dtest=AppActivityTest
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void launchesAndHandsItsLifecycleToTheManagers() {
        ActivityController<AppActivity> controller = GameHost.launch();
        assertSame(controller.get(), AppActivity.sharedInstance());
        assertTrue(calls("Umeng").contains("init(umeng-app-key, English_US, 1, null)"));
        assertEquals("onResume()", last("Umeng"));

        // A banner on screen and billing connected give the ad and billing managers work.
        AdManager.staticInit(1, 1, 0);
        AdBanner.staticShowBanner();
        // Moves the main looper clock on by a second so delayed posts run as well; idle() alone
        // runs only tasks due now.
        GameHost.idleFor(1000);
        // Installed after launch so the resume below finds a client to query.
        FakeBillingClient billing = FakeBillingClient.install(null);

        controller.pause();
        assertTrue(calls("AdMob").contains("pause()"));
        assertTrue(calls("Umeng").contains("onPause()"));
        controller.resume();
        assertEquals("resume()", last("AdMob"));
        assertEquals("onResume()", last("Umeng"));
        assertTrue(billing.calls.contains("queryPurchases(inapp)"));

        // A purchase still waiting for the Play Store keeps its waiting screen until destroy.
        billing.holdSetup = true;
        // With setup held and the connection ended, the purchase cannot launch, so its waiting
        // dialog stays up.
        billing.endConnection();
        IAPManager.staticPurchaseProduct("coins_100", true);
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        controller.pause().stop().destroy();
        assertEquals("destroy()", last("AdMob"));
        assertFalse(waiting.isShowing());
        // Runs callbacks posted during teardown before the test ends.
        idle();
    }

    private static String last(String tag) {
        List<String> messages = calls(tag);
        // Throws if nothing was logged under the tag.
        return messages.get(messages.size() - 1);
    }
}
