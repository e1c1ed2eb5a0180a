package com.fsn.cauly.blackdragoncore.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Window;

/**
 * Stand-in of the Cauly SDK's display facts (not the real SDK): screen size and system bar
 * heights, in pixels.
 */
public class DisplayUtil {
	public static Point getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	public static int getScreenWidth(Context context) {
		return getScreenSize(context).x;
	}

	public static int getScreenHeight(Context context) {
		return getScreenSize(context).y;
	}

	public static int getStatusBarHeight(Window window) {
		return dimension(window, "status_bar_height");
	}

	public static int getNavigationBarHeight(Window window) {
		return dimension(window, "navigation_bar_height");
	}

	static int dimension(Window window, String name) {
		Resources res = window.getContext().getResources();
		int id = res.getIdentifier(name, "dimen", "android");
		return id == 0 ? 0 : res.getDimensionPixelSize(id);
	}
}
