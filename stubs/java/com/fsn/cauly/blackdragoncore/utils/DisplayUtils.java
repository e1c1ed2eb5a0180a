package com.fsn.cauly.blackdragoncore.utils;

import android.content.Context;
import android.graphics.Point;

import com.fsn.cauly.mraview.AdFormat;

/**
 * Stand-in of the Cauly SDK's ad sizes (not the real SDK): a banner is the screen's width at
 * 320:50; anything else fills the screen.
 */
public class DisplayUtils {
	public static Point getScreenSize(Context context) {
		return DisplayUtil.getScreenSize(context);
	}

	public static Point getAdSize(Context context, AdFormat format, Object adSize) {
		Point screen = getScreenSize(context);
		return format == AdFormat.Banner ? new Point(screen.x, screen.x * 50 / 320) : screen;
	}
}
