package com.dalritra.gof2d.http;

import android.graphics.Rect;

/**
 * Options of a web view: the Opt bits, its area (null for the whole screen), background colour
 * or GUI key, and title bar.
 */
public class GofWebViewSettings {
	public int Opt;
	public Rect Area = null;
	public int bgColor;
	public int keyForGui;
	/**
	 * A null title means no title bar.
	 */
	public String title = null;
	public int titleHeight;
	public int titleBgColor;
	public int titleTextColor;

	public GofWebViewSettings(int opt) {
		Opt = opt;
	}

	public void setTitle(String in_title) {
		title = in_title;
	}

	public void setTitle(String in_title, int height, int bg_color, int text_color) {
		title = in_title;
		titleHeight = height;
		titleBgColor = bg_color;
		titleTextColor = text_color;
	}

	public void setBgColor(int argb) {
		bgColor = argb;
	}

	/**
	 * Takes corners, not a size: setArea(10, 20, 110, 220) is 100x200 at (10, 20).
	 */
	public void setArea(int sx, int sy, int ex, int ey) {
		Area = new Rect(sx, sy, ex, ey);
	}
}
