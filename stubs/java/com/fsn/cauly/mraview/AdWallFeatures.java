package com.fsn.cauly.mraview;

/**
 * Stand-in of the Cauly SDK's mark of offerwall-style content (not the real SDK).
 */
public interface AdWallFeatures {
}
