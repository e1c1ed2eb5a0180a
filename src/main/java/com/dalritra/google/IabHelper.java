/*
 * startSetup, queryInventoryAsync and consumeAsync post their work to a main-looper Handler, so
 * their billing-service calls and listeners run on the main thread in post order. The purchase
 * flow is split: launchPurchaseFlow records one request code and listener, and
 * handleActivityResult later ends it. dispose stops queued work from running and drops any pending
 * purchase listener.
 */
package com.dalritra.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.android.vending.billing.BillingService;

import org.json.JSONException;

/**
 * In-app billing over the billing service: setup, the purchases the user owns, the purchase flow
 * (the service's purchase page, started for result; its result comes back through the activity's
 * onActivityResult to handleActivityResult) and consumption. Listeners are called on the main thread.
 */
public class IabHelper {
	/**
	 * These results come from this helper, not from the billing service: one for unparseable
	 * purchase data, one for a purchase page that did not return RESULT_OK.
	 */
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	private static final String TAG = "IabHelper";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Handler mHandler;
	private boolean mDebugLog = false;
	private boolean mDisposed = false;
	/**
	 * Only one purchase flow is tracked; a second launch replaces the first flow's request code
	 * and listener.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx) {
		mHandler = new Handler(ctx.getMainLooper());
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		post(new Runnable() {
			public void run() {
				int response = BillingService.isBillingSupported();
				logDebug("Billing supported: " + response);
				// The service's response code goes into the result unchanged.
				listener.onIabSetupFinished(new IabResult(response, "Setup"));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		post(new Runnable() {
			public void run() {
				Inventory inventory = new Inventory();
				IabResult result = new IabResult(BillingService.BILLING_OK, "Inventory");
				try {
					for (String[] owned : BillingService.getPurchases()) {
						inventory.addPurchase(new Purchase(owned[0], owned[1]));
					}
				} catch (JSONException e) {
					// The inventory is still delivered, holding whatever parsed before the
					// failure.
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data: " + e.getMessage());
				}
				logDebug("Owned purchases: " + inventory.getAllPurchases());
				listener.onQueryInventoryFinished(result, inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String developerPayload) {
		logDebug("Purchase flow for " + sku + ", payload " + developerPayload);
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		act.startActivityForResult(BillingService.getBuyIntent(act, sku, developerPayload), requestCode);
	}

	/** Ends the purchase flow with the purchase page's result; false if that is not its request. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// The listener is cleared before the callback, so a repeated result for the same request
		// returns false and the listener fires only once.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		logDebug("Purchase page result: " + resultCode);
		// Any code other than RESULT_OK, including RESULT_CANCELED, is reported as a user cancel
		// with no purchase.
		if (resultCode != Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Purchase cancelled"), null);
			return true;
		}
		Purchase purchase;
		try {
			purchase = new Purchase(data.getStringExtra(BillingService.EXTRA_PURCHASE_DATA),
					data.getStringExtra(BillingService.EXTRA_SIGNATURE));
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data: " + e.getMessage()), null);
			return true;
		}
		listener.onIabPurchaseFinished(new IabResult(BillingService.BILLING_OK, "Purchase"), purchase);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		post(new Runnable() {
			public void run() {
				// This runs on the main thread, like the other posted tasks.
				int response = BillingService.consume(purchase.mToken);
				listener.onConsumeFinished(purchase, new IabResult(response, "Consume " + purchase.getSku()));
			}
		});
	}

	/** After this no listener is called. */
	public void dispose() {
		mDisposed = true;
		// With the listener gone, handleActivityResult returns false from now on.
		mPurchaseListener = null;
	}

	private void post(final Runnable task) {
		mHandler.post(new Runnable() {
			public void run() {
				// mDisposed is checked when the task runs, not when it is posted, so work queued
				// before dispose is skipped too.
				if (!mDisposed) task.run();
			}
		});
	}

	private void logDebug(String msg) {
		if (mDebugLog) Log.d(TAG, msg);
	}
}
