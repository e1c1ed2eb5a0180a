/*
 * Robolectric tests of the share popup and the coupon box. setUp opens a ShareActivity popup with
 * two candidate texts and idles the looper so it is showing. Each test clicks a button found by
 * its text and checks the started intent, the clipboard, the latest toast and the ClickTracker log
 * lines, which serve as the record of tracked events. The coupon tests show the box, poll until
 * its WebView has loaded a URL, and compare that URL with the expected page and colour.
 */
package com.igaworks.adpopcorn.activity.popup;

import static com.igaworks.adpopcorn.activity.popup.DialogsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.igaworks.adpopcorn.style.AdPOPcornStyler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareAndCouponTest {
	private Activity activity;
	private ShareActivity popup;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		popup = new ShareActivity(activity, "Play with me", "Join me");
		popup.open();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the next started activity, or null when the click started none.
	 */
	private Intent click(Dialog dialog, String button) {
		find(dialog, button).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private String clipboard() {
		return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
	}

	/**
	 * Each ClickTracker log message counts as one tracked event, such as "click_share_btn SMS".
	 */
	private static List<String> tracked() {
		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ClickTracker")) {
			events.add(item.msg);
		}
		return events;
	}

	@Test
	public void smsShareOpensMessagingWithText() {
		assertTrue(popup.isShowing());
		Intent sms = click(popup, "SMS");
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("Play with me", sms.getStringExtra("sms_body"));
		assertEquals(Collections.singletonList("click_share_btn SMS"), tracked());
	}

	@Test
	public void appShareSendsToPackageOrCopiesForId3() {
		find(popup, "Apps").performClick();
		assertTrue(popup.optionsDialog.isShowing());
		// KakaoTalk gets the text directly in an ACTION_SEND aimed at its package, with NEW_TASK
		// and SINGLE_TOP and no other flags.
		Intent kakao = click(popup.optionsDialog, "KakaoTalk");
		assertEquals(Intent.ACTION_SEND, kakao.getAction());
		assertEquals("com.kakao.talk", kakao.getPackage());
		assertEquals("Play with me", kakao.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, kakao.getFlags());

		// For Facebook the intent carries only two spaces, and the real text goes to the
		// clipboard.
		Intent facebook = click(popup.optionsDialog, "Facebook");
		assertEquals("com.facebook.katana", facebook.getPackage());
		assertEquals("  ", facebook.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Play with me", clipboard());
		assertEquals(Arrays.asList("click_share_btn com.kakao.talk", "click_share_btn com.facebook.katana"), tracked());

		// Close in the options dialog dismisses only that dialog, and the main popup stays open.
		find(popup.optionsDialog, "Close").performClick();
		assertFalse(popup.optionsDialog.isShowing());
		assertTrue(popup.isShowing());
	}

	@Test
	public void otherShareUsesChooserAndCopies() {
		// Other wraps the send intent in a chooser titled "Share with" and also copies the text to
		// the clipboard.
		Intent chooser = click(popup, "Other");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Play with me", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Play with me", clipboard());
		assertEquals(Collections.singletonList("click_share_btn ETC"), tracked());
	}

	@Test
	public void failedShareShowsErrorToastAndTracksNothing() {
		// checkActivities makes startActivity throw when no activity resolves the intent, so the
		// SMS share fails. The popup then shows "Could not share." and logs no tracking.
		shadowOf(activity.getApplication()).checkActivities(true);
		click(popup, "SMS");
		assertEquals("Could not share.", ShadowToast.getTextOfLatestToast());
		assertTrue(tracked().isEmpty());
	}

	@Test
	public void pickedTextAppliesOnOkAndCloseDismissesAll() {
		popup.shareTextView.performClick();
		// Item 1 picks the second text, "Join me", which is applied only after OK.
		shadowOf((AlertDialog) popup.alertDialog).clickOnItem(1);
		find(popup.alertDialog, "OK").performClick();
		assertFalse(popup.alertDialog.isShowing());
		assertEquals("Join me", popup.shareTextView.getText().toString());

		// Close on the main popup also dismisses the open text picker.
		popup.shareTextView.performClick();
		find(popup, "Close").performClick();
		assertFalse(popup.alertDialog.isShowing());
		assertFalse(popup.isShowing());
	}

	private String openCouponBox(APDialogCreator.RequestParameter request) throws InterruptedException {
		APDialogCreator.CouponBoxDialog box = new APDialogCreator.CouponBoxDialog(activity, request);
		box.show();
		// Polls for up to 5 s because the URL may not be loaded at once. Returns null if none was
		// loaded in time.
		for (int i = 0; i < 100 && shadowOf(box.webView).getLastLoadedUrl() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shadowOf(box.webView).getLastLoadedUrl();
	}

	@Test
	public void couponBoxLoadsCouponPageWithQuery() throws Exception {
		APDialogCreator.RequestParameter request = new APDialogCreator.RequestParameter("appkey1", "user1");
		// The expected URL is built from the request's own query string with arguments 1 and "".
		// The colour is ff2b7bd6 while couponBoxColor is 0, that is, not set by the app.
		assertEquals("https://live.adserver.example/adpopcorn/2/Web/contents/view/Coupon?queryString="
				+ request.buildQueryString(activity, 1, "") + "&color=ff2b7bd6", openCouponBox(request));
	}

	@Test
	public void couponBoxUsesColourSetByApp() throws Exception {
		// couponBoxColor is static and reset to 0 in finally. The colour goes into the URL as
		// eight hex digits, alpha first.
		AdPOPcornStyler.couponBox.couponBoxColor = 0xff00aa00;
		try {
			assertTrue(openCouponBox(new APDialogCreator.RequestParameter("appkey1", "user1")).endsWith("&color=ff00aa00"));
		} finally {
			AdPOPcornStyler.couponBox.couponBoxColor = 0;
		}
	}
}
