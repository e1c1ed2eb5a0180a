package com.fsn.cauly.blackdragoncore.controls;

/**
 * Stand-in of the Cauly SDK's MRAID view listener (not the real SDK). BDMRAView calls both names
 * of each callback; a listener overrides the ones it uses.
 */
public interface MraViewListener {
	void onError(int code, String description);

	boolean onMraEvent(MraEvent event, String data);

	default void onPageFinished() {
	}

	default void onReady() {
	}

	default void onClose() {
	}

	default void onViewClosed() {
	}

	default boolean openExternal(String url) {
		return false;
	}

	default boolean openUrl(String url) {
		return false;
	}

	default boolean openEmbedBrowser(String url, String referer) {
		return false;
	}

	default boolean openEmbedUrl(String url, String readyPe) {
		return false;
	}
}
