/*
 * Keeps one shared record of whether the premium purchase is owned, and passes billing results on
 * to registered listeners. hasPaid and pay each create an IabHelper and hand it a PaymentUtil$1 or
 * PaymentUtil$2 callback. That callback checks the receipt with verifyPurchase, stores it with
 * savePayment, sets inventoryLoaded and premiumOwned on this instance, and then calls
 * notifyPremiumChecked or notifyPaymentResult. pay writes the device's account emails into the
 * developer payload, so verifyPurchase can later require one of them to match.
 */
package com.mivonia.mybabycharts.payment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Patterns;

import com.mivonia.mybabycharts.MyBabyChartsApp;
import com.mivonia.mybabycharts.billing.IabHelper;
import com.mivonia.mybabycharts.billing.Security;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentUtil {
	public interface PaymentListener {
		public void onPaymentResult(boolean result, String error);
		public void onPremiumChecked(boolean owned, String error);		
	}
	public boolean inventoryLoaded;
	public boolean premiumOwned;
	/**
	 * Callers add listeners to this public list, and they are called in list order; nothing here
	 * removes them.
	 */
	public ArrayList<PaymentListener> listeners;
	private static PaymentUtil instance;

	public static PaymentUtil getInstance() {
		if(instance == null) {
			instance = new PaymentUtil();
		}
		return instance;
	}//getInstance
	
	private PaymentUtil() {
		inventoryLoaded = false;
		premiumOwned = false;
		listeners = new ArrayList<PaymentListener>();
	}//constructor
	
	/**
	 * Collects the lowercased names of device accounts that look like email addresses. When
	 * account access throws SecurityException, or no name matches, the list holds one fixed
	 * address instead, so the result is never empty.
	 */
	public static ArrayList<String> getAccountEmails(Activity activity) {
		ArrayList<String> ret = new ArrayList<String>();		
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = null;
		try {
			AccountManager mgr = AccountManager.get(activity);
			accounts = mgr.getAccounts();
		}
		catch(SecurityException e) { accounts = null; }
		if(accounts == null) {
			ret.add("account@mail.example");
		}
		else {
			for(Account a : accounts) {
				if(emailPattern.matcher(a.name).matches()) {
					ret.add(a.name.toLowerCase());
				}
			}
			if(ret.size() <= 0)
				ret.add("account@mail.example");
		}
		return ret;
	}//getAccountEmails
	/**
	 * Stores the receipt JSON and its signature in private preferences; commit writes them
	 * synchronously before returning.
	 */
	static void savePayment(String payment, String signature) {
		SharedPreferences.Editor editor = MyBabyChartsApp.getInstance().getSharedPreferences(
				"com.example.mybabycharts.PAYMENT_KEY", Context.MODE_PRIVATE).edit();
		editor.putString("payment", payment);
		editor.putString("signature", signature);
		editor.commit();
	}//savePayment
	/**
	 * Accepts a purchase only if the receipt's signature verifies against the app's public key and
	 * its developerPayload names an email account on this device. A receipt without
	 * developerPayload throws JSONException and is rejected.
	 */
	public static boolean verifyPurchase(Activity activity, String originalJson, String signature) {
		boolean ret = false;
		MyBabyChartsApp app= MyBabyChartsApp.getInstance();
		ret = Security.verifySignature(app.getPublicKey(), originalJson, signature);
		if(ret) {
			ArrayList<String> emails = PaymentUtil.getAccountEmails(activity);
			ret = false; //reset return value
			try {
				JSONObject obj = new JSONObject(originalJson);
				String payload = obj.getString("developerPayload"); 
				ret = matchesDeveloperPayload(emails, payload);
			}
			catch(JSONException e) {
				ret = false;
			}			
		}
		return ret;
	}//verifyPurchase
	private static boolean matchesDeveloperPayload(ArrayList<String> emails, String payload) {
		boolean ret = false;
		if(payload != null && emails.size() > 0) {
			// The payload is the comma-joined list that pay built, so each entry is compared whole
			// and case-sensitively against the lowercased device emails; one match is enough.
			String[] receivedEmails = payload.split(",");
			for(String receivedEmail : receivedEmails) {
				if(emails.contains(receivedEmail)) {
					ret = true;
					break;
				}//if-contains
			}//for-receivedEmails
		}//if
		return ret;
	}//matchesDeveloperPayload
	/**
	 * Asks the store for this user's purchases; PaymentUtil$1 tells the listeners whether premium
	 * is owned.
	 */
	public final void hasPaid(Activity activity) {
		new IabHelper(activity).queryInventory(new PaymentUtil$1(this, activity));
	}//hasPaid
	/**
	 * Starts the premium purchase with this device's account emails as the developer payload that
	 * verifyPurchase matches; PaymentUtil$2 tells the listeners the result.
	 */
	public final void pay(Activity activity) {
		new IabHelper(activity).launchPurchaseFlow(activity, "premium_version",
				TextUtils.join(",", getAccountEmails(activity)), new PaymentUtil$2(this, activity));
	}//pay
	public final void notifyPaymentResult(boolean result, String error) {
		for(PaymentListener listener : listeners) {
			listener.onPaymentResult(result, error);
		}//for
	}//notifyPaymentResult
	public final void notifyPremiumChecked(boolean owned, String error) {
		for(PaymentListener listener : listeners) {
			listener.onPremiumChecked(owned, error);
		}//for
	}//notifyPremiumChecked
}//PaymentUtil
