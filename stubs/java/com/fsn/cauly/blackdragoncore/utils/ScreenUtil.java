package com.fsn.cauly.blackdragoncore.utils;

import android.content.Context;
import android.graphics.Point;

import com.fsn.cauly.mraview.AdFormat;
import com.fsn.cauly.mraview.ScaleMode;

/**
 * Stand-in of the Cauly SDK's ad sizes for display content (not the real SDK).
 */
public class ScreenUtil {
	public static Point getAdSize(Context context, AdFormat format, ScaleMode mode) {
		return DisplayUtils.getAdSize(context, format, mode);
	}
}
