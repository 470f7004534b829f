/*
 * Handles the end of the purchase flow that PaymentUtil.pay starts. A store failure reports its
 * message, and a purchase of another SKU reports the app's error_pay text. A premium_version
 * purchase that passes verifyPurchase is saved, marks the singleton as loaded and owned, and
 * reports success.
 */
package com.mivonia.mybabycharts.payment;

import android.app.Activity;

import com.mivonia.mybabycharts.MyBabyChartsApp;
import com.mivonia.mybabycharts.R;
import com.mivonia.mybabycharts.billing.IabHelper;
import com.mivonia.mybabycharts.billing.IabResult;
import com.mivonia.mybabycharts.billing.Purchase;

public final class PaymentUtil$2 implements IabHelper.OnPurchaseFinishedListener {

	final PaymentUtil val$b;
	final Activity val$a;
	
	public PaymentUtil$2(PaymentUtil paymentutil, Activity activity) {
		val$b = paymentutil;
		val$a = activity;
	}

	@Override
	public final void onPurchaseFinished(IabResult result, Purchase purchase) {
		if(result.isFailure()) {
			new StringBuilder("PayUtil.pay resut failure (")
			.append(result.message).append(")");
			val$b.notifyPaymentResult(false, result.message);
		}//if
		else {
			if(purchase.sku.equals("premium_version")) {
				// Checks the same signature and account-email payload that pay put into the
				// purchase.
				if(PaymentUtil.verifyPurchase(val$a, purchase.originalJson, purchase.signature)) {
					PaymentUtil.savePayment(purchase.originalJson, purchase.signature);
					val$b.inventoryLoaded = true;
					val$b.premiumOwned = true;
					val$b.notifyPaymentResult(true, null);					
				}//if-verifyPurchase
			}//if-equals
			else {
				val$b.notifyPaymentResult(false, MyBabyChartsApp.getInstance().getString(R.string.error_pay));
			}//else
		}//else
	}//onPurchaseFinished

}//PaymentUtil$2
