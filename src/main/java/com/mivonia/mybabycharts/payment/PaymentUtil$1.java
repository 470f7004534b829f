/*
 * Handles the inventory query that PaymentUtil.hasPaid starts. A failed query reports not owned
 * with the store's message. Otherwise the inventory counts as loaded, and the result reported is
 * premiumOwned, which becomes true only when a premium_version purchase passes verifyPurchase.
 */
package com.mivonia.mybabycharts.payment;

import android.app.Activity;

import com.mivonia.mybabycharts.billing.IabHelper;
import com.mivonia.mybabycharts.billing.IabResult;
import com.mivonia.mybabycharts.billing.Inventory;
import com.mivonia.mybabycharts.billing.Purchase;

public final class PaymentUtil$1 implements IabHelper.OnInventoryListener {

	final PaymentUtil val$b;
	final Activity val$a;
	
	public PaymentUtil$1(PaymentUtil paymentutil, Activity activity) {
		val$b = paymentutil;
		val$a = activity;
	}

	@Override
	public final void onInventoryFinished(IabResult result, Inventory inventory) {
		if(result.isFailure()) {
			new StringBuilder("PayUtil.hasPaid result failure (")
			.append(result.message).append(")");
			val$b.notifyPremiumChecked(false, result.message);
		}//if
		else {
			val$b.inventoryLoaded = true;
			if(inventory.purchaseMap.containsKey("premium_version")) {
				Purchase purchase = inventory.purchaseMap.get("premium_version");
				// The signature and the developer payload must both check out before the receipt
				// is saved. This code only ever sets premiumOwned to true, so a true from an
				// earlier check stays true.
				if(PaymentUtil.verifyPurchase(val$a, purchase.originalJson, purchase.signature)) {
					PaymentUtil.savePayment(purchase.originalJson, purchase.signature);
					val$b.premiumOwned = true;
				}//if-verifyPurchase
			}//if-containsKey
			val$b.notifyPremiumChecked(val$b.premiumOwned, null);
		}//else
	}//onInventoryFinished
	
}//PaymentUtil$1
