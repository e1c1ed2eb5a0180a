/*
 * Runs CaulySquare's offerwall requests and screens against CaulyAdServer. setUp makes a
 * CaulySquare for a resumed activity through initWithAdInfo and sets the test as its listener.
 * Each callback appends a line to events, and onOfferListReceived also keeps the offers. The
 * offerwall and detail card are searched by their text under the activity's content view. await
 * polls until the expected view or event appears.
 */
package com.fsn.cauly;

import static com.fsn.cauly.CaulyTestSupport.await;
import static com.fsn.cauly.CaulyTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.CaulyAdServer;
import standin.StandInServer;

/** The offerwall jobs of CaulySquare, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class CaulySquareTest implements CaulySquareListener {
	final List<String> events = new ArrayList<String>();
	/**
	 * Stays null until the first list reply, which lets await at the detail test wait on it.
	 */
	ArrayList<CaulySquareAd> offers;
	Activity activity;
	View content;
	CaulySquare square;

	@Before
	public void setUp() throws Exception {
		CaulyAdServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		content = activity.findViewById(android.R.id.content);
		square = CaulySquare.initWithAdInfo(activity, new CaulyAdInfo("APP1"));
		square.setListener(this);
	}

	@After
	public void tearDown() {
		StandInServer.stopAll();
	}

	@Test
	public void offerListStatusAndNewFlagArrive() throws Exception {
		square.requestOfferList(activity);
		square.requestOfferStatus(activity);
		square.requestIsNewOfferWall(activity);
		await(() -> events.size() == 3);
		// containsAll is used because the three replies may arrive in any order.
		assertTrue(events.containsAll(List.of("list 1 OK 2", "status 1 OK", "new true")));
		assertEquals("Example Game", offers.get(0).title);
		// The first offer's reward arrives as the number 101; the second offer has action_type 5
		// and is premium.
		assertEquals(101, offers.get(0).reward);
		assertEquals(5, offers.get(1).action_type);
		assertTrue(offers.get(1).is_premium);
	}

	/** On another screen, a request made while the new proxy loads is sent once it has loaded. */
	@Test
	public void requestWhileTheNewScreensProxyLoadsIsSent() throws Exception {
		// Running the main looper first lets setup's work finish, so the two requests below go to
		// the new activity while its proxy is still loading and must both be answered.
		shadowOf(Looper.getMainLooper()).idle();
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		square.requestOfferStatus(other);
		square.requestIsNewOfferWall(other);
		await(() -> events.size() == 2);
		assertTrue(events.containsAll(List.of("status 1 OK", "new true")));
	}

	@Test
	public void offerwallShowsTheOffersAndClosesByItsButton() throws Exception {
		square.showOfferwall(activity, "Rewards");
		await(() -> find(content, "Rewards") != null);
		assertNotNull(find(content, "Example Game"));
		// Each offer shows its title and a type label.
		assertNotNull(find(content, "설치형"));
		assertNotNull(find(content, "Example Shop"));
		assertNotNull(find(content, "액션형"));
		((ViewGroup) find(content, "Rewards").getParent()).getChildAt(1).performClick();
		// The second child of the title's parent is the close button; closing reports code 0 with
		// "AdWall Closed" after the open event.
		assertEquals(List.of("open", "close 0 AdWall Closed"), events);
		assertNull(find(content, "Rewards"));
	}

	@Test
	public void offerDetailCardShowsAndCancels() throws Exception {
		square.requestOfferList(activity);
		await(() -> offers != null);
		square.showOfferDetailDialog(activity, offers.get(0));
		await(() -> events.contains("openDetails"));
		assertNotNull(find(content, "설치 완료 후 지급됩니다."));
		assertNotNull(find(content, "설치하기"));
		find(content, "취소").performClick();
		// The cancel button must report closeDetails with code 0 as the last event and remove the
		// card.
		assertEquals("closeDetails 0", events.get(events.size() - 1));
		assertNull(find(content, "취소"));
	}

	@Test
	public void replyWithoutListGivesTheRawDataAndNoList() throws Exception {
		CaulyAdServer.offers = null;
		square.requestOfferList(activity);
		await(() -> !events.isEmpty());
		// With no offers the reply holds only retcode and retmsg; the raw JSON arrives as the
		// message and the list is null.
		assertEquals("list 1 {\"retcode\":1,\"retmsg\":\"OK\"} none", events.get(0));
	}

	@Test
	public void clearStopsTheOfferwall() throws Exception {
		square.showOfferwall(activity, "Rewards");
		await(() -> find(content, "Rewards") != null);
		square.clear();
		assertNull(find(content, "Rewards"));
		// clear() removes the wall without a close callback, so only "open" was recorded.
		assertEquals(List.of("open"), events);
	}

	@Test
	public void emptyOfferwallSaysSoUnderTheDefaultTitle() throws Exception {
		CaulyAdServer.offers = "[]";
		square.showOfferwall(activity, null);
		// An empty offer array shows the empty-list message, and a null title falls back to
		// "Square Offerwall".
		await(() -> find(content, "리워드 게임이 준비중입니다") != null);
		assertNotNull(find(content, "Square Offerwall"));
	}

	@Test
	public void footerAtTheListsEndOpensTheInquiryWithTheCustomId() throws Exception {
		square.setCustomId("user7");
		square.showOfferwall(activity, "Rewards");
		await(() -> find(content, "Rewards") != null);
		// The ScrollView is the second child of the column; scrolling it far past the end brings
		// the footer into place before its parent is clicked.
		ViewGroup column = (ViewGroup) find(content, "Rewards").getParent().getParent();
		((ScrollView) column.getChildAt(1)).scrollTo(0, 100000);
		((View) find(content, "지급관련 문의는 터치하세요.").getParent()).performClick();
		String url = shadowOf(activity).getNextStartedActivity().getDataString();
		assertTrue(url, url.startsWith("http://www.inquiry.example/inquiry?app_code=APP1&"));
		// The inquiry URL carries the app code from CaulyAdInfo first and the id from setCustomId
		// last.
		assertTrue(url, url.endsWith("&cust_id=user7"));
	}

	@Override
	public void onOfferListReceived(int retCode, String retmsg, ArrayList<CaulySquareAd> items) {
		offers = items;
		// A null item list is written as "none" so the raw-reply test can tell it apart from an
		// empty one.
		events.add("list " + retCode + " " + retmsg + " " + (items == null ? "none" : items.size()));
	}

	@Override
	public void onOfferStatusReceived(int retCode, String retMsg) {
		events.add("status " + retCode + " " + retMsg);
	}

	@Override
	public void onOpenOfferwall() {
		events.add("open");
	}

	@Override
	public void onCloseOfferwall(int retCode, String retMsg) {
		events.add("close " + retCode + " " + retMsg);
	}

	@Override
	public void onOpenOfferDetails() {
		events.add("openDetails");
	}

	@Override
	public void onCloseOfferDetails(int retCode, String retMsg) {
		// Only the code is recorded, so closeDetails lines carry no message.
		events.add("closeDetails " + retCode);
	}

	@Override
	public void onIsNewOfferwall(boolean isNew) {
		events.add("new " + isNew);
	}
}
