/*
 * Hosts a rich-media ad in a BDMRAView web view and passes its callbacks on to the AdBase notify
 * methods. startContent builds the view once, with an initial scale that fits the content to the
 * ad area, and loads goUrl or landingUrl; stopContent destroys it. Link opens from the ad go to
 * mail, SMS or dial intents, YouTube, the external browser, the view's own URL handler or an
 * embedded browser. Each open is reported through onMraEvent, which turns events into action names
 * for ActionTracker. The expanded and closeSent flags keep expand and resize tracking consistent.
 */
package com.fsn.cauly.mraview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.MailTo;
import android.net.Uri;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.fsn.cauly.blackdragoncore.CoreManager;
import com.fsn.cauly.blackdragoncore.controls.BDMRAView;
import com.fsn.cauly.blackdragoncore.controls.MraEvent;
import com.fsn.cauly.blackdragoncore.controls.MraHandler;
import com.fsn.cauly.blackdragoncore.controls.MraViewListener;
import com.fsn.cauly.blackdragoncore.utils.DisplayUtils;
import com.fsn.cauly.blackdragoncore.utils.LogLevel;
import com.fsn.cauly.blackdragoncore.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MraContent extends AdBase implements MraViewListener {

	BDMRAView mraView;
	MraHandler adHandler;
	/**
	 * Set at the first expand or resize close and never cleared here. After that, pre_expand
	 * tracking stops and pre_expand_close has been sent once.
	 */
	boolean closeSent = false;
	/**
	 * True from an expand or resize until the matching close, so a repeated expand or resize is
	 * not tracked twice.
	 */
	boolean expanded = false;

	String currentUrl;

	public MraContent(AdContext context, AdConfig contentType, MraHandler handler) {
		super(context, contentType);
		adHandler = handler;
	}

	@Override
	public boolean usesWebView() {
		return true;
	}

	@Override
	public void pause() {
	}

	@Override
	public boolean hasOwnCloseButton() {
		return false;
	}

	@Override
	public boolean isVideo() {
		return false;
	}

	@Override
	public void onPageFinished() {
		notifyLoaded();
	}

	@Override
	public boolean isFullscreen() {
		return false;
	}

	@Override
	public void onError(int code, String description) {
		notifyFailed(code, description);
	}

	@Override
	public void onClose() {
		notifyClosed();
	}

	@Override
	public boolean openExternal(String url) {
		// The click is reported whether or not openUrl succeeded, and its result is returned to
		// the view.
		boolean ret = IntentLauncher.openUrl(this.getCurrentContext(), this.adData, url, null);
		notifyClicked();
		return ret;
	}

	@Override
	public boolean openEmbedBrowser(String url, String referer) {
		Logger.log(LogLevel.Debug, "reached open embedbrowser");

		Context context = getCurrentContext();
		if (context == null) {
			Logger.log(LogLevel.Debug, "invalid context");
			return false;
		}

		Uri uri = Uri.parse(url);

		// The scheme match ignores case. A URL with no scheme yields null here, which
		// equalsIgnoreCase treats as no match, so it falls through to the general branch.
		if ("mailto".equalsIgnoreCase(uri.getScheme())) {
			MailTo mailTo = MailTo.parse(url);

			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_EMAIL, new String[] { mailTo.getTo() });
			share.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
			share.putExtra(Intent.EXTRA_CC, mailTo.getCc());
			share.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
			context.startActivity(share);

			onMraEvent(MraEvent.SEND_MAIL, mailTo.getTo());
			notifyClicked();

		} else if ("sms".equalsIgnoreCase(uri.getScheme())) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setType("vnd.android-dir/mms-sms");
			// substring(4) drops the four-character "sms:" prefix, so "sms:0101234" gives
			// "0101234".
			intent.putExtra("address", url.substring(4));
			context.startActivity(intent);

			onMraEvent(MraEvent.SEND_SMS, url.substring(4));
			notifyClicked();

		} else if ("tel".equalsIgnoreCase(uri.getScheme())) {
			// The dial screen needs no CALL_PHONE permission.
			Intent i = new Intent(Intent.ACTION_DIAL);
			i.setData(uri);
			context.startActivity(i);

			onMraEvent(MraEvent.MAKE_CALL, url.substring(4));
			notifyClicked();

		} else {
			onMraEvent(MraEvent.OPEN, url);

			// Both markers are literal substrings searched anywhere in the URL. The YouTube marker
			// is checked first, so it wins when both are present.
			Pattern p = Pattern.compile("cauly_action_param=open_browser");
			Matcher m = p.matcher(url);

			p = Pattern.compile("cauly_action_param=open_youtube");
			Matcher m2 = p.matcher(url);

		    if(m2.find()) {
				// The current context must be an Activity here and on the embedded-browser path
				// below.
				IntentLauncher.openYoutube((Activity) context, url, null);
				notifyClicked();
		    } else if(m.find()) {
				IntentLauncher.openUrl(context, this.adData, url, null);
				notifyClicked();
		    } else {
			    // A result of 1 means the view handled the URL and counts as a click. A result of
			    // 2 returns false. Any other value goes on to the embedded browser.
			    switch(mraView.handleUrl(url)) {
			    case 1:
					notifyClicked();
					return true;
			    case 2:
					return false;
			    }

				final Activity activity = (Activity) context;
				// Without window focus nothing opens, yet the method still returns true.
				if(activity.hasWindowFocus()) {
					// The URL and referer are written into the shared adData because the embedded
					// browser is opened from adData.
					adData.landingUrl = url;
					adData.referer = referer;
					
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
						EmbeddedBrowser creative = new EmbeddedBrowser(activity);
						creative.open(adContext, adData, 1);
								
						}
					});
				}
		    }
		}
		return true;
	}

	@Override
	public boolean onMraEvent(MraEvent event, String data) {
		Logger.log(LogLevel.Debug, "mra event received");

		// Without ad data or a context nothing is tracked, and false is returned.
		if (adData == null || adContext == null)
			return false;

		String actionName = null;
		boolean isBlocked = adContext.blocked;
		boolean isRichPE = adData.productType != null && adData.productType.startsWith("rich_pe");

		switch (event) {
		case OPEN:
			actionName = "open";
			break;

		case OPEN_MAP:
			actionName = "open_map";
			break;

		case PLAY_AUDIO:
			actionName = "play_audio";
			break;

		case PLAY_VIDEO:
			actionName = "play_video";
			break;

		case CREATE_EVENT:
			actionName = "create_event";
			break;

		case SEND_MAIL:
			actionName = "send_mail";
			break;

		case SEND_SMS:
			actionName = "send_sms";
			break;

		case MAKE_CALL:
			actionName = "make_call";
			break;

		// An expand while already expanded leaves actionName null, so nothing is tracked.
		case EXPAND:
			if (expanded)
				break;
			actionName = "expand";
			expanded = true;
			if (!closeSent) {
				if (isRichPE && !isBlocked) {
					ExpandTracker.track(adContext, adData, "pre_expand");
				}
			}
			adContext.expanded = true;
			break;

		case EXPAND_CLOSE:
			if (expanded) {
				actionName = "expand_close";
				expanded = false;
				if (!closeSent) {
					closeSent = true;
					if (isRichPE && !isBlocked) {
						ActionTracker.track(adContext, adData,  "pre_expand_close", null);
					}
				}
			}
			// The shared context flag is cleared even when this content was not expanded.
			adContext.expanded = false;
			break;

		// Resize shares the expanded flag with expand, so a resize while expanded is ignored, and
		// either kind of close ends either state.
		case RESIZE:
			if (expanded)
				break;
			actionName = "resize";
			expanded = true;
			if (!closeSent) {
				if (isRichPE && !isBlocked) {
					ExpandTracker.track(adContext, adData, "pre_expand");
				}
			}
			adContext.expanded = true;
			break;

		case RESIZE_CLOSE:
			if (expanded) {
				actionName = "resize_close";
				expanded = false;
				if (!closeSent) {
					closeSent = true;
					if (isRichPE && !isBlocked) {
						ActionTracker.track(adContext, adData, "pre_expand_close", null);
					}
				}
			}
			adContext.expanded = false;
			break;

		case ETC:
			actionName = "etc";
			break;

		// Cancel closes the ad through CoreManager and this content, then returns false before any
		// tracking.
		case CANCEL:
			CoreManager.getInstance().closeAd(adContext);
			close(true);
			return false;
		default:
			break;
		}

		// Nothing is tracked for a blocked context. data must not be null because it is compared
		// directly; empty data sends no parameter.
		if (actionName != null && adContext != null && !isBlocked) {
			String params = null;
			if (!data.equalsIgnoreCase("")) {
				if(event == MraEvent.ETC) {
					params = "click_action_param1=" + data;
				} else {
					try {
						// Every event but ETC is URL-encoded, so "a b" becomes "a+b"; ETC data is
						// sent as is. UTF-8 is always supported, so params is set here.
						params = "click_action_param1=" + URLEncoder.encode(data, "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
				}
			}
			ActionTracker.track(adContext, adData, actionName, params);

		}

		return true;
	}

	@Override
	protected void startContent() {
		Logger.log(LogLevel.Debug, "Start mra content");

		// The view is built only once. It is not built at all when the ad sits inside a
		// ScrollView, and then no URL is loaded.
		if (mraView == null) {
			if (!isInScrollView()) {

				// A value of -1 is passed on when the content size is unknown. For a banner with
				// an ad area of 320x50 and content of 640x100, both ratios are 50, so the scale is
				// 50. In landscape on a 1920x1080 screen, 1080*100/640 = 168, so the scale stays
				// at 50.
				int initScale = -1;
				if (contentType == AdConfig.Banner) {
					if(adData.contentWidth>0 && adData.contentHeight>0) {
					    Point adSize = DisplayUtils.getAdSize(adContext.context, AdFormat.Banner, adContext.adSize);
					    initScale = adSize.x * 100 / adData.contentWidth;
					    int yScale = adSize.y * 100 / adData.contentHeight;
					    initScale = initScale < yScale ? initScale : yScale;
					    Point realSize = DisplayUtils.getScreenSize(adContext.context);
					    if (realSize.x>realSize.y) {
						    yScale = realSize.y * 100 / adData.contentWidth;
						    initScale = initScale < yScale ? initScale : yScale;
					    }
					    
					} 				
				} else {
					// Interstitials scale by width alone. "portrait_fix" takes the smaller ad
					// dimension and "landscape_fix" the larger, so an ad of 720x1280 with
					// portrait_fix and content width 360 gives 720*100/360 = 200. orientation must
					// not be null once contentWidth is positive.
					if(adData.contentWidth>0) {
						Point adSize = DisplayUtils.getAdSize(adContext.context, AdFormat.Interstitial, adContext.adSize);
					    initScale = adSize.x;
					    if(adData.orientation.equalsIgnoreCase("portrait_fix")) {
					    	initScale = adSize.x > adSize.y ? adSize.y : adSize.x;
					    } else if(adData.orientation.equalsIgnoreCase("landscape_fix")) {
					    	initScale = adSize.x > adSize.y ? adSize.x : adSize.y;
					    }
					    initScale = initScale * 100 / adData.contentWidth;
					    
					}
				}
				// The logged width is always the interstitial ad size, even for banners.
				Logger.log(LogLevel.Verbose, "Set webview initial scale to   " 
						+ initScale
						+ " for "
						+ adData.contentWidth + "x" + adData.contentHeight
						+ "  "
						+ DisplayUtils.getAdSize(adContext.context, AdFormat.Interstitial, adContext.adSize).x
						
						);

				mraView = new BDMRAView(adContext.context, adData, initScale, contentType);
				mraView.init(adHandler, adContext);
				
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				// The listener is set before the view is attached and loads, so early page
				// callbacks reach this object.
				mraView.setListener(this);

				this.addView(mraView, param);

				// Rich banners whose product type starts with "rich_pe" get extra preparation
				// before their page loads.
				if (contentType == AdConfig.Banner && adData.productType != null && adData.productType.startsWith("rich_pe")) {
					prepareRichAd();
                }

				final boolean isLanding = contentType == AdConfig.Landing;
				if (!isLanding) {
					// GO URL
					currentUrl = adData.goUrl;
					mraView.loadUrl(currentUrl);
				} else {
					// Open BD
					currentUrl = adData.landingUrl;
					mraView.loadUrl(currentUrl);
				}
			}
		}
	}

	/**
	 * Walks up the parent chain and returns true at the first ScrollView ancestor. It returns
	 * false on reaching the root view or the top of the chain.
	 */
	private boolean isInScrollView() {
		ViewParent p = getParent();
		while (p != null) {
			if (p == this.getRootView()) {
				return false;
			} else if (getParent() == null) {
				return false;
			} else if (p instanceof ScrollView) {
				return true;
			} else {
				p = ((View) p).getParent();
			}
		}
		return false;
	}

	@Override
	protected void stopContent() {
		Logger.log(LogLevel.Debug, "Stop mra content");

		// The field is cleared after destroy so a later startContent builds a fresh view.
		if (mraView != null) {
			mraView.destroy();
			mraView = null;
		}
	}

}
