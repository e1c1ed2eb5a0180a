package com.fsn.cauly.blackdragoncore;

import android.view.ViewGroup;

import com.fsn.cauly.mraview.AdContext;

/**
 * Stand-in of the Cauly SDK's core manager (not the real SDK): closing an ad empties its
 * container.
 */
public class CoreManager {
	static final CoreManager instance = new CoreManager();

	public static CoreManager getInstance() {
		return instance;
	}

	public void closeAd(AdContext context) {
		if (context.getContainer() instanceof ViewGroup) {
			((ViewGroup) context.getContainer()).removeAllViews();
		}
	}
}
