package com.fsn.cauly.mraview;

/**
 * Stand-in of the Cauly SDK's native ad part (not the real SDK): a frame, image, animated image
 * or text, placed in frame units.
 */
public class NativeItem {
	public String type, color, imageUrl, clickUrl, fontSize, text;
	public int width, height, left, top, targetLeft, animationDelay;
}
