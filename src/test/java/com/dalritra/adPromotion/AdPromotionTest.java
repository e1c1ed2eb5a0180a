/*
 * Exercises the ad-promotion module on a fully started app against GameServer and PromoServer.
 * startModule starts the game, waits for the engine, creates the module with fixed user and app
 * values, attaches a listener and builds its overlay. Each listener callback appends a text line
 * to events, and next waits for the oldest line and removes it, so each test reads the module's
 * answers in the order they arrived. PromoServer's static fields decide what each request returns,
 * and the tests reset any they change.
 */
package com.dalritra.adPromotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dalritra.myst2_google.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;
import standin.PromoServer;
import standin.StandInServer;
import standin.StartApp;

@RunWith(RobolectricTestRunner.class)
public class AdPromotionTest {
	/**
	 * One line per listener callback, oldest first; a code or result is appended to the line so
	 * tests compare whole strings.
	 */
	final List<String> events = new ArrayList<String>();
	StartApp app;
	adPromotionAct promo;

	final IAdPromotionListener listener = new IAdPromotionListener() {
		public void onRegisterPPISuccess() { events.add("registered"); }
		public void onRegisterPPIFailure() { events.add("register failed"); }
		public void onRequestRewardListSuccess(String result) { events.add("rewards " + result); }
		public void onRequestRewardListFailure(String result) { events.add("rewards failed " + result); }
		public void onRequestAdWebSuccess() { events.add("banner"); }
		public void onRequestAdWebFailure(int code) { events.add("banner failed " + code); }
		public void onRequestEndRewardSuccess() { events.add("reward ended"); }
		public void onRequestEndRewardFailure(int code) { events.add("end reward failed " + code); }
		public void onRequestIsPlayedAppSuccess(int code) { events.add("played " + code); }
		public void onRequestIsPlayedAppFailure() { events.add("played failed"); }
		public void onRegisterRewardSuccess() { events.add("reward registered"); }
		public void onRegisterRewardFailure(int code) { events.add("register reward failed " + code); }
	};

	@Before
	public void startModule() throws Exception {
		GameServer.start();
		PromoServer.start();
		// The game is started and the engine brought up before GetInstance, and one test later
		// reads the engine log for the registration address built then.
		app = StartApp.launch().runSplash().showGame();
		app.awaitEngine("StartFramework(");
		app.hideGame();
		promo = adPromotionAct.GetInstance(app.activity(), "usn1", "dev1", "token1", "com.dalritra.myst2_google", "34", "kr", "google");
		promo.setAdPromotionListener(listener);
		promo.createAdUiInterface("RIGHT", 40, 40, 20, 20, 200, 100, R.drawable.icon, R.drawable.close);
		StartApp.idle();
	}

	@After
	public void stopServers() {
		StandInServer.stopAll();
	}

	/**
	 * Blocks, letting the main looper run, until at least one callback has arrived, then returns
	 * the oldest, so answers are consumed in order.
	 */
	private String next() throws Exception {
		StartApp.idleUntil(() -> !events.isEmpty());
		return events.remove(0);
	}

	/**
	 * The overlay is taken to be the content view's last child, on top of the game.
	 */
	private RelativeLayout overlay() {
		ViewGroup content = app.activity().findViewById(android.R.id.content);
		return (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
	}

	@Test
	public void registersOnceWithTheAddressTheEngineBuilds() throws Exception {
		// The engine log is expected to hold the getPPIREG call with the values given to
		// GetInstance.
		assertTrue(app.engine().contains("getPPIREG(usn1, dev1, robolectric, 35, kr, 34, token1, com.dalritra.myst2_google, google)"));
		promo.RegisterPPI();
		assertEquals("registered", next());
		// A second RegisterPPI is expected to produce no callback at all: after a 200 ms wait and
		// an idle the event list is still empty and the server has counted one request.
		promo.RegisterPPI();
		Thread.sleep(200);
		StartApp.idle();
		assertTrue(events.isEmpty());
		assertEquals(1, PromoServer.registerRequests);
	}

	@Test
	public void showsTheServersBannerOverTheGameThenNone() throws Exception {
		PromoServer.bannerHtml = "<html><body><a href=\"http://promo.example/go\">go</a></body></html>";
		promo.RequestAdWeb();
		assertEquals("banner", next());
		StartApp.idle();
		RelativeLayout root = overlay();
		// The banner layout as the test walks it: the root's first child is a frame whose first
		// child group holds the WebView and whose second holds the close view.
		ViewGroup frame = (ViewGroup) root.getChildAt(0);
		WebView banner = (WebView) ((ViewGroup) frame.getChildAt(0)).getChildAt(0);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(PromoServer.bannerHtml, shadowOf(banner).getLastLoadDataWithBaseURL().data);
		View close = ((ViewGroup) frame.getChildAt(1)).getChildAt(0);
		assertEquals(View.VISIBLE, close.getVisibility());

		// Closing hides the banner (INVISIBLE, so it keeps its place) and shows the open view from
		// the root's second child group; tapping open shows the banner again.
		close.performClick();
		StartApp.idle();
		View open = ((ViewGroup) root.getChildAt(1)).getChildAt(0);
		assertEquals(View.INVISIBLE, banner.getVisibility());
		assertEquals(View.VISIBLE, open.getVisibility());
		open.performClick();
		StartApp.idle();
		assertEquals(View.VISIBLE, banner.getVisibility());

		// With no banner HTML on the server the request is expected to fail with code 0.
		PromoServer.bannerHtml = null;
		promo.RequestAdWeb();
		assertEquals("banner failed 0", next());
	}

	@Test
	public void rewardListNeedsTheRequestsTimeKey() throws Exception {
		PromoServer.rewardJson = "{\"list\":[{\"eventid\":101}]}";
		promo.RequestRewardList("adv1");
		// A success is reported as timekey, the request's key, then RJSON with the server's JSON;
		// the key received is expected to equal the key sent.
		assertEquals("rewards timekey=" + promo.getRequestTimeKey() + "&RJSON={\"list\":[{\"eventid\":101}]}", next());
		assertEquals(promo.getRequestTimeKey(), promo.getReceiveTimeKey());

		// A shift of 1 makes the answer carry a different key, which must turn into a failure; the
		// finally resets the static field for later tests.
		PromoServer.timeKeyShift = 1;
		try {
			promo.RequestRewardList("adv1");
			assertTrue(next().startsWith("rewards failed timekey="));
		} finally {
			PromoServer.timeKeyShift = 0;
		}
	}

	@Test
	public void endRewardPlayedAppAndRegisterRewardAnswers() throws Exception {
		promo.requestEndReward(5);
		assertEquals("reward ended", next());
		// Ending reward 5 a second time is expected to fail with code 0.
		promo.requestEndReward(5);
		assertEquals("end reward failed 0", next());

		PromoServer.installedApps.add("app1");
		promo.requestIsPlayedApp("app1");
		// An app the server lists as installed answers 100 and an unlisted one 101.
		assertEquals("played 100", next());
		promo.requestIsPlayedApp("app2");
		assertEquals("played 101", next());

		promo.RegisterReward("7", "pub1", "title", "item");
		assertEquals("reward registered", next());
		promo.RegisterReward("7", "pub1", "title", "item");
		assertEquals("register reward failed 0", next());
	}

	@Test
	public void refusedConnectionGivesEachFailure() throws Exception {
		// With every server stopped, each request reports its failure callback; the codes differ
		// by request, -1 for the banner and -3 for the reward calls.
		StandInServer.stopAll();
		promo.RegisterPPI();
		assertEquals("register failed", next());
		promo.RequestAdWeb();
		assertEquals("banner failed -1", next());
		promo.RequestRewardList("adv1");
		assertEquals("rewards failed Errorcode:-3", next());
		promo.requestEndReward(5);
		assertEquals("end reward failed -3", next());
		promo.requestIsPlayedApp("app1");
		assertEquals("played failed", next());
		promo.RegisterReward("7", "pub1", "title", "item");
		assertEquals("register reward failed -3", next());
	}
}
