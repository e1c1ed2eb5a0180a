package com.fsn.cauly.blackdragoncore.controls;

/**
 * Stand-in of the Cauly SDK's MRAID ad listener (not the real SDK): told when the ad's page has
 * loaded.
 */
public interface MraAdListener {
	void onAdLoaded();
}
