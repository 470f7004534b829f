/*
 * Stand-in for the in-app billing service (a billing service, not reachable here). The store
 * answers unpaid: an inventory query finds no purchase and every purchase fails. Only a test's
 * own call to ownForTest gives it an owned purchase.
 */
package com.mivonia.mybabycharts.billing;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class IabHelper {
    public interface OnInventoryListener {
        void onInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }

    private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();

    public IabHelper(Context context) {
    }

    /** For tests only: the store reports this purchase as owned; null empties the store. */
    public static void ownForTest(Purchase purchase) {
        owned.clear();
        if (purchase != null) {
            owned.put(purchase.sku, purchase);
        }
    }

    public void queryInventory(OnInventoryListener listener) {
        Inventory inventory = new Inventory();
        inventory.purchaseMap.putAll(owned);
        listener.onInventoryFinished(new IabResult(IabResult.OK, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Context context, String sku, String developerPayload,
            OnPurchaseFinishedListener listener) {
        listener.onPurchaseFinished(new IabResult(IabResult.BILLING_UNAVAILABLE,
                "Billing service unavailable on device."), null);
    }
}
