package com.fsn.cauly.mraview;

import static com.fsn.cauly.CaulyTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fsn.cauly.blackdragoncore.controls.BDMRAView;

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

/** The content views the SDK's core drives, and the image loader (issue 13). */
@RunWith(RobolectricTestRunner.class)
public class ContentViewsTest {
	final List<Integer> events = new ArrayList<Integer>();
	Activity activity;
	AdContext context;

	@Before
	public void setUp() throws Exception {
		CaulyAdServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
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

	MraContent startMraContent() {
		MraContent content = new MraContent(context, AdConfig.Landing, null);
		content.adData = new AdData();
		content.adData.landingUrl = "http://ad.cauly.example:10050/page";
		content.startContent();
		return content;
	}

	/** The page loads, then its mailto: and tel: links give their intents. */
	void checkPage(BDMRAView web, BooleanSupplier loaded) {
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageFinished(web, web.getUrl());
		assertTrue(loaded.getAsBoolean());
		client.shouldOverrideUrlLoading(web, "mailto:ads@example.com?subject=Hi");
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "ads@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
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

	@Test
	public void mraContentViewLoadsItsPageAndOpensMailAndPhoneLinks() {
		int[] loaded = { 0 };
		MraContentView view = new MraContentView(context, new AdConfig(), () -> loaded[0]++);
		view.adItem = new AdItem();
		view.adItem.landingUrl = "http://landing.example/";
		view.adItem.contentUrl = "http://ad.cauly.example:10050/page";
		view.loadContent();
		checkPage((BDMRAView) view.getChildAt(0), () -> loaded[0] == 1);
	}

	@Test
	public void telLinkWithoutCallPermissionIsRefused() {
		BDMRAView web = (BDMRAView) startMraContent().getChildAt(0);
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:0101234"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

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
		container.layout(0, 0, 640, 100);
		context.container = container;
		NativeItem image = item("image", 10, 40, null), text = item("text", 60, 0, "#ffffff");
		image.imageUrl = "http://ad.cauly.example:10050/img/native.png";
		image.clickUrl = "http://click.example/";
		text.text = "Play now";
		NativeContent content = new NativeContent(context, AdConfig.Banner);
		content.adData = new AdData();
		content.adData.nativeItems = new ArrayList<NativeItem>(List.of(item("frame", 0, 320, "ff0000"), image, text));
		content.startContent();
		assertEquals(List.of(AdContext.LOADED), events);
		ViewGroup built = (ViewGroup) content.getChildAt(0);
		assertEquals(Color.RED, ((ColorDrawable) built.getBackground()).getColor());
		ImageView imageView = (ImageView) built.getChildAt(0);
		assertEquals(80, imageView.getLayoutParams().width);
		assertEquals(120, ((RelativeLayout.LayoutParams) built.getChildAt(1).getLayoutParams()).leftMargin);
		assertEquals("Play now", ((TextView) built.getChildAt(1)).getText().toString());
		imageView.performClick();
		assertEquals("http://click.example/", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void imageLoaderServesTheSecondLoadFromItsCache() throws Exception {
		String url = "http://ad.cauly.example:10050/img/cached.png";
		ImageView first = new ImageView(activity), second = new ImageView(activity);
		ImageLoader.getInstance(activity).loadImage(url, first);
		await(() -> first.getDrawable() != null);
		ImageLoader.getInstance(activity).loadImage(url, second);
		assertNotNull(second.getDrawable());
		assertEquals(1, CaulyAdServer.hits.stream().filter(h -> h.equals("/img/cached.png")).count());
	}
}
