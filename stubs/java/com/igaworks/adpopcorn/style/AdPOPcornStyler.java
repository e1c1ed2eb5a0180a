package com.igaworks.adpopcorn.style;

/**
 * Stand-in of the AdPOPcorn SDK's styler: the colours an app may set; 0 means not set.
 */
public class AdPOPcornStyler {
	public static final ThemeStyle themeStyle = new ThemeStyle();
	public static final CouponBox couponBox = new CouponBox();

	public static class ThemeStyle {
		public final int DEFAULT_THEME = 0;
		public final int DEFAULT_REWARD_THEME = 0;
		public int themeColor = DEFAULT_THEME;
		public int rewardThemeColor = DEFAULT_REWARD_THEME;
	}

	public static class CouponBox {
		public final int BLUE_COUPONBOX = 0xff2b7bd6;
		public int couponBoxColor = 0;
	}
}
