package com.fsn.cauly.blackdragoncore.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in of the Cauly SDK's view clean-up (not the real SDK).
 */
public class ViewUtils {
	/** Unhooks the backgrounds of the view and all below it. */
	public static void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	public static void releaseViews(View view) {
		unbindDrawables(view);
		if (view instanceof ViewGroup) {
			((ViewGroup) view).removeAllViews();
		}
	}
}
