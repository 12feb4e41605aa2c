/*
 * Replaces BillingClient in tests. Connection state lives in one flag: setup sets it,
 * endConnection clears it, and isReady and getConnectionState read it. attach swaps the fake into
 * a BillingManager, and install also puts that manager into the IAPManager singleton by
 * reflection. Static helpers build results, SKU details, RSA key pairs and signed purchases, so
 * the manager's signature check runs on real signatures.
 */
package IAP;

import android.app.Activity;
import android.util.Base64;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;

/**
 * A Play Store for tests: answers each billing call as the test sets it, at once, and records
 * what it was asked in calls. The real client has no Play Store to reach here.
 */
public class FakeBillingClient extends BillingClient {
    public static final int OK = BillingResponseCode.OK;

    /**
     * Code for each startConnection that is not held; only OK marks the client ready.
     */
    public int setupCode = OK;
    /** When set, connection attempts stay unanswered; the last one waits in heldSetup. */
    public boolean holdSetup = false;
    /**
     * Each held attempt overwrites this, and answerHeldSetup answers whichever listener came last.
     */
    private BillingClientStateListener heldSetup = null;
    public int detailsCode = OK;
    public final List<SkuDetails> details = new ArrayList<>();
    public final List<Purchase> owned = new ArrayList<>();
    public int launchCode = OK;
    public final List<String> calls = new ArrayList<>();
    /**
     * Kept so launchBillingFlow can log the SKU the manager has set as pending.
     */
    public final BillingManager manager;
    /**
     * True only after a setup answered OK, and false again after endConnection.
     */
    private boolean ready = false;

    private FakeBillingClient(BillingManager manager) {
        this.manager = manager;
    }

    /** Puts a new fake behind the manager, in place of the real client it made. */
    public static FakeBillingClient attach(BillingManager manager) {
        FakeBillingClient fake = new FakeBillingClient(manager);
        // Done after the manager is constructed, so whatever the constructor did with its own
        // client never shows up in calls.
        manager.billingClient = fake;
        return fake;
    }

    /**
     * Gives IAPManager a BillingManager that checks signatures with the given key and talks to a
     * new fake.
     */
    public static FakeBillingClient install(String publicKey) {
        try {
            IAPManager iap = IAPManager.sharedInstance();
            // Reuses IAPManager's own listener, so the replacement manager reports to the same
            // callbacks.
            Field listener = IAPManager.class.getDeclaredField("m_billingListener");
            listener.setAccessible(true);
            BillingManager manager = new BillingManager(AppActivity.sharedInstance(),
                    (BillingListener) listener.get(iap), publicKey);
            FakeBillingClient fake = attach(manager);
            Field field = IAPManager.class.getDeclaredField("m_billingManager");
            field.setAccessible(true);
            field.set(iap, manager);
            return fake;
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field turns into a test failure, not a silent skip.
            throw new AssertionError(e);
        }
    }

    public static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public static SkuDetails details(String sku, String price) throws Exception {
        // Minimal SKU JSON with the product ID, type inapp and the price string.
        return new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"" + price + "\"}");
    }

    public static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // Each call makes a new pair, so a purchase signed with another pair fails the check.
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    public static String publicKey(KeyPair keys) {
        // NO_WRAP gives the key as one line with no line breaks.
        return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    public static String sign(PrivateKey key, String data) throws Exception {
        // Signs the exact bytes of the given string; purchase signs the same JSON it hands to
        // Purchase, so the signature matches that text.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(data.getBytes());
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    /** A purchase of the given products, signed with the key; state 4 is pending. */
    public static Purchase purchase(PrivateKey key, String skus, int state, int quantity) throws Exception {
        // skus goes into the array as written, quotes included; the token is "token-" plus skus
        // without quotes, so "\"gems_50\"" gives token-gems_50.
        String json = "{\"orderId\":\"GPA.\",\"productIds\":[" + skus + "],\"purchaseToken\":\"token-"
                + skus.replace("\"", "") + "\",\"purchaseState\":" + state + ",\"quantity\":" + quantity
                + ",\"acknowledged\":false}";
        // A null key gives an empty signature.
        return new Purchase(json, key == null ? "" : sign(key, json));
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        calls.add("startConnection");
        if (holdSetup) {
            // The listener is kept unanswered until the test calls answerHeldSetup.
            heldSetup = listener;
        } else {
            finishSetup(listener, setupCode);
        }
    }

    public void answerHeldSetup(int code) {
        // Needs an earlier held startConnection; otherwise heldSetup is still null.
        finishSetup(heldSetup, code);
    }

    private void finishSetup(BillingClientStateListener listener, int code) {
        // ready is set before the listener runs, so work the manager starts in the callback sees a
        // ready client.
        ready = code == OK;
        listener.onBillingSetupFinished(result(code));
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        // Every feature is reported unsupported, whatever is asked.
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        calls.add("querySkuDetails" + params.getSkusList());
        List<SkuDetails> answer = new ArrayList<>();
        for (SkuDetails item : details) {
            // Only details for SKUs that were asked for are returned, and a non-OK detailsCode
            // sends null instead of a list.
            if (params.getSkusList().contains(item.getSku())) answer.add(item);
        }
        listener.onSkuDetailsResponse(result(detailsCode), detailsCode == OK ? answer : null);
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Logs the manager's pendingSku instead of reading the flow params, so it shows what the
        // manager set before launching.
        calls.add("launchBillingFlow(" + manager.pendingSku + ")");
        return result(launchCode);
    }

    @Override
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        calls.add("queryPurchases(" + skuType + ")");
        // The listener gets a copy, so changes to it do not touch the test's owned list.
        listener.onQueryPurchasesResponse(result(OK), new ArrayList<>(owned));
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        calls.add("consume(" + params.getPurchaseToken() + ")");
        // Each consume succeeds and echoes back the purchase token.
        listener.onConsumeResponse(result(OK), params.getPurchaseToken());
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        calls.add("acknowledge(" + params.getPurchaseToken() + ")");
        // Each acknowledge succeeds.
        listener.onAcknowledgePurchaseResponse(result(OK));
    }

    @Override
    public int getConnectionState() {
        return ready ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        // Throws, so any call to the synchronous query fails the test.
        throw new UnsupportedOperationException();
    }

    @Override
    public void endConnection() {
        // Only clears ready; the next request has to call startConnection again, which is logged
        // again.
        ready = false;
    }

    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        throw new UnsupportedOperationException();
    }
}
