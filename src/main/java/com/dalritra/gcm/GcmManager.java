package com.dalritra.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.dalritra.funtero.FunteroMain;
import com.dalritra.gof2d.main.GofManager;
import com.dalritra.gof2d.sys.GofDefine;
import com.dalritra.gof2d.sys.MyLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers the device with the GCM push service and keeps its registration id, with the app
 * version it was made for, in the preferences; a new id goes to the engine.
 */
public class GcmManager {
	private static GcmManager instance = null;

	public static GcmManager getInstance() {
		if (instance == null) instance = new GcmManager();
		return instance;
	}

	public boolean checkPlayServices() {
		Activity activity = FunteroMain.getMainActivity();
		// Any result but SUCCESS, including one that asks for an update, counts as unavailable.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) {
			MyLog.log("GCM", "no Google Play services");
			return false;
		}
		return true;
	}

	/** Registers in the background when there is no id yet or the app version changed. */
	public void startGCM() {
		if (!checkPlayServices()) return;
		final Context context = FunteroMain.getMainActivity().getApplicationContext();
		// A stored id for the current app version means registration is done, so nothing is
		// started.
		if (getRegistrationId(context).length() > 0) return;

		// register blocks on the network, so it runs off the calling thread.
		new Thread() {
			@Override
			public void run() {
				try {
					String senderId = context.getString(FunteroMain.getResId("string", "gcm_sender_id"));
					String regId = GoogleCloudMessaging.getInstance(context).register(senderId);
					// The id is stored with the version code, so after an app update
					// getRegistrationId returns "" and registration runs again.
					getPrefs(context).edit()
							.putString(GofDefine.PREF_GCM_sREGID, regId)
							.putInt(GofDefine.PREF_GCM_iVERCODE, getAppVersion(context))
							.commit();
					GofManager mgr = GofManager.getInstance();
					// The engine hears of the new id only after it is stored.
					if (mgr != null) mgr.onChangedGcmId();
				} catch (IOException e) {
					MyLog.log("GCM", "register failed: " + e.getMessage());
				}
			}
		}.start();
	}

	/** The stored id, or "" when there is none or it was made for another app version. */
	public String getRegistrationId(Context context) {
		SharedPreferences prefs = getPrefs(context);
		// A MIN_VALUE default never equals a real version code, so a missing entry reads as no id.
		if (prefs.getInt(GofDefine.PREF_GCM_iVERCODE, Integer.MIN_VALUE) != getAppVersion(context))
			return "";
		return prefs.getString(GofDefine.PREF_GCM_sREGID, "");
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(GcmManager.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	private static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Looking up the app's own package is not expected to fail; if it does, the error is
			// rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
}
