package com.fsn.cauly.mraview;

/**
 * Stand-in of the Cauly SDK's ad formats (not the real SDK).
 */
public enum AdFormat {
	Banner, Interstitial
}
