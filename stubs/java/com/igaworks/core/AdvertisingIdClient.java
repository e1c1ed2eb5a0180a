package com.igaworks.core;

/**
 * Stand-in of the IGAWorks core's advertising id client: the callback and the result type.
 */
public class AdvertisingIdClient {
	public interface ADIDCallbackListener {
		void onResult(AdInfo adInfo);
	}

	public static class AdInfo {
	}
}
