package com.fsn.cauly.mraview;

/**
 * Stand-in of the Cauly SDK's scale modes (not the real SDK).
 */
public enum ScaleMode {
	Proportional
}
