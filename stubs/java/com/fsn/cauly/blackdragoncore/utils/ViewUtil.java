package com.fsn.cauly.blackdragoncore.utils;

import android.view.View;

/**
 * Stand-in of the Cauly SDK's view recycling (not the real SDK).
 */
public class ViewUtil {
	public static void recycle(View view) {
		ViewUtils.unbindDrawables(view);
	}
}
