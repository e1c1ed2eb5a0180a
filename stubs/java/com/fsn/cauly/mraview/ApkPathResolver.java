package com.fsn.cauly.mraview;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in of the Cauly SDK's install facts (not the real SDK): the app's own APK, whose assets
 * hold the SDK's art, and the codes the inquiry page is given.
 */
public class ApkPathResolver {
	public static boolean useTestServer, darkBackground;
	public static String scodeType = "android_id", platform = "android";

	public static String getApkPath(Context context) {
		return context.getPackageCodePath();
	}

	public static String getScode(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getOriginCode(Context context) {
		return context.getPackageName();
	}
}
