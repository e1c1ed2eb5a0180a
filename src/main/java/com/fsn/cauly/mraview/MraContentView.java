/*
 * Hosts a rich-media ad in a BDMRAView and acts as that view's listener, turning its callbacks
 * into clicks, intents and tracking calls. loadContent builds the web view once and loads the
 * item's content URL. openEmbedUrl routes each link the creative opens by scheme and action
 * parameter. onMraEvent sends tracks through ActionTracker and keeps the expanded and close-sent
 * flags. The finished flag, set by finish, by focus loss and by the window going GONE, keeps the
 * last two from finishing the content again.
 */
package com.fsn.cauly.mraview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.MailTo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.fsn.cauly.blackdragoncore.CoreController;
import com.fsn.cauly.blackdragoncore.controls.BDMRAView;
import com.fsn.cauly.blackdragoncore.controls.MraAdListener;
import com.fsn.cauly.blackdragoncore.controls.MraEvent;
import com.fsn.cauly.blackdragoncore.controls.MraViewListener;
import com.fsn.cauly.blackdragoncore.utils.LogLevel;
import com.fsn.cauly.blackdragoncore.utils.Logger;
import com.fsn.cauly.blackdragoncore.utils.ScreenUtil;
import com.fsn.cauly.blackdragoncore.utils.StorageUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MraContentView extends AdBase implements MraViewListener {
	
	/**
	 * Created once by loadContent and null until then, which is why stopContent checks it.
	 */
	BDMRAView webView;
	String currentUrl;
	/**
	 * Fixed size written into the ad item before the web view is built; the width is the base of
	 * the initial scale.
	 */
	final int defaultWidth = 640;
	final int defaultHeight = 96;

	/**
	 * Set on the first close after an expand or resize, so pre_expand_close goes out once per view
	 * and later expansions send no pre_expand.
	 */
	boolean closeSent = false;
	/**
	 * True between an expand or resize and its matching close; repeated EXPAND or RESIZE events
	 * while true send nothing.
	 */
	boolean expanded = false;
	/**
	 * Records whether the window has held focus, so a focus loss finishes the content only after
	 * focus was gained first.
	 */
	boolean windowFocused = false;
	boolean finished = false;
	MraAdListener adListener;
	
	public MraContentView(AdContext context, AdConfig cf, MraAdListener adListener) {
		super(context, cf);
		this.adListener = adListener;
	}
	
	@Override
	public void onReady() {
		
	}
	
	@Override
	public void onViewClosed() {
		notifyClosed();
	}
	
	@Override
	public void onError(int code, String description) {
		notifyError(code, description);
	}
	
	@Override
	public boolean openUrl(String url) {
		return IntentLauncher.openBrowser((Activity)getCurrentContext(), adItem, url, null);
	}
	
	/**
	 * Returns false only when there is no context or when the web view's handleUrl gives 2; every
	 * other path returns true.
	 */
	@Override
	public boolean openEmbedUrl(String url, String readyPe) {
		Logger.log(LogLevel.Debug, "reached open embedbrowser");
		Context currentContext = getCurrentContext();
		if (currentContext == null) {
			Logger.log(LogLevel.Debug,"invalid context");
			return false;
		}

		// A link that starts with the ad's landing URL counts as a click, so it is tracked and the
		// content is finished; the link is then still routed below by its scheme.
		if (url.startsWith(adItem.landingUrl)) {

			// Product type 3 entries are stored once per app code and item id, matched by
			// their "appCode::itemId::" prefix, so repeat clicks add nothing.
			if (adItem.productType==3) {  
				// offerwall trackable item 
				ArrayList<String> list = StorageUtil.loadList(adContext.context, "KEY_ADWALL_TRACK_ITEMS");

				boolean found = false;
				for (String item : list) {
					if (item.startsWith(adItem.appCode + "::" + adItem.itemId + "::")) {
						found = true;
						break;
					}
				}
				if(found == false) { 
					// Example: appCode A, itemId 7 and campaignId 9 are stored as "A::7::9"; a
					// later click with the same app code and item id matches the prefix "A::7::"
					// whatever its campaign.
					String trackableItem = adItem.appCode + "::" + adItem.itemId + "::" + adItem.campaignId;
					list.add(trackableItem);
					StorageUtil.saveList(adContext.context, "KEY_ADWALL_TRACK_ITEMS", list);
				}
			}

			TrackingRequest req = new TrackingRequest(adContext, "click",adItem.itemId+"", adItem.campaignId+""); 
			req.send();
			finishContent();
		}

		Uri uri = Uri.parse(url);
		// getScheme() is null for a link with no scheme, so such a URL goes to the last branch.
		if ("mailto".equalsIgnoreCase(uri.getScheme())) {
			MailTo mailTo = MailTo.parse(url);
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { mailTo.getTo() });
			intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
			intent.putExtra(Intent.EXTRA_CC, mailTo.getCc());
			intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());

			currentContext.startActivity(intent);
			onMraEvent(MraEvent.SEND_MAIL, mailTo.getTo());
		} else if ("sms".equalsIgnoreCase(uri.getScheme())) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setType("vnd.android-dir/mms-sms");
			// substring(4) drops the four characters "sms:", so "sms:12345" gives the address
			// "12345".
			intent.putExtra("address", url.substring(4));

			currentContext.startActivity(intent);
			onMraEvent(MraEvent.SEND_SMS, url.substring(4));
		} else if ("tel".equalsIgnoreCase(uri.getScheme())) { 
			// The dial screen needs no CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(uri);
			currentContext.startActivity(intent);
			// As with sms, substring(4) removes "tel:" and reports only the number.
			onMraEvent(MraEvent.MAKE_CALL, url.substring(4));
		} else {
			// to control click_action_param=open_browser
			onMraEvent(MraEvent.OPEN, url); // report the open event
			Pattern pattern = Pattern.compile("cauly_action_param=open_browser");
			Pattern ytbpattern = Pattern.compile("cauly_action_param=open_youtube");
			Pattern adwallpattern = Pattern .compile("cauly_action_param=open_offerwall");
			Matcher matcher = pattern.matcher(url);
			Matcher ytbmatcher = ytbpattern.matcher(url);
			Matcher adwallmatcher = adwallpattern.matcher(url);

			// The YouTube parameter is tested first, so a URL carrying both it and open_browser
			// opens as YouTube.
			if(ytbmatcher.find()) { // youtube link
				IntentLauncher.openYoutube((Activity)currentContext, url, null);
			} else if (matcher.find()) {
				IntentLauncher.openBrowser((Activity)currentContext, adItem, url, null);
			} else if(adwallmatcher.find()) {
				openOfferwall();
			} else {
				// 1 and 2 are handled by the view; anything else opens the embedded browser
				int resultCode = webView.handleUrl(url);
				switch (resultCode) {
				case 1:
					return true;
				case 2:
					return false;
				default:
					// The item's URLs are overwritten with the clicked link before BrowserLauncher
					// reads them on the UI thread, so the embedded browser shows this link rather
					// than the first landing page.
					Activity activity = (Activity) currentContext;
					adItem.landingUrl = url;
					adItem.contentUrl = url;
					adItem.readyPe = readyPe;
					activity.runOnUiThread( new BrowserLauncher(this, activity) );
				}
			}
		}
		return true;
	}

	@Override
	public boolean onMraEvent(MraEvent event, String value) {
		Logger.log(LogLevel.Debug,"mra event received");
		// Returns false without tracking when no item or context has been set.
		if(adItem == null || adContext == null) return false; 

		String track =null;

		boolean isReward = adContext.isReward;
		// Only rich_pe creatives that are not reward ads send pre_expand on expansion and
		// pre_expand_close on the first close.
		boolean isRichPe = adItem.creativeType!=null && adItem.creativeType.startsWith("rich_pe"); 
		switch (event) {
		// RESIZE and EXPAND act only on the change from collapsed; a second one while expanded
		// leaves track null, so nothing is sent.
		case RESIZE:
			if(!expanded) {
				expanded = true;
				if(!closeSent && isRichPe && !isReward) {
					EventReporter.report(adContext, adItem, "pre_expand");
				}

				adContext.isExpanded = true;
				track = "resize";
			}
			break;
		case EXPAND:
			if(!expanded) {
				expanded = true;
				if(!closeSent && isRichPe && !isReward) {
					EventReporter.report(adContext, adItem, "pre_expand");
				}

				adContext.isExpanded = true;
				track = "expand";
			}
			break;
		// Close events clear adContext.isExpanded even when this view was not expanded, but send a
		// track only on a real change.
		case RESIZE_CLOSE:
			if(expanded) {
				expanded = false;
				if(!closeSent) {
					closeSent = true;
					if(isRichPe && !isReward) { 
						ActionTracker.track(adContext, adItem, "pre_expand_close", null);
					}
				}
				track = "resize_close";
			}
			adContext.isExpanded = false;
			break;
		case EXPAND_CLOSE:
			if(expanded) {
				expanded = false;
				if(!closeSent) {
					closeSent = true;
					if(isRichPe && !isReward) {
						ActionTracker.track(adContext, adItem, "pre_expand_close", null);
					}
				}
				track = "expand_close";
			}
			adContext.isExpanded = false;
			break;
		case OPEN:
			track = "open";
			break;
		case OPEN_MAP:
			track = "open_map";
			break;
		case PLAY_AUDIO:
			track = "play_audio";
			break;
		case PLAY_VIDEO:
			track = "play_video";
			break;
		case CREATE_EVENT:
			track = "create_event";
			break;
		case SEND_MAIL:
			track = "send_mail";
			break;
		case SEND_SMS:
			track = "send_sms";
			break;
		case MAKE_CALL:
			track = "make_call";
			break;
		case ETC:
			track = "etc";
			break;
		// CANCEL cancels through the core controller, closes the ad and returns false with no
		// track.
		case CANCEL:
			CoreController.getInstance().cancel(adContext);
			closeAd(true);
			return false;
		}

		// Reward ads never send these action tracks.
		if(track != null && adContext != null && !isReward) {
			String params = null;
			if(!value.equalsIgnoreCase("")) { 
				// ETC values go through unencoded; all others are URL-encoded as UTF-8, and params
				// stays null if encoding fails.
				if(event!=MraEvent.ETC) {  try{ params = "click_action_param1="+URLEncoder.encode(value, "utf-8"); } catch (UnsupportedEncodingException e) {}; } 
				else params = "click_action_param1="+value;
			}
			ActionTracker.track(adContext, adItem, track, params);
		}
		return true;
	}
	
	@Override
	protected void loadContent() {
		Logger.log(LogLevel.Debug,"Start diaplay mra content");
		// Builds the web view only once and only when no ScrollView is among the ancestors;
		// otherwise the call does nothing.
		if (webView == null && !isInsideScrollView() ) {
			adItem.width = defaultWidth;
			adItem.height = defaultHeight;
			adContext.scaleMode = ScaleMode.Proportional;
			adItem.sizeText =""; 
			int initialScale;
			if(adItem.width > 0 ) {
				Point reSize = ScreenUtil.getAdSize(adContext.context, AdFormat.Interstitial, adContext.scaleMode);
				// The shorter side of the interstitial ad size as a percentage of the 640 width:
				// for 720x1280, 720*100/640 = 112 after integer division.
				if(reSize.x>reSize.y) initialScale = reSize.y*100/adItem.width;
				else initialScale = reSize.x*100/adItem.width;
			}
			else {
				initialScale = -1;
			}

			Logger.log(LogLevel.Verbose,"Set webview initial scale to   "+initialScale+" for "+adItem.width+"x"+adItem.height +"  "+ ScreenUtil.getAdSize(adContext.context, AdFormat.Interstitial, adContext.scaleMode).x);
			webView = new BDMRAView(adContext.context, adItem, initialScale, adConfig);
			webView.setAdListener(adListener, adContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// The listener is set before the view is attached and loaded, so its first callbacks
			// reach this class.
			webView.setListener(this);
			this.addView(webView, lp);
			// Rich PE mode is turned on only for banner configs whose creative type starts with
			// rich_pe.
			if(adConfig == AdConfig.Banner && adItem.creativeType != null && !TextUtils.isEmpty(adItem.creativeType) && adItem.creativeType.startsWith("rich_pe")) enableRichPe();
			currentUrl = adItem.contentUrl;
			webView.loadUrl(currentUrl);
		}
	}
	
	@Override
	protected void stopContent() {
		Logger.log(LogLevel.Debug,"Stop mra content");
		if (webView != null) {
			webView.stop();
		}
	}
	
	@Override
	public boolean isCloseable() {
		return true;
	}
	
	@Override
	public boolean isResizable() {
		return false;
	}
	
	@Override
	public boolean isScrollable() {
		return false;
	}
	
	@Override
	public boolean isMuted() {
		return false;
	}
	
	/**
	 * Walks up the parents toward the root view and returns true at the first ScrollView found.
	 */
	private boolean isInsideScrollView() {
		View view = (View) getParent();
		while (view != null && view != getRootView()) {
			if (getParent() == null) return false;
			if (view instanceof ScrollView) return true;
			view = (View) view.getParent();
		}
		return false;
	}
	
	@Override
	public void finish() {
		// Setting finished first keeps a later focus loss or GONE visibility from finishing the
		// content again.
		finished = true;
		finishContent();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus); 
		// A loss of focus before any focus was held only records false and does not finish.
		if (windowFocused && !hasFocus && !finished) {
			finished = true;
			finishContent();
		} else windowFocused = hasFocus;
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Only GONE finishes the content; INVISIBLE leaves it running.
		if (visibility == View.GONE && !finished) {
			finished = true;
			finishContent();
		}
	}
}
