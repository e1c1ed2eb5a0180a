package com.fsn.cauly;

import java.util.HashMap;

/**
 * Stand-in of the Cauly SDK's ad info (not the real SDK): the app code that every request names.
 */
public class CaulyAdInfo {
	final String appCode;

	public CaulyAdInfo(String appCode) {
		this.appCode = appCode;
	}

	/** A fresh map each call, so what one proxy adds doesn't reach another. */
	public HashMap<String, Object> getDataObject() {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("appCode", appCode);
		return data;
	}
}
