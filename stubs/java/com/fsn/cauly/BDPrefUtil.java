package com.fsn.cauly;

import android.content.Context;

import com.fsn.cauly.blackdragoncore.utils.PreferenceUtil;

/**
 * Stand-in of the Cauly SDK's preference writer (not the real SDK): the store PreferenceUtil reads.
 */
public class BDPrefUtil {
	public static void setStrValue(Context context, String key, String value) {
		PreferenceUtil.prefs(context).edit().putString(key, value).apply();
	}
}
