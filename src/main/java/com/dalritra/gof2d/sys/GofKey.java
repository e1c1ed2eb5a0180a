/*
 * Key code constants, with a shared key value offset.
 */
package com.dalritra.gof2d.sys;

public class GofKey {
	public static final int KEYVALUE_OFFSET	= 32;

	// key
	public static final int AVK_CLR		= 26;	
	public static final int AVK_MENU		= 17;

}
