/*
 * Callbacks through which the billing layer reports SKU details, received purchases, purchase
 * queries, rejections and errors to its owner. The implementation in IAPManager turns each
 * callback into native calls, alerts or waiting-screen changes.
 */
package IAP;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface BillingListener {
    // 刷新价格完成
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
    // 刷新订单完成
    void onPurchasesReceived(List<PurchaseRecord> purchases);
    // 查询商品完成
    void onPurchaseQueryResponse(List<Purchase> purchaseHistory);
    // 购买被否决
    void onPurchaseRejected(List<Purchase> purchaseHistory);
    // 价格更新失败
    void onPricesUpdateFailed();
    // 发生错误
    void onPurchaseError(int responseCode, List<Purchase> purchaseHistory);
    // 购买错误
    void onProductPurchaseFailed(String productID, int responseCode);
}
