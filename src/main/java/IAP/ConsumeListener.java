/*
 * Receives the consume response and clears the manager's in-progress SKU when it belongs to the
 * consumed purchase; neither the result code nor the returned token is examined.
 */
package IAP;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

class ConsumeListener implements ConsumeResponseListener
{
    final ConsumeTask task;
    ConsumeListener(ConsumeTask task)
    {
        this.task = task;
    }
    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        String sku = task.manager.pendingSku;
        if(sku != null)
        {
            if(PurchaseRecord.containsSku(task.purchase, sku))
            {
                task.manager.pendingSku = null;
            }
        }
    }
}
