/*
 * Robolectric runs these static methods in place of IAPManager's native ones; array arguments are
 * logged element by element through CallLog, and jniIsConsumableProduct ignores the product ID it
 * is given.
 */
package natives;

import IAP.IAPManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.CallLog;

/**
 * Stand-in for the game's native library: IAPManager's native methods, each call logged under the
 * tag Native. Every product counts as consumable.
 */
@Implements(IAPManager.class)
public class ShadowIAPManager {
    private static final String TAG = "Native";

    @Implementation
    public static void jniUpdateAllPricesSuccess(String[] productIDs, String[] prices) {
        CallLog.record(TAG, "jniUpdateAllPricesSuccess", productIDs, prices);
    }

    @Implementation
    public static void jniUpdateAllPricesFailed() {
        CallLog.record(TAG, "jniUpdateAllPricesFailed");
    }

    @Implementation
    public static void jniPurchaseCompleted(String productID, String quotationID, boolean showAlert) {
        CallLog.record(TAG, "jniPurchaseCompleted", productID, quotationID, showAlert);
    }

    @Implementation
    public static void jniPurchaseCompletedQuantity(String productID, String quotationID, int quantity, boolean showAlert) {
        CallLog.record(TAG, "jniPurchaseCompletedQuantity", productID, quotationID, quantity, showAlert);
    }

    @Implementation
    public static void jniPurchaseCompletedMutiProducts(String[] productIDs, String quotationID, int quantity, boolean showAlert) {
        CallLog.record(TAG, "jniPurchaseCompletedMutiProducts", productIDs, quotationID, quantity, showAlert);
    }

    @Implementation
    public static void jniPurchaseFailed(String productID, int errorCode) {
        CallLog.record(TAG, "jniPurchaseFailed", productID, errorCode);
    }

    @Implementation
    public static boolean jniIsConsumableProduct(String productID) {
        CallLog.record(TAG, "jniIsConsumableProduct", productID);
        return true;
    }
}
