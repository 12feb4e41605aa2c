/*
 * Receives the acknowledgement response and, when the manager's in-progress SKU belongs to the
 * acknowledged purchase, clears it so the next onResume queries purchases again.
 */
package IAP;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

class AcknowledgeListener implements AcknowledgePurchaseResponseListener
{
    final AcknowledgeTask task;
    AcknowledgeListener(AcknowledgeTask task)
    {
        this.task = task;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // The result code is not examined; clearing depends only on the SKU match.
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
