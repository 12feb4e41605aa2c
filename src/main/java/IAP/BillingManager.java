/*
 * Wraps a Play Billing client for the game: it keeps one connection, caches SKU details, launches
 * purchase flows and sorts incoming purchases into verified, rejected and pending batches for a
 * BillingListener. Work that needs the service goes through executeWhenConnected, which runs it at
 * once when connected or hands it to startConnection, where calls arriving during a setup are
 * queued and run once that setup finishes. The details cache and the queued task list each have
 * their own lock object. pendingSku marks a purchase flow in progress; it is set before launching
 * and cleared on failure, on resume and by the acknowledge and consume listeners.
 */
package IAP;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;

public class BillingManager implements com.android.billingclient.api.PurchasesUpdatedListener {
    /**
     * Base64 key used by verifySignature; while it is null every purchased item fails verification
     * and is reported as rejected.
     */
    private String publicKey = null;
    BillingClient billingClient = null;
    /**
     * connected turns true only when a setup returns OK and false again when a setup fails or the
     * service disconnects; connecting stays true from the start of a setup until its callback has
     * run every queued callback.
     */
    private boolean connected = false;
    private boolean connecting = false;
    private BillingListener listener = null;
    /**
     * Details keyed by SKU, filled by both detail queries and read by launchPurchase; every access
     * holds detailsLock.
     */
    private Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    private final Object detailsLock = new Object();
    /**
     * Callbacks queued while a setup is in progress; the whole list is swapped out under
     * pendingLock when the setup finishes.
     */
    private List<PendingTask> pendingTasks = new ArrayList<>();
    private final Object pendingLock = new Object();
    /**
     * Cleared by the acknowledge and consume listeners once a purchase containing this SKU has
     * been handled.
     */
    protected String pendingSku = null;
    /**
     * Builds the client with this object as purchase listener and pending purchases enabled, then
     * connects; on a successful setup it queries existing purchases, whose own
     * executeWhenConnected call runs at once because connected is already true.
     */
    public BillingManager(Activity activity, BillingListener listener, String skey)
    {
        publicKey = skey;
        this.listener = listener;
        connecting = false;
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        startConnection(new Runnable() {
            @Override
            public void run() {
                queryPurchases();
            }
        }, null);
    }

    /**
     * Returns false instead of throwing when no key is set or the key cannot be parsed
     * (IOException); runtime exceptions from the verifier still propagate.
     */
    private boolean verifySignature(String originalJson, String signature)
    {
        if(publicKey == null) return false;
        try {
            return SignatureVerifier.verifyPurchase(
                    publicKey, originalJson, signature
            );
        } catch (java.io.IOException e) {
        }
        return false;
    }

    /**
     * Already acknowledged purchases are skipped so no second request is sent; the task runs once
     * connected and has no failure callback.
     */
    public void acknowledgePurchase(Purchase purchase)
    {
        if(purchase == null) return;
        if(purchase.isAcknowledged()) return;
        executeWhenConnected(new AcknowledgeTask(this, purchase), null);
    }

    /**
     * Unlike acknowledgePurchase there is no state check here; only a null purchase is ignored.
     */
    public void consumePurchase(Purchase purchase)
    {
        if(purchase == null) return;
        executeWhenConnected(new ConsumeTask(this, purchase), null);
    }

    /**
     * Used when the SKU is not cached: queries details for that one SKU with its own type, caches
     * every returned entry, then launches the flow for the match. Every path that does not end in
     * a launched flow clears pendingSku and reports onProductPurchaseFailed: a query answering
     * SERVICE_UNAVAILABLE is reported with that code, an OK answer without the SKU with
     * ITEM_UNAVAILABLE, and a launch returning an error with the launch's code.
     */
    protected void fetchDetailsAndLaunch(ProductInfo info)
    {
        List<String> skuList = new ArrayList<>();
        skuList.add(info.getSku());
        SkuDetailsParams params =
                SkuDetailsParams.newBuilder()
                        .setSkusList(skuList)
                        .setType(info.getSkuType())
                        .build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null)
                {
                    SkuDetails dst = null;
                    synchronized (detailsLock) {
                        for(SkuDetails details : list)
                        {
                            String sku = details.getSku();
                            if(sku == null) continue;
                            skuDetailsMap.put(sku, details);
                            if(TextUtils.equals(info.getSku(), sku))
                            {
                                dst = details;
                            }
                        }
                    }
                    if(dst != null)
                    {
                        // Subscriptions never reach the flow here: they are reported as
                        // FEATURE_NOT_SUPPORTED even though their details were just found and
                        // cached.
                        if(TextUtils.equals(info.getSkuType(), BillingClient.SkuType.SUBS)) {
                            pendingSku = null;
                            listener.onProductPurchaseFailed(info.getSku(), BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED);
                            return;
                        }
                        pendingSku = dst.getSku();
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(dst)
                                .build();
                        // The result variable is reused so that a failed launch drops out of this
                        // block and is reported with the launch's code at the end.
                        billingResult = billingClient.launchBillingFlow(AppActivity.sharedInstance(), flowParams);
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        {
                            return;
                        }
                    }
                    else
                    {
                        pendingSku = null;
                        listener.onProductPurchaseFailed(info.getSku(),
                                BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
                        return;
                    }
                }
                // Reached when the query failed or returned a null list, or when the launch did
                // not return OK.
                pendingSku = null;
                listener.onProductPurchaseFailed(info.getSku(), billingResult.getResponseCode());
            }
        });
    }

    /**
     * Runs onSuccess on the calling thread only when a setup succeeded and the client reports
     * ready; otherwise a new connection is started, or the callbacks are queued if a setup is
     * already under way. onSuccess is run without a null check on the direct path.
     */
    protected void executeWhenConnected(Runnable onSuccess, Runnable onFailure)
    {
        if(connected && billingClient != null && billingClient.isReady())
        {
            onSuccess.run();
            return;
        }
        startConnection(onSuccess, onFailure);
    }

    /**
     * Returns false without a client; otherwise true only when the subscriptions feature check
     * answers OK.
     */
    protected boolean isSubscriptionSupported()
    {
        if(billingClient == null) return false;
        return billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
                .getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    public void onResume()
    {
        if(connecting) return;
        // a purchase flow was in progress: clear it instead of refreshing purchases
        if(pendingSku == null)
        {
            // An OK, non-empty answer is handed to onPurchasesUpdated just like a live update.
            queryPurchases();
        }
        else
        {
            pendingSku = null;
        }
    }

    /**
     * Handles both live updates from the billing flow and answers forwarded by queryPurchases. On
     * OK with a list, a PURCHASED entry with a valid signature becomes a PurchaseRecord, one with
     * an invalid signature is rejected, PENDING entries are collected, and null or other states
     * are dropped; each non-empty batch gets its own listener call. Every other outcome, including
     * a null result or list, goes to onPurchaseError.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // A null result counts as ERROR so it takes the failure path below.
        int result = billingResult != null ? billingResult.getResponseCode() : BillingClient.BillingResponseCode.ERROR;
        if(result == BillingClient.BillingResponseCode.OK && list != null)
        {
            List<PurchaseRecord> receivedData = new ArrayList<>();
            List<Purchase> rejectedData = new ArrayList<>();
            List<Purchase> pendingData = new ArrayList<>();
            for(Purchase p : list)
            {
                if(p != null
                        && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                {
                    if(isPurchaseValid(p))
                    {
                        receivedData.add(new PurchaseRecord(p));
                    }
                    else
                    {
                        rejectedData.add(p);
                    }
                }
                else if(p != null
                        && p.getPurchaseState() == Purchase.PurchaseState.PENDING)
                {
                    pendingData.add(p);
                }
            }
            if(receivedData.size() > 0)
            {
                listener.onPurchasesReceived(receivedData);
            }
            if(rejectedData.size() > 0)
            {
                listener.onPurchaseRejected(rejectedData);
            }
            if(pendingData.size() > 0)
            {
                // Pending purchases go to onPurchaseQueryResponse, kept apart from the verified
                // batch.
                listener.onPurchaseQueryResponse(pendingData);
            }
        }
        else
        {
            // Cancelling or already owning the item keeps the details cache; any other error
            // empties it so the next launch fetches fresh details.
            if(result != BillingClient.BillingResponseCode.USER_CANCELED
                    && result != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
            {
                synchronized (detailsLock) {
                    skuDetailsMap.clear();
                }
            }
            listener.onPurchaseError(result, list);
        }

    }

    /**
     * A null product is reported as ITEM_UNAVAILABLE with a null SKU. Otherwise, once connected,
     * subscriptions fail with FEATURE_NOT_SUPPORTED, cached details launch the flow directly and
     * uncached ones go through fetchDetailsAndLaunch; a failed connection setup reports
     * SERVICE_UNAVAILABLE.
     */
    public void launchPurchase(ProductInfo info)
    {
        if(info == null)
        {
            if(listener != null)
                listener.onProductPurchaseFailed(null, BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
            return;
        }
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                if(TextUtils.equals(info.getSkuType(), BillingClient.SkuType.SUBS)
                    && !isSubscriptionSupported())
                {
                    listener.onProductPurchaseFailed(info.getSku(), BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED);
                    return;
                }
                String sku = info.getSku();
                SkuDetails dst = null;
                synchronized (detailsLock)
                {
                    if(skuDetailsMap.containsKey(sku))
                    {
                        dst = skuDetailsMap.get(sku);
                    }
                }
                if(dst == null)
                {
                    fetchDetailsAndLaunch(info);
                }
                else
                {
                    // As in fetchDetailsAndLaunch, a cached subscription is refused too, so both
                    // launch paths only ever start flows for in-app products.
                    if(TextUtils.equals(info.getSkuType(), BillingClient.SkuType.SUBS)) {
                        pendingSku = null;
                        listener.onProductPurchaseFailed(info.getSku(), BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED);
                        return;
                    }
                    // Set before the launch call and cleared again below if the launch does not
                    // return OK.
                    pendingSku = sku;
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(dst)
                            .build();
                    BillingResult result = billingClient.launchBillingFlow(AppActivity.sharedInstance(), flowParams);
                    if(result.getResponseCode() != BillingClient.BillingResponseCode.OK)
                    {
                        pendingSku = null;
                        if(listener != null)
                            listener.onProductPurchaseFailed(sku, result.getResponseCode());
                        // A failed launch empties the whole cache, forcing fresh details on the
                        // next attempt.
                        synchronized (detailsLock)
                        {
                            skuDetailsMap.clear();
                        }
                    }
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onProductPurchaseFailed(info.getSku(), BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE);
            }
        });
    }

    /**
     * Queries owned in-app purchases and, when subscriptions are supported, owned subscriptions as
     * two separate async calls; each OK, non-empty answer goes to onPurchasesUpdated on its own,
     * so the listener can receive two batches. Empty or failed answers produce no callback.
     */
    protected void queryPurchases()
    {
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                        && list != null && list.size() > 0)
                                {
                                    onPurchasesUpdated(billingResult, list);
                                }
                            }
                        });
                if(isSubscriptionSupported() == true)
                {
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                            new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                            && list != null && list.size() > 0)
                                    {
                                        onPurchasesUpdated(billingResult, list);
                                    }
                                }
                            });
                }
            }
        }, null);
    }

    /**
     * Reports onPricesUpdateFailed for a null or empty list or a failed connection setup.
     * Otherwise queries in-app details for every entry with a SKU whose type is not 3, caches what
     * comes back and forwards the raw result and list to the listener.
     */
    public void querySkuDetails(List<ProductInfo> productInfos)
    {
        if(productInfos == null || productInfos.isEmpty() == true)
        {
            if(listener != null)
                listener.onPricesUpdateFailed();
            return;
        }
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                List<String> skuList = new ArrayList<>();
                for(ProductInfo info : productInfos)
                {
                    if(info == null || info.getSku() == null) continue;
                    // type 3 marks a subscription
                    if(info.getType() == 3) continue;
                    skuList.add(info.getSku());
                }
                SkuDetailsParams params =
                        SkuDetailsParams.newBuilder()
                                .setSkusList(skuList)
                                .setType(BillingClient.SkuType.INAPP)
                                .build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                        // An exception while caching is swallowed so the listener below is still
                        // called with the response.
                        try {
                            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                    && list != null && list.size() > 0)
                            {
                                synchronized (detailsLock) {
                                    for(SkuDetails details : list)
                                    {
                                        String sku = details.getSku();
                                        if(sku == null) continue;
                                        skuDetailsMap.put(sku, details);
                                    }
                                }
                            }
                        }catch (Exception e) {}
                        if(listener != null)
                            listener.onSkuDetailsResponse(billingResult, list);
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
                if(listener != null)
                    listener.onPricesUpdateFailed();
            }
        });
    }

    /**
     * Only one setup runs at a time: while connecting, the callbacks are queued as a PendingTask,
     * and a call with both callbacks null is dropped. A missing client is rebuilt from the shared
     * activity. When the setup finishes, this call's own callback runs first, then the matching
     * callback of each queued task in queue order.
     */
    public void startConnection(Runnable onSuccess, Runnable onFailure)
    {
        if(connecting) {
            if(onSuccess != null || onFailure != null)
            {
                synchronized (pendingLock) {
                    PendingTask mtask = new PendingTask();
                    mtask.onSuccess = onSuccess;
                    mtask.onFailure = onFailure;
                    pendingTasks.add(mtask);
                }
            }
            return;
        }
        if(billingClient == null) {
            billingClient = BillingClient.newBuilder(AppActivity.sharedInstance())
                    .setListener(this).enablePendingPurchases()
                    .build();
        }
        connecting = true;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Set before any callback runs so executeWhenConnected calls made from those
                    // callbacks can go straight to the client.
                    connected = true;
                    if(onSuccess != null) onSuccess.run();
                    List<PendingTask> lst = null;
                    // The queued list is taken and replaced under the lock and run outside it, so
                    // tasks added meanwhile go to the fresh list rather than the one being
                    // iterated.
                    synchronized (pendingLock) {
                        if(pendingTasks.size() > 0) {
                            lst = pendingTasks;
                            pendingTasks = new ArrayList<>();
                        }
                    }
                    if(lst != null) {
                        for (PendingTask mtask : lst) {
                            if(mtask.onSuccess != null) mtask.onSuccess.run();
                        }
                    }
                } else {
                    connected = false;
                    if(onFailure != null) onFailure.run();
                    List<PendingTask> lst = null;
                    synchronized (pendingLock) {
                        if(pendingTasks.size() > 0) {
                            lst = pendingTasks;
                            pendingTasks = new ArrayList<>();
                        }
                    }
                    if(lst != null) {
                        for (PendingTask mtask : lst) {
                            if(mtask.onFailure != null) mtask.onFailure.run();
                        }
                    }
                }
                // Cleared only after all callbacks ran; until then further startConnection calls
                // keep queueing.
                connecting = false;
            }

            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
                connecting = false;
            }
        });
    }

    /**
     * Valid only when the purchase's original JSON verifies against its signature with the
     * configured key.
     */
    protected boolean isPurchaseValid(Purchase purchase)
    {
        return purchase != null
                && verifySignature(purchase.getOriginalJson(), purchase.getSignature());
    }

}
