package com.oddm.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in of the Oddm utils' user token: a random UUID made once and kept in SharedPreferences.
 */
public class OddmUserToken {
	private static OddmUserToken instance;
	private final SharedPreferences prefs;

	private OddmUserToken(Context context) {
		prefs = context.getSharedPreferences("oddm_user_token", Context.MODE_PRIVATE);
	}

	public static synchronized OddmUserToken getInstance(Context context) {
		if (instance == null) {
			instance = new OddmUserToken(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized String getUserToken() {
		String token = prefs.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			prefs.edit().putString("token", token).commit();
		}
		return token;
	}
}
