package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in of the GCM push service's client (not the real library or service): register hands out
 * a registration id of its own, one per app and sender list on this device, and sends nothing.
 */
public class GoogleCloudMessaging {
	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/** Blocking, like the real call: it must not run on the UI thread. */
	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0) throw new IOException("SERVICE_NOT_AVAILABLE");
		SharedPreferences prefs = mContext.getSharedPreferences("standin.gcm", Context.MODE_PRIVATE);
		String key = String.join(",", senderIds);
		String id = prefs.getString(key, null);
		if (id == null) {
			// Made locally, unlike the real client, which asks GCM servers.
			id = "standin-" + UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(key, id).commit();
		}
		return id;
	}
}
