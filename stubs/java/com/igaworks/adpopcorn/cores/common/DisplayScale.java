package com.igaworks.adpopcorn.cores.common;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Stand-in of the AdPOPcorn SDK's display scale: pixels per design unit, on a 720-unit short side.
 */
public class DisplayScale {
	public static double getScale(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return Math.min(dm.widthPixels, dm.heightPixels) / 720.0;
	}
}
