/*
 * Drives IAPManager against FakeBillingClient and checks two things: what the manager reports to
 * the game under the Native log tag, and which alert dialog ends up showing. Before each test,
 * GameHost.launch resets the manager singletons and clears the log. A test then installs a fake
 * client, with or without a public key, and queues product details or owned purchases. Next it
 * calls IAPManager's static entry points and idles the main looper so posted callbacks run before
 * the asserts. Purchases signed with the class key pass the manager's receipt check; a purchase
 * signed with a fresh pair is rejected.
 */
package IAP;

import static IAP.FakeBillingClient.details;
import static IAP.FakeBillingClient.purchase;
import static IAP.FakeBillingClient.result;
import static org.cocos2dx.cpp.GameHost.calls;
import static org.cocos2dx.cpp.GameHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import com.android.billingclient.api.BillingClient.BillingResponseCode;

import java.security.KeyPair;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.cpp.GameHost;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IAPManagerTest {
    /**
     * One key pair for the whole class. Its private key signs fake purchases, and its public key,
     * passed to install, lets those signatures verify.
     */
    private static KeyPair keys;

    @BeforeClass
    public static void makeKeys() throws Exception {
        keys = FakeBillingClient.newKeyPair();
    }

    @Before
    public void launch() {
        // Relaunching before every test gives each one fresh managers and an empty log, so
        // calls(...) shows only that test's reports.
        GameHost.launch();
    }

    private static List<String> purchaseReports() {
        // Keeps only purchase reports, those starting with jniPurchase, and drops the price and
        // localization calls that also log under Native.
        return calls("Native").stream().filter(call -> call.startsWith("jniPurchase")).toList();
    }

    private static String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null when no alert was made or the latest was dismissed. Tests dismiss each alert
        // they have checked so a later check cannot see a stale one.
        return alert == null || !alert.isShowing() ? null : String.valueOf(shadowOf(alert).getMessage());
    }

    @Test
    public void withoutAPlayStoreInitPricesAndPurchasesEndUnpaid() {
        // No fake client is installed here, so the test expects the price update to fail, the
        // purchase to fail with code 0, and the generic failure alert to show.
        IAPManager.staticInit();
        IAPManager.staticUpdateAllPrices(new String[]{"coins_100"});
        IAPManager.staticPurchaseProduct("coins_100", true);
        idle();
        assertEquals(Arrays.asList("jniUpdateAllPricesFailed()", "jniPurchaseFailed(coins_100, 0)"),
                calls("Native").stream().filter(call -> !call.startsWith("jniGetLocalized")).toList());
        assertEquals("PurchaseFailedMessage", alertMessage());
    }

    @Test
    public void ownedPurchasesAreReportedAndConsumed() throws Exception {
        FakeBillingClient billing = FakeBillingClient.install(FakeBillingClient.publicKey(keys));
        // The last argument shows up as the reported quantity, so this purchase is expected to
        // report 3.
        billing.owned.add(purchase(keys.getPrivate(), "\"coins_100\"", 0, 3));
        // One purchase covering two products is expected as a single
        // jniPurchaseCompletedMutiProducts report listing both IDs.
        billing.owned.add(purchase(keys.getPrivate(), "\"gems_10\",\"gems_20\"", 0, 1));
        // This purchase's third argument is 4 rather than 0, and the test expects it to be neither
        // reported nor consumed.
        billing.owned.add(purchase(keys.getPrivate(), "\"gems_50\"", 4, 1));
        // Resuming makes the manager look up owned purchases; AppActivityTest sees this as
        // queryPurchases(inapp).
        IAPManager.sharedInstance().onResume();
        idle();

        assertEquals(Arrays.asList("jniPurchaseCompletedQuantity(coins_100, GPA., 3, true)",
                "jniPurchaseCompletedMutiProducts([gems_10, gems_20], GPA., 1, true)"), purchaseReports());
        // The fake's consume token is "token-" followed by the comma-joined product IDs.
        assertTrue(billing.calls.containsAll(Arrays.asList("consume(token-coins_100)", "consume(token-gems_10,gems_20)")));
        assertFalse(billing.calls.contains("consume(token-gems_50)"));
    }

    @Test
    public void pricesAreReportedOrFail() throws Exception {
        // No key is given because price queries involve no signature check.
        FakeBillingClient billing = FakeBillingClient.install(null);
        billing.details.add(details("coins_100", "$0.99"));
        billing.details.add(details("gems_10", "$1.99"));
        IAPManager.staticUpdateAllPrices(new String[]{"coins_100", "gems_10"});
        // An empty ID list is expected to fail without a query: three updates are made but only
        // two queries reach the client.
        IAPManager.staticUpdateAllPrices(new String[0]);
        // With ERROR as the details code, the query is still made but reports failure.
        billing.detailsCode = BillingResponseCode.ERROR;
        IAPManager.staticUpdateAllPrices(new String[]{"coins_100"});
        idle();

        assertEquals(Arrays.asList("querySkuDetails[coins_100, gems_10]", "querySkuDetails[coins_100]"),
                billing.calls.stream().filter(call -> call.startsWith("query")).toList());
        assertEquals(Arrays.asList("jniUpdateAllPricesSuccess([coins_100, gems_10], [$0.99, $1.99])",
                "jniUpdateAllPricesFailed()", "jniUpdateAllPricesFailed()"), calls("Native"));
    }

    @Test
    public void aPurchaseWaitsThenCompletesAndIsAcknowledged() throws Exception {
        FakeBillingClient billing = FakeBillingClient.install(FakeBillingClient.publicKey(keys));
        // Details for the product must be queued, otherwise no launchBillingFlow is expected.
        billing.details.add(details("no_ads", "$2.99"));
        IAPManager.staticPurchaseProduct("no_ads", false);
        // The waiting dialog shows before any idling, so it is put up while the purchase call is
        // still running.
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        assertTrue(billing.calls.contains("launchBillingFlow(no_ads)"));

        // The test calls the listener directly, as the Play Store would once the flow ends.
        billing.manager.onPurchasesUpdated(result(BillingResponseCode.OK),
                Arrays.asList(purchase(keys.getPrivate(), "\"no_ads\"", 0, 1)));
        idle();
        assertFalse(waiting.isShowing());
        assertEquals(Arrays.asList("jniPurchaseCompletedQuantity(no_ads, GPA., 1, true)"), purchaseReports());
        // This purchase was started with false as the second argument and is expected to be
        // acknowledged.
        assertTrue(billing.calls.contains("acknowledge(token-no_ads)"));
        // No sku is expected to remain pending once the purchase completes.
        assertNull(billing.manager.pendingSku);
    }

    @Test
    public void failuresReportTheirCodeWithTheAlertsTheyAllow() throws Exception {
        FakeBillingClient billing = FakeBillingClient.install(FakeBillingClient.publicKey(keys));
        billing.details.add(details("coins_100", "$0.99"));

        // An empty product ID fails at once with code 0 and the generic alert; no idle is needed.
        IAPManager.staticPurchaseProduct("", true);
        assertEquals("PurchaseFailedMessage", alertMessage());

        IAPManager.staticPurchaseProduct("coins_100", true);
        // Signed with a newly made pair, so checking it against the installed key fails: expected
        // code 7 and the invalid-receipt alert.
        billing.manager.onPurchasesUpdated(result(BillingResponseCode.OK),
                Arrays.asList(purchase(FakeBillingClient.newKeyPair().getPrivate(), "\"coins_100\"", 0, 1)));
        idle();
        assertEquals("PurchaseFailedMessageInvalidReceipt", alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        IAPManager.staticPurchaseProduct("coins_100", true);
        // A cancel is expected to report code 1 with no alert.
        billing.manager.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        idle();
        assertNull(alertMessage());

        // Clearing the calls ensures the queryPurchases asserted below comes from the
        // already-owned path.
        billing.calls.clear();
        IAPManager.staticPurchaseProduct("coins_100", true);
        // Already owned: expected code 9, the AlreadyHave alert, and a fresh lookup of owned
        // purchases.
        billing.manager.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
        idle();
        assertEquals("AlreadyHaveItemMessage", alertMessage());
        assertTrue(billing.calls.contains("queryPurchases(inapp)"));

        assertEquals(Arrays.asList("jniPurchaseFailed(, 0)", "jniPurchaseFailed(coins_100, 7)",
                "jniPurchaseFailed(coins_100, 1)", "jniPurchaseFailed(coins_100, 9)"), purchaseReports());
    }

    @Test
    public void launchFailuresMapToTheGameErrorCodes() throws Exception {
        FakeBillingClient billing = FakeBillingClient.install(null);
        billing.details.add(details("coins_100", "$0.99"));
        // Expected mapping, traced against the list below: BILLING_UNAVAILABLE and
        // FEATURE_NOT_SUPPORTED give 2, ITEM_UNAVAILABLE gives 3, SERVICE_DISCONNECTED gives 4,
        // ITEM_NOT_OWNED gives 7 (the same code as an invalid receipt), and ERROR gives 0.
        int[] responses = {BillingResponseCode.BILLING_UNAVAILABLE, BillingResponseCode.FEATURE_NOT_SUPPORTED,
                BillingResponseCode.ITEM_UNAVAILABLE, BillingResponseCode.SERVICE_DISCONNECTED,
                BillingResponseCode.ITEM_NOT_OWNED, BillingResponseCode.ERROR};
        for (int response : responses) {
            // The launch code is set before each purchase call so that call fails with that
            // response.
            billing.launchCode = response;
            IAPManager.staticPurchaseProduct("coins_100", true);
        }
        idle();
        assertEquals(Arrays.asList("jniPurchaseFailed(coins_100, 2)", "jniPurchaseFailed(coins_100, 2)",
                "jniPurchaseFailed(coins_100, 3)", "jniPurchaseFailed(coins_100, 4)",
                "jniPurchaseFailed(coins_100, 7)", "jniPurchaseFailed(coins_100, 0)"), purchaseReports());
    }

    @Test
    public void alertModeDecidesWhichAlertsShow() {
        // Each row holds the alert mode, whether a success alert shows, and whether a failure
        // alert shows: 0 shows both, 1 success only, 2 failure only, 3 neither.
        int[][] modes = {{0, 1, 1}, {1, 1, 0}, {2, 0, 1}, {3, 0, 0}};
        for (int[] mode : modes) {
            IAPManager.staticSetSystemAlert(mode[0]);
            // An empty message shows the default PurchasedSuccess text.
            IAPManager.staticShowAlertPurchaseSuccess("");
            assertEquals(mode[1] == 1 ? "PurchasedSuccess" : null, alertMessage());
            if (mode[1] == 1) ShadowAlertDialog.getLatestAlertDialog().dismiss();
            IAPManager.staticPurchaseProduct("", true);
            assertEquals(mode[2] == 1 ? "PurchaseFailedMessage" : null, alertMessage());
            if (mode[2] == 1) ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        // Mode 3 from the last row is still set, so even a custom message shows no alert.
        IAPManager.staticShowAlertPurchaseSuccess("Thanks for the coins");
        assertNull(alertMessage());
        IAPManager.staticSetSystemAlert(1);
        // In mode 1 a non-empty message replaces the default text.
        IAPManager.staticShowAlertPurchaseSuccess("Thanks for the coins");
        assertEquals("Thanks for the coins", alertMessage());
    }
}
