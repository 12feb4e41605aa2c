/*
 * Runnable that sends an acknowledgement request for one purchase, identified by its purchase
 * token, through the manager's billing client, and hands the response to an AcknowledgeListener
 * bound to this task. BillingManager schedules it through executeWhenConnected, so run happens
 * either at once or after a connection setup finishes.
 */
package IAP;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.Purchase;

class AcknowledgeTask implements Runnable {
    final BillingManager manager;
    final Purchase purchase;
    AcknowledgeTask(BillingManager manager, Purchase purchase)
    {
        this.manager = manager;
        this.purchase = purchase;
    }
    @Override
    public void run() {
        // Any exception from building the request or calling the client is swallowed, so no
        // callback follows it.
        try {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams
                            .newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            AcknowledgePurchaseResponseListener listener = new AcknowledgeListener(this);
            manager.billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
        }catch (Exception e) {}
    }
}
