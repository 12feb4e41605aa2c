/*
 * Describes a product by SKU and an integer type, where type 3 maps to the subscription SKU type
 * and every other value to in-app; BillingManager uses both to query details and launch purchases.
 */
package IAP;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

public class ProductInfo {
    // type 3 marks a subscription
    public String getSkuType()
    {
        return type == 3
                ? BillingClient.SkuType.SUBS
                : BillingClient.SkuType.INAPP;
    }
    public String getSku()
    {
        return sku;
    }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public void setSkuDetails(SkuDetails details) {
        if(details == null) return;
        skuDetails = details;
        // A subscription keeps its details but gets no price copied.
        if(type != 3) {
            price = skuDetails.getPrice();
        }
    }
    public ProductInfo(int type, String sku) {
        this.type = type;
        this.sku = sku;
    }
    protected int type = 0;
    protected String sku = null;
    protected String price = null;
    protected SkuDetails skuDetails = null;
}
