package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in of Google Play services' availability check (not the real library): this host always
 * has the push service's stand-in.
 */
public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS, unlike the real check of the device.
		return ConnectionResult.SUCCESS;
	}
}
