/*
 * Runnable, scheduled by BillingManager through executeWhenConnected, that asks the billing client
 * to consume one purchase by its token and hands the response to a ConsumeListener bound to this
 * task.
 */
package IAP;

import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;

class ConsumeTask implements Runnable {
    final BillingManager manager;
    final Purchase purchase;
    ConsumeTask(BillingManager manager, Purchase purchase)
    {
        this.manager = manager;
        this.purchase = purchase;
    }
    @Override
    public void run() {
        try {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            ConsumeResponseListener listener = new ConsumeListener(this);
            // No request is sent when the manager has no client, and any exception above is
            // swallowed; in both cases no callback follows.
            if(manager.billingClient != null)
                manager.billingClient.consumeAsync(consumeParams, listener);
        }catch (Exception e) {}
    }
}
