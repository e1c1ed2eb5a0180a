package com.fsn.cauly.blackdragoncore.controls;

/**
 * Stand-in of the Cauly SDK's MRAID handler type (not the real SDK).
 */
public interface MraHandler {
}
