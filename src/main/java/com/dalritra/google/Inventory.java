package com.dalritra.google;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases the user owns, by SKU, as the billing service listed them.
 */
public class Inventory {
	/**
	 * Keyed by SKU in insertion order, so a second purchase of one SKU replaces the first but
	 * keeps its place in getAllPurchases.
	 */
	private final Map<String, Purchase> mPurchases = new LinkedHashMap<String, Purchase>();

	void addPurchase(Purchase purchase) { mPurchases.put(purchase.getSku(), purchase); }

	/**
	 * A copy, so changing the returned list leaves the inventory as it is.
	 */
	public List<Purchase> getAllPurchases() { return new ArrayList<Purchase>(mPurchases.values()); }
	/**
	 * Null for a SKU the user does not own.
	 */
	public Purchase getPurchase(String sku) { return mPurchases.get(sku); }
}
