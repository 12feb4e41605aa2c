/*
 * Bridges native game code to Google Play Billing. Static entry points called from C++ hop onto
 * the UI thread, where a lazily created singleton drives a BillingManager, and results go back to
 * C++ through the jni methods posted to the GL thread. One product ID, m_purchasingProductID,
 * marks the purchase the user is waiting on. The listener callbacks compare events against it to
 * decide whether to close the modal waiting screen, show a failure alert and report failure, and
 * they clear it once that purchase is settled. ProductInfo records are cached by SKU so that price
 * lookups and purchases share one object, including its consumable type, which decides whether a
 * received purchase is consumed or acknowledged. Price updates and purchases create the
 * BillingManager on demand if staticInit has not already done so.
 */
package IAP;

import Bigcool2D.Localization.BCLocalizedString;

import Global.GlobalConfig;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;

public class IAPManager {
    /**
     * Created lazily by sharedInstance; the lock below guards only its creation.
     */
    private static IAPManager __sharedIAPManagerInstance;
    private static final Object __shareIAPManagerLock = new Object();
    /**
     * Built once in the constructor and handed to the BillingManager created by init, so billing
     * results flow through its methods.
     */
    private BillingListener m_billingListener = null;

    /**
     * Stays null until init runs, which happens from staticInit, a price update, a purchase or a
     * received purchase.
     */
    private BillingManager m_billingManager = null;
    /**
     * Product records keyed by SKU. Entries are added but never replaced or removed here, so the
     * first ProductInfo stored for a SKU is the one later updated with its type and SKU details.
     */
    private Map<String, ProductInfo> m_productsCache = new HashMap<String, ProductInfo>();
    /**
     * SKU of the purchase the user started and is waiting on, or null when none is pending. It is
     * set by purchaseProduct and cleared by whichever callback settles it. Several callbacks
     * ignore events while it is null.
     */
    private String m_purchasingProductID = null;
    /**
     * Waiting dialog used when android.app.ProgressDialog can be loaded; the class check in
     * showWaitingScreen chooses between this field and m_dialogNew.
     */
    private ProgressDialog m_dialog = null;
    /**
     * Fallback waiting dialog, an AlertDialog holding a spinner and text, used when ProgressDialog
     * cannot be loaded.
     */
    private AlertDialog m_dialogNew = null;
    /**
     * Alert mode set from native code: 0 shows both success and failure alerts, 1 shows only
     * success, 2 shows only failure, and any other value shows neither.
     */
    private int m_systemAlert = 0;

    /**
     * Localization table passed to every localizedString lookup.
     */
    private static final String kIAPManagerTextFile = "Text/IAP/IAPText.plist";

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////
    /////
    /////     C++ declaration following
    /////
    /////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static native void jniUpdateAllPricesSuccess(String[] productIDs, String[] prices);
    public static native void jniUpdateAllPricesFailed();
    public static native void jniPurchaseCompleted(String productID, String quotationID, boolean showAlert);
    public static native void jniPurchaseCompletedQuantity(String productID, String quotationID, int quantity, boolean showAlert);
    public static native void jniPurchaseCompletedMutiProducts(String[] productIDs, String quotationID, int quantity, boolean showAlert);
    /**
     * errorCode is one of the small app codes (0, 1, 2, 3, 4, 7 or 9) produced by
     * errorCodeFromResponse or passed as literals, not a raw billing response code.
     */
    public static native void jniPurchaseFailed(String productID, int errorCode);
    /**
     * Consulted by isConsumableProduct only when the cached ProductInfo has no known type.
     */
    public static native boolean jniIsConsumableProduct(String productID);

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////
    /////
    /////     Calling from C++ (static interface)
    /////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    //----------------------------------------------------------------------------------------
    // Init the billing manager
    //
    //----------------------------------------------------------------------------------------
    public static void staticInit() {
        // Each static entry point posts its work to the UI thread, so the call from C++ returns at
        // once and the BillingManager and any dialogs are created on the UI thread.
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IAPManager.sharedInstance().init();
            }
        });
    }

    //----------------------------------------------------------------------------------------
    // Update all prices of in-app products
    //
    //----------------------------------------------------------------------------------------
    public static void staticUpdateAllPrices(final String[] productIDs) {
        // updateAllPrices runs later on the UI thread; the result reaches C++ only through
        // jniUpdateAllPricesSuccess or jniUpdateAllPricesFailed.
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IAPManager.sharedInstance().updateAllPrices(productIDs);
            }
        });
    }

    //----------------------------------------------------------------------------------------
    // Purchase product
    //
    //----------------------------------------------------------------------------------------
    public static void staticPurchaseProduct(final String productID, final boolean consumable) {
        // The consumable flag is stored on the cached ProductInfo as type 1 or 2 before the
        // purchase launches, and that type later decides between consume and acknowledge.
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IAPManager.sharedInstance().purchaseProduct(productID, consumable);
            }
        });
    }

    /**
     * An empty message is replaced by the localized PurchasedSuccess text; nothing appears when
     * m_systemAlert disables success alerts.
     */
    public static void staticShowAlertPurchaseSuccess(final String message) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IAPManager.sharedInstance().showAlertPurchaseSuccess(message);
            }
        });
    }

    /**
     * Changes only which Java alerts appear; purchase results are still reported to native code,
     * and the showAlert flag passed with them reflects this mode.
     */
    public static void staticSetSystemAlert(final int alertMode) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IAPManager.sharedInstance().m_systemAlert = alertMode;
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////
    /////
    /////     Life Cycle management
    /////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////


    //----------------------------------------------------------------------------------------
    // On Destroy.
    //
    //----------------------------------------------------------------------------------------
    public void onDestroy(){
        // Closes any waiting dialog so it does not outlive the activity; billing state and the
        // pending product ID are left unchanged.
        dismissWaitingScreen();
    }


    //----------------------------------------------------------------------------------------
    // On Resume.
    //
    //----------------------------------------------------------------------------------------
    public void onResume(){
        // Forwarded only after billing has been initialized.
        if(m_billingManager != null){
            m_billingManager.onResume();
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////
    /////
    /////     Internal
    /////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    //----------------------------------------------------------------------------------------
    // Constructor
    //
    //----------------------------------------------------------------------------------------
    public IAPManager(){
        // The listener's methods are the only path by which billing results reach this class. Most
        // UI calls below pass onUiThread=true, so their dialogs are touched through runOnUiThread
        // whatever thread the callback arrives on.
        m_billingListener = new BillingListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                try {
                    // A non-OK result, a null list or an empty list all count as failure. Entries
                    // with a null SKU or price are skipped, so the two arrays stay parallel. For
                    // example, details for "a" priced "1.00" plus one entry with a null price
                    // yield ["a"] and ["1.00"].
                    if (billingResult.getResponseCode() == BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size() > 0) {
                        List<String> productIDs = new ArrayList<String>();
                        List<String> prices = new ArrayList<String>();
                        Iterator<SkuDetails> iterator = skuDetailsList.iterator();
                        while (iterator.hasNext()) {
                            SkuDetails skuDetails = iterator.next();
                            String productID = skuDetails.getSku();
                            String price = skuDetails.getPrice();
                            if (productID != null && price != null) {
                                productIDs.add(productID);
                                prices.add(price);

                                // Attaches the details to the cached ProductInfo. SKUs missing
                                // from the cache are still reported to native code, but nothing is
                                // stored for them.
                                ProductInfo productInfo = getProduct(productID);
                                if (productInfo != null) {
                                    productInfo.setSkuDetails(skuDetails);
                                }
                            }
                        }

                        String[] productIDArray = new String[productIDs.size()];
                        String[] pricesArray = new String[prices.size()];
                        productIDs.toArray(productIDArray);
                        prices.toArray(pricesArray);
                        onCallbackUpdateAllPricesSuccess(productIDArray, pricesArray);
                    } else {
                        onCallbackUpdateAllPricesFailed();
                    }
                } catch (Exception e) {
                    onCallbackUpdateAllPricesFailed();
                }
            }

            @Override
            public void onPurchasesReceived(List<PurchaseRecord> purchaseHistory) {
                // A null or empty list does nothing. Each record is reported as a success, whether
                // or not it matches the pending product.
                if (purchaseHistory != null && !purchaseHistory.isEmpty()) {
                    // init ensures that m_billingManager is set before the consume or acknowledge
                    // call below.
                    if (m_billingManager == null) {
                        init();
                    }
                    Iterator<PurchaseRecord> iterator = purchaseHistory.iterator();
                    while (iterator.hasNext()) {
                        PurchaseRecord record = iterator.next();
                        // Only a record that contains the pending SKU closes the waiting screen
                        // and clears the pending ID; other records are still reported and then
                        // consumed or acknowledged.
                        if (record.hasSku(m_purchasingProductID)) {
                            dismissWaitingScreen(true);
                            m_purchasingProductID = null;
                        }

                        onCallbackPurchaseSuccess(record);
                        // The type comes from the first SKU only, so a multi-SKU record is
                        // consumed or acknowledged as a whole according to that SKU.
                        boolean isConsumable = isConsumableProduct(record.getFirstSku());
                        if (isConsumable) {
                            m_billingManager.consumePurchase(record.getPurchase());
                        } else {
                            m_billingManager.acknowledgePurchase(record.getPurchase());
                        }
                    }
                }
            }

            @Override
            public void onPurchaseQueryResponse(List<Purchase> purchaseHistory) {
                // Matters only while a purchase is pending. The pending ID is not cleared here, so
                // a later callback still settles that purchase.
                if (m_purchasingProductID == null || purchaseHistory == null || purchaseHistory.isEmpty()) {
                    return;
                }
                try {
                    Iterator<Purchase> iterator = purchaseHistory.iterator();
                    while (iterator.hasNext()) {
                        // Finding the pending SKU among the queried purchases closes the waiting
                        // screen on the current thread, without reporting success or failure.
                        if(PurchaseRecord.containsSku(iterator.next(), m_purchasingProductID)){
                            dismissWaitingScreen();
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Any exceptions will not be handled.
                }
            }

            @Override
            public void onPurchaseError(int responseCode, List<Purchase> purchaseHistory) {
                // Cancellation and unavailable items close the waiting screen without an alert,
                // then fall through to the shared failure report below with code 1 or 3.
                if (responseCode == BillingResponseCode.USER_CANCELED
                        || responseCode == BillingResponseCode.ITEM_UNAVAILABLE) {
                    if (m_purchasingProductID == null) {
                        return;
                    }
                    dismissWaitingScreen(true);
                } else if (responseCode == BillingResponseCode.ITEM_ALREADY_OWNED) {

                    // For an owned item, it shows the alert, reports code 9 and clears the pending
                    // ID, then refreshes purchases. It returns early so the shared failure report
                    // below is not sent a second time.
                    if (m_purchasingProductID != null) {
                        showAlertPurchaseFailed(errorCodeFromResponse(responseCode), true);
                        onCallbackPurchaseFailed(m_purchasingProductID, 9);
                        m_purchasingProductID = null;

                        if(m_billingManager != null)
                        {
                            // Refreshing purchases, reconnecting first when needed, delivers the
                            // owned item through onPurchasesReceived.
                            m_billingManager.queryPurchases();
                        }
                    }

                    return;
                } else {
                    // Any other code shows an alert whose message follows the mapped error code;
                    // showAlertPurchaseFailed also closes the waiting screen.
                    if(m_purchasingProductID == null){
                        return;
                    }
                    showAlertPurchaseFailed(errorCodeFromResponse(responseCode), true);
                }

                // Shared tail for the cancel, unavailable and other-code branches: it reports the
                // mapped code and clears the pending ID. For example, SERVICE_DISCONNECTED maps to
                // 4 and shows ConnectFailedMessage.
                onCallbackPurchaseFailed(m_purchasingProductID, errorCodeFromResponse(responseCode));
                m_purchasingProductID = null;
            }

            @Override
            public void onPurchaseRejected(List<Purchase> purchaseHistory) {
                // Rejections of purchases other than the pending one are ignored. A match is
                // reported with code 7, the same code that ITEM_NOT_OWNED maps to, so the
                // invalid-receipt message is shown.
                if(m_purchasingProductID == null){
                    return;
                }

                Iterator<Purchase> iterator = purchaseHistory.iterator();
                while (iterator.hasNext()) {
                    if(PurchaseRecord.containsSku(iterator.next(), m_purchasingProductID)){

                        showAlertPurchaseFailed(7, true);
                        onCallbackPurchaseFailed(m_purchasingProductID, 7);
                        m_purchasingProductID = null;

                        break;
                    }
                }
            }

            @Override
            public void onProductPurchaseFailed(String productID, int responseCode) {
                // Acts only on a failure for exactly the pending SKU; a null or different ID is
                // dropped.
                if (m_purchasingProductID == null) {
                    return;
                }

                if (productID == null || !TextUtils.equals(m_purchasingProductID, productID)) {
                    return;
                }

                // Cleared before the alert and the callback, so later callbacks for the same
                // purchase find no pending ID and return.
                m_purchasingProductID = null;
                int error = errorCodeFromResponse(responseCode);
                showAlertPurchaseFailed(error, true);
                onCallbackPurchaseFailed(productID, error);
            }

            @Override
            public void onPricesUpdateFailed() {
                // Forwarded straight to native code with no UI involved.
                onCallbackUpdateAllPricesFailed();
            }
        };
    }

    /**
     * Maps Play Billing response codes to the app codes that native code and
     * getPurchaseFailedMessage use: 1 cancelled, 2 unsupported or unavailable billing, 3
     * unavailable item, 4 disconnected, 7 not owned, 9 already owned, and 0 for every other code,
     * including OK.
     */
    private int errorCodeFromResponse(int responseCode){
        int errorCode = 0;

        if (responseCode == BillingResponseCode.USER_CANCELED) {
            errorCode = 1;
        } else if (responseCode == BillingResponseCode.FEATURE_NOT_SUPPORTED || responseCode == BillingResponseCode.BILLING_UNAVAILABLE) {
            errorCode = 2;
        } else if (responseCode == BillingResponseCode.SERVICE_DISCONNECTED) {
            errorCode = 4;
        } else if (responseCode == BillingResponseCode.ITEM_UNAVAILABLE) {
            errorCode = 3;
        } else if (responseCode == BillingResponseCode.ITEM_ALREADY_OWNED) {
            errorCode = 9;
        } else if (responseCode == BillingResponseCode.ITEM_NOT_OWNED) {
            errorCode = 7;
        }

        return errorCode;
    }

    //----------------------------------------------------------------------------------------
    // Init the billing manager
    //
    //----------------------------------------------------------------------------------------
    private void init()
    {
        // Creates the manager only once, with the app activity, the shared listener and the base64
        // key from GlobalConfig.
        if (m_billingManager == null) {
            m_billingManager = new BillingManager(AppActivity.sharedInstance(), m_billingListener, GlobalConfig.getGooglePlayBillingBase64Key());
        }
    }

    //----------------------------------------------------------------------------------------
    // Query all prices of in-app products
    //
    //----------------------------------------------------------------------------------------
    private void updateAllPrices(String[] productIDs)
    {
        // init runs before the input check, so even an empty request creates the billing manager.
        if (m_billingManager == null) {
            init();
        }

        // A null or empty array is reported as a failure at once, without a query.
        if (productIDs == null || productIDs.length == 0) {
            onCallbackUpdateAllPricesFailed();
            return;
        }

        try {
            List<ProductInfo> productsToQuery = new ArrayList<ProductInfo>();
            for (int i = 0; i < productIDs.length; ++i) {
                String productID = productIDs[i];
                ProductInfo productInfo = getProduct(productID);
                // New products are cached with type 0, meaning not yet known; isConsumableProduct
                // resolves that later through native code.
                if (productInfo == null) {
                    productInfo = new ProductInfo(0, productID);
                    cacheProduct(productInfo);
                }
                productsToQuery.add(productInfo);
            }

            // The cached instances themselves are passed, so details that onSkuDetailsResponse
            // attaches later land on these same objects.
            m_billingManager.querySkuDetails(productsToQuery);
        } catch (Exception e) {
            onCallbackUpdateAllPricesFailed();
        }
    }

    //----------------------------------------------------------------------------------------
    // Purchase product
    //
    //----------------------------------------------------------------------------------------
    private void purchaseProduct(String productID, boolean consumable)
    {
        if (m_billingManager == null) {
            init();
        }

        try {
            ProductInfo productInfo = null;
            // Set before validation so the failure paths below have an ID to clear. A new purchase
            // overwrites any previous pending ID.
            m_purchasingProductID = productID;

            if (!TextUtils.isEmpty(productID)) {
                // 1 = consumable, 2 = non-consumable
                int consumableType = consumable ? 1 : 2;
                // An existing cache entry has its type overwritten, so the consumable flag from
                // the latest purchase call wins.
                productInfo = getProduct(productID);
                if (productInfo == null) {
                    productInfo = new ProductInfo(consumableType, productID);
                    cacheProduct(productInfo);

                } else {
                    productInfo.setType(consumableType);
                }
            }

            // A null or empty ID leaves productInfo null and fails at once with the generic code
            // 0.
            if (productInfo != null) {
                // onUiThread is false because this method already runs on the UI thread through
                // staticPurchaseProduct. If a dialog is already showing, it is kept.
                showWaitingScreenPurchasing(false);
                m_billingManager.launchPurchase(productInfo);
            } else {
                // Passes false for the same reason, already being on the UI thread, and uses the
                // generic code 0.
                showAlertPurchaseFailed(0, false);
                onCallbackPurchaseFailed(productID, 0);
                m_purchasingProductID = null;
            }
        } catch (Exception e) {
            showAlertPurchaseFailed(0, false);
            onCallbackPurchaseFailed(productID, 0);
            m_purchasingProductID = null;
        }
    }

    //----------------------------------------------------------------------------------------
    // Shared instance. Internal use
    //
    //----------------------------------------------------------------------------------------
    public static IAPManager sharedInstance(){
        // Lazy creation under the lock; the return after the block yields either the instance just
        // created or an earlier one.
        synchronized (__shareIAPManagerLock) {
            if(__sharedIAPManagerInstance == null){
                __sharedIAPManagerInstance = new IAPManager();
            }
        }
        return __sharedIAPManagerInstance;
    }

    //----------------------------------------------------------------------------------------
    // Show purchase failed alert
    //
    //----------------------------------------------------------------------------------------
    private void showAlertPurchaseFailed(final int errorCode, boolean onUiThread)
    {
        // With true, the same call is re-posted with false, so the real work runs in the else
        // branch inside a UI-thread Runnable.
        if(onUiThread == true){
            AppActivity.sharedInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAlertPurchaseFailed(errorCode, false);
                }
            });
        }else{
            // The waiting screen is closed even when m_systemAlert suppresses the alert.
            dismissWaitingScreen();
            if(shouldShowFailureAlert() == false){
                return;
            }

            // The title is the same for every code; only the message depends on errorCode.
            String title = getPurchaseFailedTitle(errorCode);
            String message = getPurchaseFailedMessage(errorCode);
            String ok = localizedString("OK");

            showNoticeAlert(title, message, ok);
        }
    }

    private void showAlertPurchaseSuccess(String message){

        // Suppressed when m_systemAlert is 2 or any value other than 0 and 1.
        if(shouldShowSuccessAlert() == false){
            return;
        }

        String title = localizedString("ThankYou");
        if (TextUtils.isEmpty(message)) {
            message = localizedString("PurchasedSuccess");
        }
        String ok = localizedString("OK");
        showNoticeAlert(title, message, ok);
    }

    //----------------------------------------------------------------------------------------
    // Show notice alert
    //
    //----------------------------------------------------------------------------------------
    private void showNoticeAlert(String title, String message, String ok){
        // The OK button has no listener, so tapping it only closes the dialog; no reference to the
        // dialog is kept.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Cocos2dxActivity.getContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(ok, null);
        alertDialog.create().show();
    }

    //----------------------------------------------------------------------------------------
    // Show waiting screen
    //
    //----------------------------------------------------------------------------------------
    private void showWaitingScreen(final String message, boolean onUiThread)
    {
        // With true, the dialog is shown from a Runnable posted to the UI thread; otherwise it is
        // shown on the current thread.
        if(onUiThread == true){
            AppActivity.sharedInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showWaitingScreen(message);
                }
            });
        }else{
            showWaitingScreen(message);
        }
    }

    private void showWaitingScreenPurchasing(boolean onUiThread){
        // The message comes from the Purchasing key in the IAP text table.
        String message = localizedString("Purchasing");
        showWaitingScreen(message, onUiThread);
    }

    private void showWaitingScreen(final String message){
        // Probes for ProgressDialog by name. If the class cannot be loaded, a hand-built
        // AlertDialog with a spinner and text is used instead.
        boolean useDeprecatedDialog = true;
        try {
            Class.forName("android.app.ProgressDialog");
        } catch (Exception e) {
            useDeprecatedDialog = false;
        }


        // Any failure while creating or showing the dialog is swallowed, so the caller carries on,
        // for example with launchPurchase, without a waiting screen.
        try {
            if (useDeprecatedDialog) {
                // Only one waiting dialog exists at a time; while one is showing, later calls
                // return without changing its message.
                if (m_dialog != null) {
                    return;
                }
                m_dialog = new ProgressDialog(Cocos2dxActivity.getContext());
                // The dialog is not cancelable, so the user cannot close it; it stays until
                // dismissWaitingScreen runs.
                m_dialog.setCancelable(false);
                m_dialog.setMessage(message);
                m_dialog.setIndeterminate(true);
                m_dialog.show();
            } else {
                if (m_dialogNew != null) {
                    return;
                }
                LinearLayout mainLayout = new LinearLayout(Cocos2dxActivity.getContext());
                mainLayout.setOrientation(LinearLayout.HORIZONTAL);
                // Padding in pixels: 55 on every side of the row, plus 55 between the spinner and
                // the text.
                mainLayout.setPadding(55, 55, 55, 55);
                mainLayout.setGravity(Gravity.START);
                LinearLayout.LayoutParams paramLayout = new LinearLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
                paramLayout.gravity = Gravity.CENTER;
                mainLayout.setLayoutParams(paramLayout);

                ProgressBar bar = new ProgressBar(Cocos2dxActivity.getContext());
                bar.setIndeterminate(true);
                bar.setPadding(0, 0, 55, 0);
                bar.setLayoutParams(paramLayout);

                LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
                messageParams.gravity = Gravity.CENTER;
                TextView messageView = new TextView(Cocos2dxActivity.getContext());
                messageView.setText(message);
                messageView.setLayoutParams(messageParams);

                mainLayout.addView(bar);
                mainLayout.addView(messageView);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Cocos2dxActivity.getContext());
                dialogBuilder.setCancelable(false);
                dialogBuilder.setView(mainLayout);
                m_dialogNew = dialogBuilder.create();
                m_dialogNew.show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Each field is cleared even if dismiss throws, so the next showWaitingScreen can create a
     * fresh dialog.
     */
    private void dismissWaitingScreen(){
        try {
            if (m_dialog != null) {
                m_dialog.dismiss();
                m_dialog = null;
            }
        } catch (Exception e) {
            m_dialog = null;
        }

        try {
            if (m_dialogNew != null) {
                m_dialogNew.dismiss();
                m_dialogNew = null;
            }
        } catch (Exception e) {
            m_dialogNew = null;
        }
    }

    /**
     * Posts to the UI thread only when asked and the activity exists; otherwise it dismisses on
     * the current thread.
     */
    private void dismissWaitingScreen(boolean onUiThread){
        Activity activity = AppActivity.sharedInstance();
        if(activity != null && onUiThread){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissWaitingScreen();
                }
            });
        }else{
            dismissWaitingScreen();
        }
    }

    private boolean shouldShowFailureAlert(){
        return m_systemAlert == 0 || m_systemAlert == 2;
    }

    private boolean shouldShowSuccessAlert(){
        return m_systemAlert == 0 || m_systemAlert == 1;
    }

    //----------------------------------------------------------------------------------------
    // Localization
    //
    //----------------------------------------------------------------------------------------
    private String localizedString(String name){
        // Looks up the name in the IAP plist through native code; all alert and dialog text is
        // fetched here.
        return BCLocalizedString.jniGetLocalizedString(name, kIAPManagerTextFile);
    }

    //----------------------------------------------------------------------------------------
    // Cache a product
    //
    //----------------------------------------------------------------------------------------
    private void cacheProduct(ProductInfo productInfo){
        // Null is ignored, and an existing entry for the same SKU is kept instead of being
        // replaced.
        if(productInfo == null){
            return;
        }

        if(m_productsCache.containsKey(productInfo.getSku()) == false){
            m_productsCache.put(productInfo.getSku(), productInfo);
        }
    }

    //----------------------------------------------------------------------------------------
    // Get a cached product
    //
    //----------------------------------------------------------------------------------------
    private ProductInfo getProduct(String productID){
        // Returns null for unknown IDs, which callers treat as not cached.
        if(m_productsCache.containsKey(productID)){
            return m_productsCache.get(productID);
        }
        return null;
    }

    //----------------------------------------------------------------------------------------
    // Check if the product is consumable
    //   Check the product information, then check native configuration.
    //----------------------------------------------------------------------------------------
    private boolean isConsumableProduct(String productID){
        // Resolution order: a cached type of 1 or 2 decides the answer. A missing record, type 0
        // or an error reading the type falls back to native configuration, whose answer is then
        // cached. For example, a SKU cached at 0 by a price update calls jniIsConsumableProduct
        // once and is answered from the cache after that.
        if(productID == null){
            return false;
        }

        ProductInfo productInfo = getProduct(productID);
        if(productInfo != null) {
            try {
                int consumableType = productInfo.getType();
                if(consumableType != 0){
                    return consumableType == 1;
                }
            }catch (Exception e){}
        }

        // The native answer is written back as type 1 or 2, so later checks for this SKU skip the
        // native call.
        boolean consumable = jniIsConsumableProduct(productID);
        int consumableType = consumable ? 1 : 2;
        if(productInfo == null){
            productInfo = new ProductInfo(consumableType, productID);
            cacheProduct(productInfo);
        }else{
            productInfo.setType(consumableType);
        }

        return consumable;
    }


    //----------------------------------------------------------------------------------------
    // Get purchase failed description
    //
    //----------------------------------------------------------------------------------------
    private String getPurchaseFailedTitle(int errorCode){
        return localizedString("PurchaseFailedTitle");
    }

    /**
     * Codes without a specific message, such as 0 and 1, get the generic PurchaseFailedMessage.
     */
    private String getPurchaseFailedMessage(int errorCode){
        String message = null;
        if(errorCode == 9){
            message = localizedString("AlreadyHaveItemMessage");
        }else if(errorCode == 7){
            message = localizedString("PurchaseFailedMessageInvalidReceipt");
        }else if(errorCode == 3){
            message = localizedString("PurchaseFailedMessageInvalidProduct");
        }else if(errorCode == 4){
            message = localizedString("ConnectFailedMessage");
        }else if(errorCode == 2){
            message = localizedString("SystemDisableMessage");
        }else{
            message = localizedString("PurchaseFailedMessage");
        }

        return message;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////
    /////
    /////     Callbacks
    /////
    /////
    /////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    //----------------------------------------------------------------------------------------
    // Update all prices callback
    //
    //----------------------------------------------------------------------------------------
    private void onCallbackUpdateAllPricesSuccess(final String[] productIDs, final String[] prices)
    {
        // Both price callbacks post to the GL thread, so native code receives the results on its
        // own thread.
        AppActivity.sharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                jniUpdateAllPricesSuccess(productIDs, prices);
            }
        });
    }

    private void onCallbackUpdateAllPricesFailed()
    {
        AppActivity.sharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                jniUpdateAllPricesFailed();
            }
        });
    }

    //----------------------------------------------------------------------------------------
    // Purchase success callback
    //
    //----------------------------------------------------------------------------------------
    private void onCallbackPurchaseSuccess(final PurchaseRecord purchaseRecord)
    {
        AppActivity.sharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String quotationID = purchaseRecord.getOrderId();
                // The order ID falls back to the developer payload when it is empty or reads
                // "null" in any letter case, and then to an empty string, so native code never
                // receives null here.
                if (TextUtils.isEmpty(quotationID) || TextUtils.equals(quotationID.toLowerCase(), "null")) {
                    quotationID = purchaseRecord.getDeveloperPayload();
                }
                if (quotationID == null) {
                    quotationID = "";
                }
                String productID = purchaseRecord.getFirstSku();
                // showAlert is read when the Runnable runs, telling native code whether success
                // alerts are currently enabled.
                boolean showAlert = shouldShowSuccessAlert();
                // A single-SKU record reports one product with its quantity; otherwise all SKUs
                // are passed together with the same quantity.
                if (purchaseRecord.isSingleSku()) {
                    jniPurchaseCompletedQuantity(productID, quotationID, purchaseRecord.getQuantity(), showAlert);
                } else {
                    jniPurchaseCompletedMutiProducts(purchaseRecord.getSkus(), quotationID, purchaseRecord.getQuantity(), showAlert);
                }
            }
        });
    }

    //----------------------------------------------------------------------------------------
    // Purchase failed callback
    //
    //----------------------------------------------------------------------------------------
    private void onCallbackPurchaseFailed(final String productID, final int error){
        // productID may be null or empty when purchaseProduct failed because it was given an empty
        // ID.
        AppActivity.sharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                jniPurchaseFailed(productID, error);
            }
        });
    }
}
