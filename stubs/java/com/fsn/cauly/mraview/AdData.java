package com.fsn.cauly.mraview;

import java.util.ArrayList;

/**
 * Stand-in of the Cauly SDK's banner ad data (not the real SDK): an item with its page and its
 * native parts.
 */
public class AdData extends AdItem {
	public String productType, goUrl, orientation;
	public int contentWidth, contentHeight;
	public ArrayList<NativeItem> nativeItems;
}
