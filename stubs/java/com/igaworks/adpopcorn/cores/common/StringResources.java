package com.igaworks.adpopcorn.cores.common;

import android.content.Context;

/**
 * Stand-in of the AdPOPcorn SDK's UI strings: one shared instance, filled by initialize().
 */
public class StringResources {
	private static final StringResources instance = new StringResources();

	public String selectTitle;
	public String selectedItemFormat;
	public String scrollGuide;
	public String confirmButtonText;
	public String shareErrorMessage;
	public String shareChooserTitle;

	public static StringResources getInstance(Context context) {
		return instance;
	}

	public void initialize() {
		selectTitle = "Selection";
		selectedItemFormat = "Selected: <b>%s</b>";
		scrollGuide = "Scroll to see more.";
		confirmButtonText = "OK";
		shareErrorMessage = "Could not share.";
		shareChooserTitle = "Share with";
	}
}
