/*
 * Robolectric tests of the mraview content classes. Each test builds a content object against an
 * activity and drives it directly through WebViewClient callbacks, clicks or field changes. It
 * then checks the recorded events, started intents, laid-out views or stored preferences. setUp
 * starts the local ad server and gives every content object an AdContext whose notifyEvent only
 * records the event code, so tests assert on the events list. tearDown calls StandInServer.stopAll
 * after each test. The image loader test counts the server's hits to show that a second load comes
 * from the cache.
 */
package com.fsn.cauly.mraview;

import static com.fsn.cauly.CaulyTestSupport.await;
import static com.fsn.cauly.CaulyTestSupport.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fsn.cauly.blackdragoncore.controls.BDMRAView;
import com.fsn.cauly.blackdragoncore.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.CaulyAdServer;
import standin.StandInServer;

/** The content views the SDK's core drives, and the image loader. */
@RunWith(RobolectricTestRunner.class)
public class ContentViewsTest {
	/**
	 * Holds the event codes (the what argument) in the order notifyEvent received them. arg and
	 * msg are dropped, so tests can only check which events happened and in what order.
	 */
	final List<Integer> events = new ArrayList<Integer>();
	Activity activity;
	AdContext context;

	@Before
	public void setUp() throws Exception {
		CaulyAdServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Overriding notifyEvent sends every event from the content objects built on this context
		// into events.
		context = new AdContext(activity) {
			@Override
			public void notifyEvent(int what, int arg, String msg) {
				events.add(what);
			}
		};
	}

	@After
	public void tearDown() {
		StandInServer.stopAll();
	}

	/**
	 * Builds landing MraContent aimed at the local server's page. adData must be set before
	 * startContent. The WebView is then the first child, which the callers' getChildAt(0) casts
	 * rely on.
	 */
	MraContent startMraContent() {
		MraContent content = new MraContent(context, AdConfig.Landing, null);
		content.adData = new AdData();
		content.adData.landingUrl = "http://ad.cauly.example:10050/page";
		content.startContent();
		return content;
	}

	/** The page loads, then its mailto: and tel: links give their intents. */
	void checkPage(BDMRAView web, BooleanSupplier loaded) {
		// onPageFinished is called by hand because Robolectric's WebView loads nothing. The loaded
		// check then shows that this callback alone reports the load.
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageFinished(web, web.getUrl());
		assertTrue(loaded.getAsBoolean());
		// A mailto: URL must become an ACTION_SEND intent whose EXTRA_EMAIL holds just the
		// address, without the ?subject part.
		client.shouldOverrideUrlLoading(web, "mailto:ads@example.com?subject=Hi");
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "ads@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The permission is granted before the tel: link so this check holds either way.
		// telLinkDialsWithoutCallPermission covers the case without it.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		client.shouldOverrideUrlLoading(web, "tel:0101234");
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0101234", dial.getDataString());
	}

	@Test
	public void mraContentLoadsItsPageAndOpensMailAndPhoneLinks() {
		BDMRAView web = (BDMRAView) startMraContent().getChildAt(0);
		assertEquals("http://ad.cauly.example:10050/page", web.getUrl());
		checkPage(web, () -> events.contains(AdContext.LOADED));
	}

	/**
	 * Counts calls of the load callback given to MraContentView. checkPage expects exactly one
	 * after the page finishes.
	 */
	int[] loaded = { 0 };

	/**
	 * Two URLs are set. contentUrl is the page, and landingUrl is there so
	 * linkWithoutSchemeOpensInTheEmbeddedBrowser can see it replaced.
	 */
	MraContentView startMraContentView() {
		MraContentView view = new MraContentView(context, new AdConfig(), () -> loaded[0]++);
		view.adItem = new AdItem();
		view.adItem.landingUrl = "http://landing.example/";
		view.adItem.contentUrl = "http://ad.cauly.example:10050/page";
		view.loadContent();
		return view;
	}

	@Test
	public void mraContentViewLoadsItsPageAndOpensMailAndPhoneLinks() {
		checkPage((BDMRAView) startMraContentView().getChildAt(0), () -> loaded[0] == 1);
	}

	/** Dialing needs no CALL_PHONE permission. */
	@Test
	public void telLinkDialsWithoutCallPermission() {
		// Runs the same check on both kinds of content, with no permission granted in this test.
		// shouldOverrideUrlLoading must return true, which tells the WebView not to load the tel:
		// URL itself.
		for (BDMRAView web : List.of((BDMRAView) startMraContent().getChildAt(0), (BDMRAView) startMraContentView().getChildAt(0))) {
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:0101234"));
			assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
		}
	}

	@Test
	public void bannerWithoutProductTypeLoadsItsPage() {
		// With AdConfig.Banner the page comes from goUrl rather than landingUrl, although adData
		// has no product type set.
		MraContent content = new MraContent(context, AdConfig.Banner, null);
		content.adData = new AdData();
		content.adData.goUrl = "http://ad.cauly.example:10050/page";
		content.startContent();
		assertEquals("http://ad.cauly.example:10050/page", ((BDMRAView) content.getChildAt(0)).getUrl());
	}

	@Test
	public void linkWithoutSchemeOpensInTheEmbeddedBrowser() {
		MraContentView view = startMraContentView();
		BDMRAView web = (BDMRAView) view.getChildAt(0);
		// A relative URL is handled by the view itself (the call returns true) and stored as the
		// new landingUrl, not started as an intent.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "next.html"));
		assertEquals("next.html", view.adItem.landingUrl);
	}

	/** A click on item 1 is stored although item 12 of the same app is stored already. */
	@Test
	public void clickedOfferwallItemIsStoredBesideAnItemWhoseIdStartsTheSame() {
		// Entries are app::item::code triples. Item 12 is seeded for both apps, so the test fails
		// if item 1 is matched against it by prefix.
		PreferenceUtil.putStringList(activity, "KEY_ADWALL_TRACK_ITEMS", new ArrayList<String>(List.of("APP1::12::C12", "com.example::12::T12")));
		MraContentView view = startMraContentView();
		view.adItem.productType = 3;
		view.adItem.appCode = "APP1";
		view.adItem.itemId = "1";
		view.adItem.campaignId = "C1";
		// Opening the embed URL of an item with productType 3 records the click as APP1::1::C1.
		view.openEmbedUrl("http://landing.example/go", null);
		ToastAd toast = new ToastAd(context, new AdConfig());
		toast.adItem = new AdItem();
		toast.adItem.itemType = 3;
		toast.adItem.clickType = 2;
		toast.adItem.packageName = "com.example";
		toast.adItem.adId = "1";
		toast.adItem.trackingCode = "T1";
		// Handing a task with command 10 to onEvent makes the toast record its item as
		// packageName::adId::trackingCode.
		BackgroundTask tracked = new BackgroundTask();
		tracked.setCommand(10);
		toast.onEvent(tracked);
		// New entries are appended after the seeded ones in click order, and neither seeded entry
		// is replaced.
		assertEquals(List.of("APP1::12::C12", "com.example::12::T12", "APP1::1::C1", "com.example::1::T1"),
				PreferenceUtil.getStringList(activity, "KEY_ADWALL_TRACK_ITEMS"));
	}

	/**
	 * Height is fixed at 40 for every item. The color is passed through as given, with or without
	 * a leading #.
	 */
	static NativeItem item(String type, int left, int width, String color) {
		NativeItem item = new NativeItem();
		item.type = type;
		item.left = left;
		item.width = width;
		item.height = 40;
		item.color = color;
		return item;
	}

	@Test
	public void nativeContentLaysOutFrameImageAndTextAndOpensTheClickUrl() {
		RelativeLayout container = new RelativeLayout(activity);
		// The container is laid out 640 wide while the frame is 320 wide, so item sizes come out
		// doubled, as the asserts below show.
		container.layout(0, 0, 640, 100);
		context.container = container;
		NativeItem image = item("image", 10, 40, null), text = item("text", 60, 0, "#ffffff");
		image.imageUrl = "http://ad.cauly.example:10050/img/native.png";
		image.clickUrl = "http://click.example/";
		text.text = "Play now";
		NativeContent content = new NativeContent(context, AdConfig.Banner);
		content.adData = new AdData();
		// The frame item comes first and sets the background. Its color "ff0000" has no # and
		// still gives Color.RED.
		content.adData.nativeItems = new ArrayList<NativeItem>(List.of(item("frame", 0, 320, "ff0000"), image, text));
		content.startContent();
		assertEquals(List.of(AdContext.LOADED), events);
		ViewGroup built = (ViewGroup) content.getChildAt(0);
		assertEquals(Color.RED, ((ColorDrawable) built.getBackground()).getColor());
		ImageView imageView = (ImageView) built.getChildAt(0);
		// Width 40 at a scale of 640/320 = 2 gives 80. Likewise the text's left of 60 gives a left
		// margin of 120.
		assertEquals(80, imageView.getLayoutParams().width);
		assertEquals(120, ((RelativeLayout.LayoutParams) built.getChildAt(1).getLayoutParams()).leftMargin);
		assertEquals("Play now", ((TextView) built.getChildAt(1)).getText().toString());
		// Clicking the image starts an activity for its clickUrl.
		imageView.performClick();
		assertEquals("http://click.example/", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void nativeItemsWithoutFrameReportFailure() {
		NativeContent content = new NativeContent(context, AdConfig.Banner);
		content.adData = new AdData();
		content.adData.nativeItems = new ArrayList<NativeItem>(List.of(item("text", 0, 0, null)));
		content.startContent();
		// A list with no frame item reports only FAILED, never LOADED.
		assertEquals(List.of(AdContext.FAILED), events);
	}

	@Test
	public void offerwallWithNoOffersShowsItsEmptyState() throws Exception {
		OfferwallContentView wall = new OfferwallContentView(context, new AdConfig());
		// An empty array, not null, still ends in LOADED. await runs the looper because the report
		// does not arrive within setItems.
		wall.setItems(new AdItem[0]);
		await(() -> events.contains(AdContext.LOADED));
		assertNotNull(find(wall, "리워드 게임이 준비중입니다"));
	}

	@Test
	public void toastAdStartedAgainInPortraitStaysOnALayoutChange() {
		ToastAd toast = new ToastAd(context, new AdConfig());
		// The first start is in landscape (800x480) with an item. The second passes null in
		// portrait, after which a layout change on the shown toast must not report CLOSED.
		toast.screenSize = new Point(800, 480);
		toast.startContent(new AdItem());
		toast.screenSize = new Point(480, 800);
		toast.startContent(null);
		toast.isShown = true;
		toast.onLayoutChanged();
		assertFalse(events.contains(AdContext.CLOSED));
	}

	@Test
	public void toastAutoHideWithoutContextDoesNothing() {
		ToastAd toast = new ToastAd(context, new AdConfig());
		// With adContext cleared, the auto-hide task must return without changing the toast, so
		// expanded stays false.
		toast.adContext = null;
		toast.autoHideTask.run();
		assertFalse(toast.expanded);
	}

	@Test
	public void imageLoaderServesTheSecondLoadFromItsCache() throws Exception {
		String url = "http://ad.cauly.example:10050/img/cached.png";
		ImageView first = new ImageView(activity), second = new ImageView(activity);
		// The first load goes to the server and is awaited. The second must set its drawable at
		// once, with no await, and the server sees the path only once.
		ImageLoader.getInstance(activity).loadImage(url, first);
		await(() -> first.getDrawable() != null);
		ImageLoader.getInstance(activity).loadImage(url, second);
		assertNotNull(second.getDrawable());
		assertEquals(1, CaulyAdServer.hits.stream().filter(h -> h.equals("/img/cached.png")).count());
	}
}
