package com.fsn.cauly.mraview;

/**
 * Stand-in of the Cauly SDK's event listener (not the real SDK).
 */
public interface AdEventListener {
	void onEvent(AdEvent evt);
}
