package com.fsn.cauly.blackdragoncore.utils;

/**
 * Stand-in of the Cauly SDK's visibility listener (not the real SDK).
 */
public interface VisibilityListener {
	void onShow();
	void onHide();
}
