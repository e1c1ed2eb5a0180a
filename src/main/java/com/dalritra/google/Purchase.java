package com.dalritra.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service hands it: its JSON (productId, developerPayload,
 * purchaseToken) and the signature over it, which the engine verifies.
 */
public class Purchase {
	private final String mOriginalJson;
	private final String mSignature;
	private final String mSku;
	private final String mDeveloperPayload;
	/**
	 * Package-private, so only classes in this package read the token.
	 */
	final String mToken;

	/**
	 * Throws JSONException if the JSON is malformed or lacks productId or purchaseToken.
	 */
	public Purchase(String originalJson, String signature) throws JSONException {
		JSONObject o = new JSONObject(originalJson);
		// The text is kept exactly as received, since the signature covers these characters and a
		// re-serialised JSONObject may differ from them.
		mOriginalJson = originalJson;
		mSignature = signature;
		mSku = o.getString("productId");
		// Optional: an empty string when the JSON has no developerPayload.
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.getString("purchaseToken");
	}

	public String getSku() { return mSku; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }

	@Override
	public String toString() { return "Purchase " + mOriginalJson; }
}
