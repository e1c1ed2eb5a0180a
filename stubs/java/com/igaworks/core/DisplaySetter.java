package com.igaworks.core;

import android.content.Context;

import com.igaworks.adpopcorn.cores.common.DisplayScale;

/**
 * Stand-in of the IGAWorks core's display helper: pixels per design unit, as DisplayScale gives.
 */
public class DisplaySetter {
	public static double getInverseOfScale(Context context) {
		return DisplayScale.getScale(context);
	}
}
