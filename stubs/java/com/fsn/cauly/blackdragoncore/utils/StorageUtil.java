package com.fsn.cauly.blackdragoncore.utils;

import android.content.Context;

import java.util.ArrayList;

/**
 * Stand-in of the Cauly SDK's list storage (not the real SDK): the lists of PreferenceUtil.
 */
public class StorageUtil {
	public static ArrayList<String> loadList(Context context, String key) {
		return PreferenceUtil.getStringList(context, key);
	}

	public static void saveList(Context context, String key, ArrayList<String> list) {
		PreferenceUtil.putStringList(context, key, list);
	}
}
