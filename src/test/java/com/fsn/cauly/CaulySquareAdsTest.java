/*
 * Requests the display ad and the close ad against CaulyAdServer, started fresh in setUp and
 * stopped after each test. The test is the listener for both ad types: each callback appends a
 * short line to events, and await polls until the expected line appears. The ads are shown on a
 * plain activity brought up to resumed. The test then checks the views, dialogs and activity
 * starts they produce.
 */
package com.fsn.cauly;

import static com.fsn.cauly.CaulyTestSupport.await;
import static com.fsn.cauly.CaulyTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.CaulyAdServer;
import standin.StandInServer;

/** The display ad and the close ad, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class CaulySquareAdsTest implements CaulySquareDisplayAdListener, CaulySquareCloseAdListener {
	/**
	 * Callbacks are recorded in arrival order, and some tests compare the whole list exactly.
	 */
	final List<String> events = new ArrayList<String>();
	Activity activity;

	@Before
	public void setUp() throws Exception {
		CaulyAdServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		StandInServer.stopAll();
	}

	CaulySquareDisplayAd requestDisplayAd() {
		CaulySquareDisplayAd ad = new CaulySquareDisplayAd();
		ad.setAdInfo(new CaulyAdInfo("APP1"));
		ad.setDisplayAdListener(this);
		ad.requestDisplayAd(activity);
		return ad;
	}

	@Test
	public void displayAdShowsAsToastGoesToTheStoreAndClosesOnce() throws Exception {
		CaulySquareDisplayAd ad = requestDisplayAd();
		await(() -> events.contains("display true"));
		ad.show();
		// The shown display ad must be attached to the activity under view id 99179; the same
		// lookup later shows it removed.
		View panel = activity.findViewById(99179);
		View reward = find(panel, "100");
		assertNotNull(reward);
		((ViewGroup) reward.getParent().getParent()).getChildAt(0).performClick();
		// The click two levels above the reward text opens a confirm dialog, and its positive
		// button leads to the store page for the advertised package.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The store page is started after queued work, so the test waits for it.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("market://details?id=com.example.game", shadowOf(activity).getNextStartedActivity().getDataString());

		// Rotating to landscape and dispatching the change must remove the panel and report the
		// close exactly once.
		RuntimeEnvironment.setQualifiers("+land");
		activity.getWindow().getDecorView().dispatchConfigurationChanged(activity.getResources().getConfiguration());
		assertNull(activity.findViewById(99179));
		assertEquals(1, Collections.frequency(events, "display closed"));
	}

	@Test
	public void closeAdIsReceivedShownAndClosed() throws Exception {
		CaulySquareCloseAd ad = new CaulySquareCloseAd();
		ad.setAdInfo(new CaulyAdInfo("APP1"));
		ad.setCloseAdListener(this);
		ad.requestCloseAd(activity);
		await(() -> events.contains("close true"));
		ad.show();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(find(dialog.getWindow().getDecorView(), "Example Shop"));
		// The dialog's "close" view must report the close and dismiss the dialog.
		find(dialog.getWindow().getDecorView(), "close").performClick();
		await(() -> events.contains("close closed"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void closeAdRequestedAgainIsReceivedAgain() throws Exception {
		CaulySquareCloseAd ad = new CaulySquareCloseAd();
		ad.setAdInfo(new CaulyAdInfo("APP1"));
		ad.setCloseAdListener(this);
		ad.requestCloseAd(activity);
		await(() -> events.contains("close true"));
		ad.requestCloseAd(activity);
		// A second request on the same ad must get its own success, making exactly two events.
		await(() -> events.size() == 2);
		assertEquals(List.of("close true", "close true"), events);
	}

	/** Ads requested with no listener leave the list of started ads when they fail. */
	@Test
	public void failedAdsWithoutListenerAreDropped() throws Exception {
		// The chained assignment clears both, so the server has no ad of either kind.
		CaulyAdServer.displayAd = CaulyAdServer.closeAd = null;
		CaulySquareCloseAd close = new CaulySquareCloseAd();
		close.setAdInfo(new CaulyAdInfo("APP1"));
		close.requestCloseAd(activity);
		CaulySquareDisplayAd display = new CaulySquareDisplayAd();
		display.setAdInfo(new CaulyAdInfo("APP1"));
		display.requestDisplayAd(activity);
		// The static lists of requested ads must lose an ad whose request failed, even when no
		// listener was set.
		await(() -> !CaulySquareCloseAd.currentCloseAd.contains(close) && !CaulySquareDisplayAd.currentDisplayAd.contains(display));
	}

	@Test
	public void noAdGivesTheFailureCallback() throws Exception {
		CaulyAdServer.displayAd = null;
		requestDisplayAd();
		await(() -> !events.isEmpty());
		// A missing ad is reported as code -100 with the message "No ad".
		assertEquals(List.of("display failed -100 No ad"), events);
	}

	@Override
	public void onReceiveDisplayAd(CaulySquareDisplayAd ad, boolean isSuccess) {
		events.add("display " + isSuccess);
	}

	@Override
	public void onFailedToReceiveDisplayAd(CaulySquareDisplayAd ad, int errorCode, String errorMsg) {
		events.add("display failed " + errorCode + " " + errorMsg);
	}

	@Override
	public void onClosedDisplayAd(CaulySquareDisplayAd ad) {
		events.add("display closed");
	}

	@Override
	public void onReceiveCloseAd(CaulySquareCloseAd ad, boolean isSuccess) {
		events.add("close " + isSuccess);
	}

	@Override
	public void onFailedToReceiveCloseAd(CaulySquareCloseAd ad, int errorCode, String errorMsg) {
		// Close-ad failures are recorded by code only, unlike display failures, which keep the
		// message.
		events.add("close failed " + errorCode);
	}

	@Override
	public void onClosedCloseAd(CaulySquareCloseAd ad) {
		events.add("close closed");
	}
}
