package com.fsn.cauly.mraview;

/**
 * Stand-in of the Cauly SDK's content config (not the real SDK): the kind of content and the
 * screen size it lays out for.
 */
public class AdConfig {
	public static final AdConfig Banner = new AdConfig(), Landing = new AdConfig();

	public int x, y;
}
