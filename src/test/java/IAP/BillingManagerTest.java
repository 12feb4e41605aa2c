/*
 * Tests BillingManager against FakeBillingClient: queued work during connection, the SKU details
 * cache, sorting of purchase updates, and onResume. The listener turns each callback into a short
 * string in events. Each test builds its manager with the public half of a new RSA key pair, so
 * purchases signed with keys.getPrivate() pass the signature check.
 */
package IAP;

import static IAP.FakeBillingClient.details;
import static IAP.FakeBillingClient.purchase;
import static IAP.FakeBillingClient.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.GameHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private final List<String> events = new ArrayList<>();
    private KeyPair keys;
    private BillingManager manager;
    private FakeBillingClient billing;

    private final BillingListener listener = new BillingListener() {
        @Override public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) { events.add("details " + result.getResponseCode()); }
        @Override public void onPurchasesReceived(List<PurchaseRecord> purchases) {
            for (PurchaseRecord record : purchases) events.add("received " + record.getFirstSku());
        }
        @Override public void onPurchaseQueryResponse(List<Purchase> list) { events.add("pending " + list.get(0).getSkus()); }
        @Override public void onPurchaseRejected(List<Purchase> list) { events.add("rejected " + list.get(0).getSkus()); }
        @Override public void onPricesUpdateFailed() { events.add("prices failed"); }
        @Override public void onPurchaseError(int code, List<Purchase> list) { events.add("error " + code); }
        @Override public void onProductPurchaseFailed(String id, int code) { events.add("failed " + id + " " + code); }
    };

    @Before
    public void connect() throws Exception {
        GameHost.launch();
        keys = FakeBillingClient.newKeyPair();
        manager = new BillingManager(AppActivity.sharedInstance(), listener, FakeBillingClient.publicKey(keys));
        // attach replaces the client the constructor made; that is why billing.calls starts empty.
        billing = FakeBillingClient.attach(manager);
    }

    @Test
    public void workQueuedWhileConnectingRunsOnTheOutcome() throws Exception {
        billing.details.add(details("coins_100", "$0.99"));
        // Holding setup keeps the connection unanswered, so the details query and purchase below
        // have to wait in the manager.
        billing.holdSetup = true;
        manager.querySkuDetails(Arrays.asList(new ProductInfo(1, "coins_100")));
        manager.launchPurchase(new ProductInfo(1, "coins_100"));
        // Only the connection attempt has reached the client so far.
        assertEquals(Arrays.asList("startConnection"), billing.calls);
        billing.answerHeldSetup(BillingResponseCode.OK);
        // Once setup answers OK, the queued work runs in the order it was asked for: the details
        // query first, then the purchase flow.
        assertEquals(Arrays.asList("startConnection", "querySkuDetails[coins_100]", "launchBillingFlow(coins_100)"), billing.calls);

        // After the connection ends, both requests wait for a new connection. When that connection
        // fails, each reports a failure instead of running: the details callback, the price
        // failure, and the purchase failure with the setup code.
        billing.endConnection();
        manager.querySkuDetails(Arrays.asList(new ProductInfo(1, "coins_100")));
        manager.launchPurchase(new ProductInfo(1, "coins_100"));
        billing.answerHeldSetup(BillingResponseCode.SERVICE_UNAVAILABLE);
        assertEquals(Arrays.asList("details 0", "prices failed", "failed coins_100 " + BillingResponseCode.SERVICE_UNAVAILABLE), events);
    }

    @Test
    public void detailsCacheIsClearedOnErrorsButACancelOrAnOwnedItem() throws Exception {
        billing.details.add(details("coins_100", "$0.99"));
        ProductInfo coins = new ProductInfo(1, "coins_100");
        // Trace: the first launch queries details and flows; after a cancel and after
        // already-owned, the cached details are reused, so launches go straight to the flow. After
        // ERROR the cache is cleared, so the final launch queries again.
        int[] answers = {BillingResponseCode.USER_CANCELED, BillingResponseCode.ITEM_ALREADY_OWNED, BillingResponseCode.ERROR};
        for (int answer : answers) {
            manager.launchPurchase(coins);
            manager.onPurchasesUpdated(result(answer), null);
        }
        manager.launchPurchase(coins);
        assertEquals(Arrays.asList("startConnection", "querySkuDetails[coins_100]", "launchBillingFlow(coins_100)",
                "launchBillingFlow(coins_100)", "launchBillingFlow(coins_100)",
                "querySkuDetails[coins_100]", "launchBillingFlow(coins_100)"), billing.calls);
    }

    @Test
    public void aSubscriptionIsRefused() {
        manager.launchPurchase(new ProductInfo(3, "vip_month"));
        assertEquals(Arrays.asList("failed vip_month " + BillingResponseCode.FEATURE_NOT_SUPPORTED), events);
        // Type 3 is refused with FEATURE_NOT_SUPPORTED; only the connection reaches the client,
        // with no details query and no flow.
        assertEquals(Arrays.asList("startConnection"), billing.calls);
    }

    @Test
    public void updatesAreSortedIntoReceivedPendingAndRejected() throws Exception {
        // One update holds three purchases. coins_100 is signed with the manager's key and
        // purchased, so it is received. gems_10 is signed with another key, so it is rejected.
        // gems_50 has state 4, pending, so it goes to the query response.
        manager.onPurchasesUpdated(result(BillingResponseCode.OK), Arrays.asList(
                purchase(keys.getPrivate(), "\"coins_100\"", 0, 1),
                purchase(FakeBillingClient.newKeyPair().getPrivate(), "\"gems_10\"", 0, 1),
                purchase(keys.getPrivate(), "\"gems_50\"", 4, 1)));
        // A null result is reported as a purchase error with code ERROR.
        manager.onPurchasesUpdated(null, null);
        assertEquals(Arrays.asList("received coins_100", "rejected [gems_10]", "pending [gems_50]",
                "error " + BillingResponseCode.ERROR), events);
    }

    @Test
    public void resumeClearsAFlowInProgressOrRefreshesPurchases() {
        // A pending SKU stands for a purchase flow in progress. The first resume only clears it
        // and leaves the client alone; the next resume connects and queries in-app purchases.
        manager.pendingSku = "coins_100";
        manager.onResume();
        assertNull(manager.pendingSku);
        assertEquals(Arrays.asList(), billing.calls);
        manager.onResume();
        assertEquals(Arrays.asList("startConnection", "queryPurchases(inapp)"), billing.calls);
    }
}
