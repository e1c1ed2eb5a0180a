package com.fsn.cauly.mraview;

/**
 * Stand-in of the Cauly SDK's offer detail listener type (not the real SDK).
 */
public interface OfferwallListener {
}
