/*
 * Read-only view of a Purchase handed to the listener; each accessor returns null, zero, false or
 * an empty array instead of throwing when no purchase is wrapped. The static containsSku also lets
 * the acknowledge and consume listeners match a purchase against the in-progress SKU.
 */
package IAP;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;

import java.util.List;

public class PurchaseRecord {
	protected Purchase purchase = null;
	public PurchaseRecord(Purchase source)
	{
		purchase = source;
	}
	public String getOrderId(){
	    if(purchase == null) return null;
	    return purchase.getOrderId();
    }
    public String getFirstSku(){
        if(purchase == null) return null;
        // First SKU in the purchase's list, or null when that list is empty.
        if(purchase.getSkus().size() > 0) return purchase.getSkus().get(0);
        return null;
    }
    public String[] getSkus(){
        if(purchase == null) return new String[0];
        // Copies the SKU list into a new array of the same size, so changing the array leaves the
        // purchase untouched.
        String[] arr = new String[purchase.getSkus().size()];
        purchase.getSkus().toArray(arr);
        return arr;
    }
    Purchase getPurchase(){
        return purchase;
    }
    public String getDeveloperPayload(){
        if(purchase == null) return null;
        return purchase.getDeveloperPayload();
    }
    public String getPurchaseToken(){
        if(purchase == null) return null;
        return purchase.getPurchaseToken();
    }
    public int getQuantity(){
        if(purchase == null) return 0;
        return purchase.getQuantity();
    }
    public boolean hasSku(String sku){
        return PurchaseRecord.containsSku(purchase, sku);
    }
    public boolean isSingleSku(){
        if(purchase == null) return false;
        return purchase.getSkus().size() == 1;
    }
	/**
	 * Compares with TextUtils.equals; false for a null purchase, SKU or SKU list, or when no entry
	 * matches.
	 */
	public static boolean containsSku(Purchase purchase, String sku)
	{
	    if(purchase == null || sku == null) return false;
	    List<String> skus = purchase.getSkus();
	    if(skus == null) return false;
	    for(String value : skus)
        {
            if(TextUtils.equals(value, sku))
            {
                return true;
            }
        }
        return false;
    }
}
