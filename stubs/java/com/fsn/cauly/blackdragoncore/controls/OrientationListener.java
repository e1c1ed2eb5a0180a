package com.fsn.cauly.blackdragoncore.controls;

/**
 * Stand-in of the Cauly SDK's orientation listener (not the real SDK).
 */
public interface OrientationListener {
	void onLayoutChanged();
}
