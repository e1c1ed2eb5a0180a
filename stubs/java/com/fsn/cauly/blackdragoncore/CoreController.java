package com.fsn.cauly.blackdragoncore;

import com.fsn.cauly.mraview.AdContext;

/**
 * Stand-in of the Cauly SDK's core controller (not the real SDK): cancelling an ad closes it.
 */
public class CoreController {
	static final CoreController instance = new CoreController();

	public static CoreController getInstance() {
		return instance;
	}

	public void cancel(AdContext context) {
		CoreManager.getInstance().closeAd(context);
	}
}
