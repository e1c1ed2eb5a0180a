package com.fsn.cauly.blackdragoncore.controls;

/**
 * Stand-in of the Cauly SDK's dialog positions (not the real SDK).
 */
public enum DialogPosition {
	TOP_RIGHT, BOTTOM_RIGHT
}
