package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of the Play billing service (in-app billing), with only what IabHelper calls. It takes
 * no payment and signs nothing. It answers unpaid: billing is supported, the user owns nothing, and
 * its purchase page finishes cancelled. Only a test's own call (payNextPurchase, addOwnedPurchase)
 * makes it hand over a paid or owned purchase: JSON with the SKU and developer payload asked for and
 * a purchase token, plus a signature string. Consuming removes a purchase from what the user owns.
 */
public class BillingService {
	public static final int BILLING_OK = 0;
	public static final int ITEM_NOT_OWNED = 8;
	public static final String EXTRA_PURCHASE_DATA = "PURCHASE_DATA";
	public static final String EXTRA_SIGNATURE = "SIGNATURE";
	public static final String NOT_SIGNED = "stand-in: not signed";
	private static final String EXTRA_SKU = "SKU";
	private static final String EXTRA_PAYLOAD = "PAYLOAD";

	/** Owned purchases by token: {json, signature}. */
	private static final Map<String, String[]> sOwned = new LinkedHashMap<String, String[]>();
	private static int sTokens = 0;
	private static boolean sPayNext = false;

	/** Test call: the next purchase page ends paid. */
	public static void payNextPurchase() {
		sPayNext = true;
	}

	/** Test call (and a paid page): the user owns a purchase of sku; returns {json, signature}. */
	public static String[] addOwnedPurchase(String sku, String developerPayload) {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("productId", sku);
		p.put("developerPayload", developerPayload);
		p.put("purchaseToken", "token-" + ++sTokens);
		String[] owned = { new JSONObject(p).toString(), NOT_SIGNED };
		sOwned.put((String) p.get("purchaseToken"), owned);
		return owned;
	}

	public static int isBillingSupported() {
		return BILLING_OK;
	}

	public static List<String[]> getPurchases() {
		return new ArrayList<String[]>(sOwned.values());
	}

	public static Intent getBuyIntent(Context ctx, String sku, String developerPayload) {
		return new Intent(ctx, PurchasePage.class).putExtra(EXTRA_SKU, sku).putExtra(EXTRA_PAYLOAD, developerPayload);
	}

	public static int consume(String token) {
		return sOwned.remove(token) != null ? BILLING_OK : ITEM_NOT_OWNED;
	}

	/** The purchase page: finishes at once, cancelled, or paid when a test asked for it. */
	public static class PurchasePage extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (sPayNext) {
				sPayNext = false;
				String[] owned = addOwnedPurchase(getIntent().getStringExtra(EXTRA_SKU), getIntent().getStringExtra(EXTRA_PAYLOAD));
				setResult(RESULT_OK, new Intent().putExtra(EXTRA_PURCHASE_DATA, owned[0]).putExtra(EXTRA_SIGNATURE, owned[1]));
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
		}
	}
}
