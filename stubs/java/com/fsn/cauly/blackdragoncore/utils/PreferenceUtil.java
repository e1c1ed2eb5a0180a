package com.fsn.cauly.blackdragoncore.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in of the Cauly SDK's preferences (not the real SDK): one store for the SDK's values;
 * a list is kept as lines.
 */
public class PreferenceUtil {
	public static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("cauly", Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key, boolean value) {
		return prefs(context).getBoolean(key, value);
	}

	public static String getString(Context context, String key, String value) {
		return prefs(context).getString(key, value);
	}

	public static ArrayList<String> getStringList(Context context, String key) {
		String lines = getString(context, key, "");
		return new ArrayList<String>(lines.isEmpty() ? Arrays.<String>asList() : Arrays.asList(lines.split("\n")));
	}

	public static void putStringList(Context context, String key, ArrayList<String> list) {
		prefs(context).edit().putString(key, TextUtils.join("\n", list)).apply();
	}
}
