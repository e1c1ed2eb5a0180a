/*
 * Exercises the web views, notice views and progress dialogs that GofManager and the view classes
 * open over the running game, under Robolectric. Each test checks both the Android views it finds
 * and the text log of calls the engine received. Setup starts the game server, launches the app
 * through the splash to the game, and waits for StartFramework in the engine log. Helpers find
 * views, read the last URL a WebView was asked to load, play a page's start and finish through its
 * WebViewClient, and reach the page's "android" bridge. Log checks use exact substrings or
 * filtered lines, so call order matters.
 */
package com.dalritra.gof2d.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalritra.funtero.FunteroMain;
import com.dalritra.gof2d.http.GofJavaScriptBridge;
import com.dalritra.gof2d.http.GofWebDialog;
import com.dalritra.gof2d.http.GofWebViewSettings;
import com.dalritra.gof2d.http.IWebViewListener;
import com.dalritra.gof2d.main.GofManager;
import com.dalritra.myView.GLMonWebView;
import com.dalritra.myView.GLMultiWebView;
import com.dalritra.myView.MyLoadingView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.GameServer;
import standin.StandInServer;
import standin.StartApp;

/** The web views and progress dialogs that the engine opens over the running game; the test is the engine. */
@RunWith(RobolectricTestRunner.class)
public class EngineViewsTest {
	/**
	 * The three game pages are handed in by the tests; custom views given no URLs fetch their
	 * notice and event pages from under N, as the n1 and e1 asserts show.
	 */
	static final String P1 = "http://game.example:10020/p1.html", P2 = "http://game.example:10020/p2.html",
			P3 = "http://game.example:10020/p3.html", N = "http://notice.example:10015/";
	StartApp app;
	GofManager gm;

	/**
	 * The server is started before the launch, and tests begin only once the engine log shows the
	 * framework start.
	 */
	@Before
	public void startGame() throws Exception {
		GameServer.start();
		app = StartApp.launch().runSplash().showGame();
		app.awaitEngine("StartFramework(");
		gm = GofManager.getInstance();
	}

	/**
	 * The game is hidden before every server is stopped, undoing setUp in reverse order.
	 */
	@After
	public void stopGame() {
		app.hideGame();
		StandInServer.stopAll();
	}

	/**
	 * Drops each per-frame runLoop line, including its newline; the dot never matches a newline,
	 * so only one line goes per match and the log keeps just the calls the tests check.
	 */
	String engine() throws Exception {
		return app.engine().replaceAll("runLoop\\(.*\\)\n", "");
	}

	/**
	 * Depth-first and pre-order: v itself is tested first, then each child subtree in order, and
	 * the first match wins. Gives null when nothing matches. The loop test rechecks instanceof, so
	 * a plain View never enters the loop.
	 */
	static <T extends View> T find(View v, Class<T> c) {
		if (c.isInstance(v)) return c.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), c);
			if (t != null) return t;
		}
		return null;
	}

	<T extends View> T view(String id) {
		// Looks the id up by name through FunteroMain.getResId; the result is null once the view
		// is removed, which tests use as the sign that a view has closed.
		return app.activity().findViewById(FunteroMain.getResId("id", id));
	}

	static String url(WebView wv) {
		// This is what loadUrl was last called with, not a page the view navigated to, since
		// Robolectric loads nothing.
		return shadowOf(wv).getLastLoadedUrl();
	}

	/** The page's start and finish as the WebView reports them, with the progress indicator between. */
	static void page(WebView wv, String url) {
		// The client callbacks are called by hand because no page really loads. Right after
		// onPageStarted, the latest dialog must be the progress indicator.
		WebViewClient c = shadowOf(wv).getWebViewClient();
		c.onPageStarted(wv, url, null);
		Dialog indicator = ShadowDialog.getLatestDialog();
		assertTrue(indicator.isShowing());
		c.onPageFinished(wv, url);
		assertFalse(indicator.isShowing());
	}

	/** window.android of the page; pages reach its methods only when they carry @JavascriptInterface. */
	static GofJavaScriptBridge js(WebView wv) throws Exception {
		// WebView exposes to page scripts only the methods that carry @JavascriptInterface, so a
		// missing annotation would break real pages without failing the calls below.
		assertTrue(GofJavaScriptBridge.class.getMethod("jsOnClose", String.class).isAnnotationPresent(JavascriptInterface.class));
		assertTrue(GofJavaScriptBridge.class.getMethod("jsCallAppMethod", String.class, String.class)
				.isAnnotationPresent(JavascriptInterface.class));
		// The cast holds only if the engine registered a GofJavaScriptBridge under the name
		// "android".
		return (GofJavaScriptBridge) shadowOf(wv).getJavascriptInterface("android");
	}

	/** The object the engine got with GotWebViewJNI, which the page's bridge also calls. */
	static Object webObject(WebView wv) throws Exception {
		// Read by reflection from the private mListener; the GL view test passes this object back
		// to loadUrlJNI and closeWebObjectJNI.
		return ReflectionHelpers.getField(js(wv), "mListener");
	}

	WebView dialogPage(int key, int opt) {
		// The key also becomes the id in the engine log; no title is given.
		gm.createWebDialogJNI(key, P1, true, "", opt);
		return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
	}

	@Test
	public void webDialogLoadsReportsAndCloses() throws Exception {
		gm.createWebDialogJNI(3, P1, true, "Event", 0x40);
		GofWebDialog dlg = (GofWebDialog) ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		WebView wv = find(dlg.getWindow().getDecorView(), WebView.class);
		TextView title = find(dlg.getWindow().getDecorView(), TextView.class);
		assertEquals(P1, url(wv));
		assertEquals("Event", title.getText().toString());
		page(wv, P1);
		// Calling the bridge directly stands for a page script; it shows up in the log as
		// javaScriptCall with the key.
		js(wv).jsCallAppMethod("buy", "7");
		// The dialog object itself is the handle here; the same WebView and title view then show
		// the new page and title.
		gm.loadUrlJNI(dlg, P2, true, "Shop");
		StartApp.idle();
		assertEquals(P2, url(wv));
		assertEquals("Shop", title.getText().toString());
		gm.closeWebObjectJNI(dlg);
		StartApp.idle();
		assertFalse(dlg.isShowing());
		// The substring is consecutive, so nothing may come between these calls. The P2 load adds
		// no pageLoad lines because page() was not played for it.
		assertTrue(engine().contains("GotWebViewJNI(3, com.dalritra.gof2d.http.GofWebDialog)\npageLoadStart(3, " + P1
				+ ")\npageLoadFinish(3, " + P1 + ")\njavaScriptCall(3, buy, 7)\ndismiss(3, null)\n"));
	}

	@Test
	public void webDialogAreaTitleAndBackgroundFollowOptionBits() throws Exception {
		// bit 4: the given area; 0x2000: title height and colours; 0x80: the GUI key instead of the colour
		gm.createWebDialogJNI(4, P1, true, 0x40 | 0x2000 | 0x80 | 4, 10, 20, 310, 220, 1000, 0xff00ff00, "T", 0xff0000ff, 0xffffff00, 50);
		GofWebDialog dlg = (GofWebDialog) ShadowDialog.getLatestDialog();
		WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
		assertEquals(Arrays.asList(10, 20, 300, 200), Arrays.asList(lp.x, lp.y, lp.width, lp.height));
		TextView title = find(dlg.getWindow().getDecorView(), TextView.class);
		assertEquals(0xffffff00, title.getCurrentTextColor());
		assertEquals(50, ((View) title.getParent()).getLayoutParams().height);
		assertEquals(1000, dlg.mSettings.keyForGui);
		assertEquals(0, shadowOf(find(dlg.getWindow().getDecorView(), WebView.class)).getBackgroundColor());

		// With option 0 the same area is ignored: the window matches its parent (-1 by -1), is
		// fullscreen and has no title view, and the green colour goes to the WebView.
		gm.createWebDialogJNI(5, P1, true, 0, 10, 20, 310, 220, 1000, 0xff00ff00, "T", 0, 0, 0);
		dlg = (GofWebDialog) ShadowDialog.getLatestDialog();
		lp = dlg.getWindow().getAttributes();
		assertEquals(Arrays.asList(-1, -1), Arrays.asList(lp.width, lp.height));
		assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertNull(find(dlg.getWindow().getDecorView(), TextView.class));
		assertEquals(0xff00ff00, shadowOf(find(dlg.getWindow().getDecorView(), WebView.class)).getBackgroundColor());
	}

	@Test
	public void backKeyClosesWebDialogUnlessSwallowedOrModal() throws Exception {
		// Each option also serves as the key. After back, 0x8000 and 0x800 leave the dialog
		// showing; 0 closes it.
		for (int opt : new int[] {0x8000, 0x800, 0}) {
			dialogPage(opt, opt);
			ShadowDialog.getLatestDialog().onBackPressed();
			StartApp.idle();
			assertEquals(opt != 0, ShadowDialog.getLatestDialog().isShowing());
		}
		// The multiline regex drops every line not starting with dismiss, so exactly one dismiss
		// is logged, for key 0.
		assertEquals("dismiss(0, null)\n", engine().replaceAll("(?m)^(?!dismiss).*\n", ""));
	}

	@Test
	public void glWebViewOverGameLoadsReportsAndCloses() throws Exception {
		// The area 10,20 to 410,320 gives a 400 by 300 view at margins 10, 20, placed in the
		// activity's own window rather than in a dialog.
		gm.createGLWebViewJNI(5, P1, true, 0, 10, 20, 410, 320, 0xff112233);
		WebView wv = find(app.activity().getWindow().getDecorView(), WebView.class);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) wv.getLayoutParams();
		assertEquals(Arrays.asList(400, 300, 10, 20), Arrays.asList(lp.width, lp.height, lp.leftMargin, lp.topMargin));
		assertEquals(0xff112233, shadowOf(wv).getBackgroundColor());
		assertEquals(P1, url(wv));
		page(wv, P1);
		js(wv).jsCallAppMethod("buy", "7");
		// This view has no dialog to serve as a handle, so the object the engine received is
		// fetched and used for the later load and close.
		Object obj = webObject(wv);
		gm.loadUrlJNI(obj, P2, true, null);
		assertEquals(P2, url(wv));
		gm.closeWebObjectJNI(obj);
		StartApp.idle();
		assertNull(find(app.activity().getWindow().getDecorView(), WebView.class));
		assertTrue(engine().contains("GotWebViewJNI(5, com.dalritra.gof2d.http.GLWebView)\npageLoadStart(5, " + P1
				+ ")\npageLoadFinish(5, " + P1 + ")\njavaScriptCall(5, buy, 7)\ndismiss(5, null)\n"));
	}

	@Test
	public void glWebViewWithoutAppMainOrSettingsTakesScriptAndBackKey() throws Exception {
		// Builds a GLWebView directly, with no app main or settings. A proxy listener records each
		// call's method name and first argument.
		List<String> got = new ArrayList<String>();
		ViewGroup root = (ViewGroup) gm.GetGLSurface().getRootView();
		new com.dalritra.gof2d.http.GLWebView(app.activity(), root, (IWebViewListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IWebViewListener.class}, (p, m, a) -> got.add(m.getName() + " " + a[0]) ? 0 : null)).loadUrl(P1);
		WebView wv = find(root, WebView.class);
		assertEquals(P1, url(wv));
		js(wv).jsCallAppMethod("buy", "7");
		// The activity's back key reaches the view: it is removed, and onDismiss is reported with
		// a null message.
		app.activity().onBackPressed();
		StartApp.idle();
		assertNull(find(root, WebView.class));
		assertEquals(Arrays.asList("onJavaScriptCall buy", "onDismiss null"), got);
	}

	@Test
	public void linksGoToEngineIntentsMailOrBrowserByOptionBits() throws Exception {
		List<String> got = new ArrayList<String>();
		// Links with scheme myst2: that contain "buy" go to this listener; the lambda answers with
		// add's result, which is true for an ArrayList.
		gm.addWebViewUserIntent("myst2:", "buy", (IWebViewListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IWebViewListener.class}, (p, m, a) -> got.add(m.getName() + " " + a[0])));
		WebView wv = dialogPage(9, 0);
		WebViewClient c = shadowOf(wv).getWebViewClient();
		assertTrue(c.shouldOverrideUrlLoading(wv, "myst2://shop?buy=1"));
		assertEquals(Arrays.asList("onShouldStartLoad myst2://shop?buy=1"), got);
		// A myst2 link without "buy" is left for the WebView to load and is reported to the engine
		// as shouldStartLoad with key 9.
		assertFalse(c.shouldOverrideUrlLoading(wv, "myst2://shop?sell=1"));
		assertTrue(engine().contains("shouldStartLoad(9, myst2://shop?sell=1)\n"));
		// A mail link is taken over and opens a chooser.
		assertTrue(c.shouldOverrideUrlLoading(wv, "mailto:help@game.example"));
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(app.activity()).getNextStartedActivity().getAction());
		shadowOf(app.activity()).clearNextStartedActivities();

		// With 0x4000 a plain link is swallowed and starts nothing; with 2 it is sent to an
		// activity with the URL as data. Neither case reaches the engine.
		wv = dialogPage(10, 0x4000);
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, P2));
		assertNull(shadowOf(app.activity()).getNextStartedActivity());
		wv = dialogPage(11, 2);
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, P2));
		assertEquals(P2, shadowOf(app.activity()).getNextStartedActivity().getDataString());
		assertFalse(engine().contains("shouldStartLoad(10") || engine().contains("shouldStartLoad(11"));
	}

	@Test
	public void scriptBridgeAndCancelableIndicatorFollowOptionBits() throws Exception {
		// With 0x1000 no "android" bridge is added.
		assertNull(shadowOf(dialogPage(12, 0x1000)).getJavascriptInterface("android"));
		WebView wv = dialogPage(13, 0x10000);
		// Once a load starts, the latest dialog is the indicator. With 0x10000, back on it closes
		// the web dialog and logs the dismiss; with 0 the indicator stays showing and nothing is
		// logged.
		shadowOf(wv).getWebViewClient().onPageStarted(wv, P1, null);
		ShadowDialog.getLatestDialog().onBackPressed();
		StartApp.idle();
		assertTrue(engine().contains("dismiss(13, null)\n"));
		wv = dialogPage(14, 0);
		shadowOf(wv).getWebViewClient().onPageStarted(wv, P1, null);
		ShadowDialog.getLatestDialog().onBackPressed();
		StartApp.idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(engine().contains("dismiss(14"));
	}

	@Test
	public void customViewShowsNoticeListAndStepsThroughIt() throws Exception {
		// Empty name and URL list, so the list is fetched from N, which is why the test waits for
		// GotWebViewJNI. Option 0x40000 makes the check button invisible.
		gm.createCustomViewJNI("", 20, "", true, 0x40000, 0, 0, 800, 480, 0xff000000);
		app.awaitEngine("GotWebViewJNI(20, com.dalritra.myView.GLMonWebView)");
		WebView wv = view("webview_mon");
		assertEquals(N + "n1.html", url(wv));
		assertEquals(View.INVISIBLE, view("btn_shown_check_mon").getVisibility());
		page(wv, N + "n1.html");
		// Close steps to the next notice; on the last one it removes the whole view.
		view("btn_close_mon").performClick();
		assertEquals(N + "n2.html", url(wv));
		view("btn_close_mon").performClick();
		StartApp.idle();
		assertNull(view("webview_mon"));
		assertTrue(engine().contains("pageLoadStart(20, " + N + "n1.html)\npageLoadFinish(20, " + N + "n1.html)\ndismiss(20, null)\n"));
	}

	@Test
	public void eventPageLeftOutForTheDayOnceChecked() throws Exception {
		// With option 0 the event pages e1 and e2 are shown.
		gm.createCustomViewJNI("", 21, "", true, 0, 0, 0, 800, 480, 0xff000000);
		app.awaitEngine("GotWebViewJNI(21");
		assertEquals(N + "e1.html", url(view("webview_mon")));
		// Checking e1 before closing makes the next custom view, key 22, start at e2.
		view("btn_shown_check_mon").performClick();
		assertEquals(View.VISIBLE, view("check_image_mon").getVisibility());
		view("btn_close_mon").performClick();
		assertEquals(N + "e2.html", url(view("webview_mon")));
		view("btn_close_mon").performClick();
		StartApp.idle();
		gm.createCustomViewJNI("", 22, "", true, 0, 0, 0, 800, 480, 0xff000000);
		assertEquals(N + "e2.html", url(view("webview_mon")));
	}

	@Test
	public void customViewWithGivenUrlsStepsJumpsAndCloses() throws Exception {
		// The given list is split on "|", so P1, P2 and P3 are shown in that order.
		gm.createCustomViewJNI("mon", 23, P1 + "|" + P2 + "|" + P3, true, 0, 0, 0, 800, 480, 0xff000000);
		WebView wv = view("webview_mon");
		assertEquals(P1, url(wv));
		view("btn_close_mon").performClick();
		assertEquals(P2, url(wv));
		// noticeJump moves to the page index given by its argument and is not logged as a
		// javaScriptCall, as the final log shows; buy is logged.
		js(wv).jsCallAppMethod("noticeJump", "0");
		assertEquals(P1, url(wv));
		js(wv).jsCallAppMethod("buy", "1");
		gm.closeCustomWebObjectJNI(webObject(wv));
		StartApp.idle();
		assertNull(view("webview_mon"));
		assertTrue(engine().contains("GotWebViewJNI(23, com.dalritra.myView.GLMonWebView)\njavaScriptCall(23, buy, 1)\ndismiss(23, null)\n"));
	}

	@Test
	public void customViewDismissesWhenNoticeServerIsDown() throws Exception {
		// Servers are stopped first, so the view is dismissed without ever being reported through
		// GotWebViewJNI.
		StandInServer.stopAll();
		gm.createCustomViewJNI("", 24, "", true, 0, 0, 0, 800, 480, 0xff000000);
		app.awaitEngine("dismiss(24, null)");
		assertFalse(engine().contains("GotWebViewJNI(24"));
	}

	@Test
	public void multiWebViewStepsPagesWithDotsAndClosesNotShownAgain() throws Exception {
		// GofWebViewJNIListener(30) reports to the engine under key 30; the view opens at index 0.
		GLMultiWebView.createMulitWebView(app.activity(), (ViewGroup) gm.GetGLSurface().getRootView(),
				new GofWebViewJNIListener(30), FunteroMain.mInstance, new String[] {P1, P2, P3}, true)
				.loadUrl(0, new GofWebViewSettings(0));
		WebView wv = view("webview");
		page(wv, P1);
		view("btn_next").performClick();
		assertEquals(P2, url(wv));
		assertEquals("2 / 3", ((TextView) view("txt_page")).getText().toString());
		LinearLayout dots = view("view_page_layout");
		int shown = FunteroMain.getResId("drawable", "shown_page");
		// Dots sit at the even child indexes 0, 2 and 4, and only the current page's dot uses the
		// shown_page drawable.
		for (int i = 0; i < 3; i++)
			assertEquals(i == 1, shadowOf(dots.getChildAt(2 * i).getBackground()).getCreatedFromResId() == shown);
		// Two steps back from page 2 wrap around: 2 goes to 1, then 1 goes to 3.
		view("btn_pre").performClick();
		view("btn_pre").performClick();
		assertEquals(P3, url(wv));
		js(wv).jsCallAppMethod("buy", "2");
		// With the check set, close logs setMultiWebViewShown(false); the next test closes
		// unchecked and logs true.
		view("btn_shown_check").performClick();
		view("btn_close").performClick();
		StartApp.idle();
		assertNull(view("webview"));
		assertTrue(engine().contains("pageLoadStart(30, " + P1 + ")\npageLoadFinish(30, " + P1
				+ ")\njavaScriptCall(30, buy, 2)\nsetMultiWebViewShown(false)\ndismiss(30, null)\n"));
	}

	@Test
	public void multiWebViewWithOnePageHasNoStepsAndClosesFromPage() throws Exception {
		GLMultiWebView.createMulitWebView(app.activity(), (ViewGroup) gm.GetGLSurface().getRootView(),
				new GofWebViewJNIListener(31), FunteroMain.mInstance, new String[] {P1}, true)
				.loadUrl(0, new GofWebViewSettings(0));
		// With one page both step buttons are invisible and no dots are added.
		assertEquals(View.INVISIBLE, view("btn_pre").getVisibility());
		assertEquals(View.INVISIBLE, view("btn_next").getVisibility());
		assertEquals(0, ((LinearLayout) view("view_page_layout")).getChildCount());
		// The message given to jsOnClose becomes the dismiss message.
		js(view("webview")).jsOnClose("bye");
		StartApp.idle();
		assertTrue(engine().contains("setMultiWebViewShown(true)\ndismiss(31, bye)\n"));
	}

	@Test
	public void multiWebViewLoadedAgainAfterCloseShowsPagesAndCheck() throws Exception {
		GLMultiWebView mv = GLMultiWebView.createMulitWebView(app.activity(), (ViewGroup) gm.GetGLSurface().getRootView(),
				new GofWebViewJNIListener(32), FunteroMain.mInstance, new String[] {P1, P2, P3}, true);
		mv.loadUrl(0, new GofWebViewSettings(0));
		view("btn_close").performClick();
		StartApp.idle();
		// Loading index 1 after a close shows "2 / 3" and exactly five dot children for three
		// pages, so the dots are rebuilt rather than added to.
		mv.loadUrl(1, new GofWebViewSettings(0));
		assertEquals("2 / 3", ((TextView) view("txt_page")).getText().toString());
		assertEquals(5, ((LinearLayout) view("view_page_layout")).getChildCount());
		view("btn_shown_check").performClick();
		assertEquals(View.VISIBLE, view("check_image").getVisibility());
	}

	@Test
	public void webViewsOverGameShowWithoutSettings() throws Exception {
		ViewGroup root = (ViewGroup) gm.GetGLSurface().getRootView();
		// A null settings object still shows the page and adds the bridge, for both view kinds.
		GLMultiWebView.createMulitWebView(app.activity(), root, new GofWebViewJNIListener(33), FunteroMain.mInstance,
				new String[] {P1}, true).loadUrl(0, null);
		assertEquals(P1, url(view("webview")));
		assertNotNull(js(view("webview")));
		GLMonWebView.createMonWebView(app.activity(), root, new GofWebViewJNIListener(34), FunteroMain.mInstance, null,
				new String[] {P2}, true).loadUrl(0);
		assertEquals(P2, url(view("webview_mon")));
		assertNotNull(js(view("webview_mon")));
	}

	@Test
	public void loadingAnimationOverGameShowsOnceAndHides() throws Exception {
		ViewGroup root = (ViewGroup) gm.GetGLSurface().getRootView();
		int views = root.getChildCount();
		// Two shows in a row add only one view.
		MyLoadingView.showView(MyLoadingView.MystAniType_Loading);
		MyLoadingView.showView(MyLoadingView.MystAniType_Saving);
		StartApp.idle();
		// Only one child is added for the two show calls.
		assertEquals(views + 1, root.getChildCount());
		ImageView ani = view("loading_ani");
		assertTrue(((AnimationDrawable) ani.getBackground()).isRunning());
		// Hiding removes the view and stops its animation.
		MyLoadingView.hideView();
		StartApp.idle();
		assertNull(view("loading_ani"));
		assertFalse(((AnimationDrawable) ani.getBackground()).isRunning());
		assertEquals(views, root.getChildCount());
	}

	@Test
	public void loadingDialogShowsHidesAndReportsCancelOnce() throws Exception {
		// Cancelable loading with key 41: both back and cancel are used, yet only one
		// ProgressCanceled(41) is logged.
		gm.showLoadingJNI("Title", "Saving", true, 41);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.onBackPressed();
		d.cancel();
		StartApp.idle();
		assertFalse(d.isShowing());
		// Not cancelable: back leaves it showing, and hideLoadingJNI hides it without a report.
		gm.showLoadingJNI("Title", "Saving", false, 42);
		d = ShadowDialog.getLatestDialog();
		d.onBackPressed();
		assertTrue(d.isShowing());
		gm.hideLoadingJNI();
		assertFalse(d.isShowing());
		assertEquals("ProgressCanceled(41)\n", engine().replaceAll("(?m)^(?!Progress).*\n", ""));
	}

	@Test
	public void indicatorDimsWhenAskedHidesAndReportsCancelOnce() throws Exception {
		// The first flag asks for dimming behind; a back press then a cancel report key 43 once.
		gm.showIndicatorJNI(true, true, 43);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue((d.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);
		d.onBackPressed();
		d.cancel();
		StartApp.idle();
		assertFalse(d.isShowing());
		gm.showIndicatorJNI(false, false, 44);
		d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(0, d.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		gm.showLoadingJNI("Title", "Saving", false, 45);
		// hideProgressAll closes both the indicator and the loading dialog opened after it,
		// reporting neither.
		gm.hideProgressAll();
		assertFalse(d.isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("ProgressCanceled(43)\n", engine().replaceAll("(?m)^(?!Progress).*\n", ""));
	}
}
