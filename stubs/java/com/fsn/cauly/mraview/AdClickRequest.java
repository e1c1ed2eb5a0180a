package com.fsn.cauly.mraview;

/**
 * Stand-in of the Cauly SDK's click request (not the real SDK): reports a click to the ad
 * server, which answers a status (negative: refused) and a message.
 */
public class AdClickRequest extends BackgroundTask {
	public AdClickRequest(AdContext context, String adId, String source) {
		query = "click?app_code=" + context.appCode + "&id=" + adId + "&source=" + source;
	}

	public void setPackageName(String packageName) {
		query += "&package=" + packageName;
	}

	public int getStatus() {
		return json().optInt("status", -1);
	}

	public String getMessage() {
		return json().optString("message", "network error");
	}
}
