/*
 * Robolectric tests of the popup dialogs. Each test shows a dialog and reads its content back as
 * the visible, non-empty TextViews in layout order. It then clicks them to check button order,
 * callbacks, link spans, pressed colours and dismissal. click(name) builds listeners that append
 * name to clicks, so the order of that list shows which button ran which listener.
 */
package com.igaworks.adpopcorn.activity.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.common.ListItem;
import com.igaworks.adpopcorn.cores.common.StringResources;
import com.igaworks.adpopcorn.style.AdPOPcornStyler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	private final List<String> clicks = new ArrayList<String>();
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private View.OnClickListener click(final String name) {
		return v -> clicks.add(name);
	}

	/** The views of the dialog's content that show a text, in layout order. */
	static List<TextView> textViews(Dialog dialog) {
		List<TextView> found = new ArrayList<TextView>();
		collect(dialog.findViewById(android.R.id.content), found);
		return found;
	}

	/**
	 * Depth-first walk. A TextView is taken only when it is visible and has text, and it is never
	 * descended into, so buttons (TextView subclasses) are listed in their own place. Hidden or
	 * empty views are skipped, so the lists of textViews and texts line up by index.
	 */
	private static void collect(View view, List<TextView> found) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
			found.add((TextView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	static List<String> texts(Dialog dialog) {
		List<String> texts = new ArrayList<String>();
		for (TextView view : textViews(dialog)) {
			texts.add(view.getText().toString());
		}
		return texts;
	}

	/**
	 * Walks the dialog twice and pairs the two lists by index. A missing text gives indexOf -1,
	 * and get then throws, which fails the test.
	 */
	static TextView find(Dialog dialog, String text) {
		return textViews(dialog).get(texts(dialog).indexOf(text));
	}

	@Test
	public void confirmDialogShowsThreeButtonsFirstThirdSecond() {
		// Buttons are passed as One, Two, Three but laid out as One, Three, Two. Clicking in
		// layout order must still fire each button's own listener, giving 1, 3, 2.
		ConfirmDialog dialog = new ConfirmDialog(activity, "Title", "Body", "One", click("1"), "Two", click("2"), "Three", click("3"), false, null);
		dialog.show();
		assertEquals(Arrays.asList("Title", "Body", "One", "Three", "Two"), texts(dialog));
		for (TextView view : textViews(dialog)) {
			view.performClick();
		}
		assertEquals(Arrays.asList("1", "3", "2"), clicks);
	}

	@Test
	public void confirmDialogWithTwoOrOneButtonsAndLink() {
		// The bracketed word of the message becomes a clickable span covering "terms", while the
		// brackets stay in the shown text.
		ConfirmDialog two = new ConfirmDialog(activity, "T", "Read [terms] now", "Yes", click("yes"), "No", click("no"), true, click("link"));
		two.show();
		assertEquals(Arrays.asList("T", "Read [terms] now", "Yes", "No"), texts(two));
		TextView message = find(two, "Read [terms] now");
		Spanned text = (Spanned) message.getText();
		ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
		assertEquals("terms", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
		link.onClick(message);
		find(two, "No").performClick();

		ConfirmDialog one = new ConfirmDialog(activity, "T", "M", "OK", click("ok"), false, null);
		one.show();
		assertEquals(Arrays.asList("T", "M", "OK"), texts(one));
		find(one, "OK").performClick();
		assertEquals(Arrays.asList("link", "no", "ok"), clicks);
	}

	@Test
	public void pressedButtonOfLowRedThemeStaysOpaqueWithRedLowered() {
		// themeColor is static and shared by every dialog, so finally restores it for the tests
		// that follow. From 0xff1e88e5 the pressed colour must be 0xff0088e5: red 0x1e drops to
		// 0x00, while alpha, green and blue stay the same.
		AdPOPcornStyler.themeStyle.themeColor = 0xff1e88e5;
		try {
			ConfirmDialog dialog = new ConfirmDialog(activity, "T", "M", "OK", click("ok"), false, null);
			dialog.show();
			Drawable background = find(dialog, "OK").getBackground();
			background.setState(new int[]{android.R.attr.state_pressed});
			assertEquals(0xff0088e5, ((GradientDrawable) background.getCurrent()).getColors()[0]);
		} finally {
			AdPOPcornStyler.themeStyle.themeColor = AdPOPcornStyler.themeStyle.DEFAULT_THEME;
		}
	}

	@Test
	public void loadingDialogShowsSpinner() {
		LoadingDialog dialog = new LoadingDialog(activity);
		dialog.show();
		assertTrue(dialog.isShowing());
		ViewGroup content = dialog.findViewById(android.R.id.content);
		// The spinner is the first child of the first child of the content frame.
		assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof ProgressBar);
	}

	@Test
	public void alertShowsNameOfSelectedIdAndConfirmCloses() {
		StringResources sr = StringResources.getInstance(activity);
		// Strings are initialized first, since the dialog's title, hint and button texts asserted
		// below come from these resources.
		sr.initialize();
		List<ListItem> items = Arrays.asList(new ListItem("a", "Apple"), new ListItem("b", "Banana"));
		// The selected id "b" is shown by its name, Banana. The dialog cannot be cancelled, so the
		// OK click is what closes it.
		AlertDialog dialog = new AlertDialogBuilder(activity, 300, sr, items, "None", "unused", "b").buildDialog();
		dialog.show();
		assertEquals(Arrays.asList("Selection", "Selected: Banana", "Scroll to see more.", "OK"), texts(dialog));
		assertFalse(((ShadowDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).isCancelable());
		find(dialog, "OK").performClick();
		assertFalse(dialog.isShowing());
	}
}
