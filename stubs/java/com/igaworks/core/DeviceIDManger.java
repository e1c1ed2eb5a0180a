package com.igaworks.core;

import android.content.Context;

/**
 * Stand-in of the IGAWorks core's device id manager. There are no Google Play services here, so
 * the advertising id is unknown and the listener gets null.
 */
public class DeviceIDManger {
	private static final DeviceIDManger instance = new DeviceIDManger();

	public static DeviceIDManger getInstance(Context context) {
		return instance;
	}

	public void getAndroidADID(Context context, AdvertisingIdClient.ADIDCallbackListener listener) {
		listener.onResult(null);
	}
}
