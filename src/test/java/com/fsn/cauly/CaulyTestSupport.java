package com.fsn.cauly;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Waits for the SDK's background work, and finds views by their text. */
public final class CaulyTestSupport {
	private CaulyTestSupport() {
	}

	/** Runs the main looper, delayed tasks included, until the condition holds (5 s at most). */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			// Sleeping lets background threads work, and idleFor moves the looper clock 10 ms so
			// delayed tasks run. 500 rounds make about 5 s.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		// Fails the test rather than returning when the time ran out.
		assertTrue(condition.getAsBoolean());
	}

	/** The first visible view under root showing the text or described by it, or null. */
	public static View find(View root, String text) {
		ArrayList<View> views = new ArrayList<View>();
		// Matching ignores case and takes substrings, so a longer text holding it matches too.
		root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return views.isEmpty() ? null : views.get(0);
	}
}
