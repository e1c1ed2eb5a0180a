package com.fsn.cauly;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.fsn.cauly.blackdragoncore.utils.DisplayUtil;
import com.fsn.cauly.mraview.AdBase;
import com.fsn.cauly.mraview.AdConfig;
import com.fsn.cauly.mraview.AdContext;
import com.fsn.cauly.mraview.AdEvent;
import com.fsn.cauly.mraview.AdEventListener;
import com.fsn.cauly.mraview.AdItem;
import com.fsn.cauly.mraview.BackgroundTask;
import com.fsn.cauly.mraview.OfferwallContentView;
import com.fsn.cauly.mraview.OfferwallDetailView;
import com.fsn.cauly.mraview.SquareAdView;
import com.fsn.cauly.mraview.ToastAd;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in of the Cauly SDK's core bridge (not the real SDK). Requests go to the ad server
 * (the stand-in at ad.cauly.example); the offerwall, the offer details and the display and close
 * ads are shown with the slice's own views, whose events become the listeners' calls.
 */
public class BDAdProxy implements AdEventListener {
	public enum AdType {
		Offerwall, ETC, Close, Display
	}

	public interface BDAdWallProxyListener {
		void onAdWallReceived(int retCode, String data);
		void onModuleLoaded(int tag, boolean isSuccess);
		void onOfferStatusReceived(int retCode, String retMsg);
		void onOpenOfferwall();
		void onCloseOfferwall(int retCode, String retMsg);
		void onOpenOfferDetails();
		void onCloseOfferDetails(int retCode, String retMsg);
		void onIsNewOfferwall(boolean isNew);
	}

	public interface BDAdProxyListener {
		void onModuleLoaded();
		void onSucceededToLoad(int retCode, String retMsg);
		void onFailedToLoad(int errorCode, String errorMsg);
		void onInterstitialAdClosed();
		void onClickAd(boolean isLeftClick);
		void onShowLandingScreen();
		void onCloseLandingScreen();
		void OnAdItemReceived(int retCode, String retMsg);
		void onClickAd();
	}

	/** Commands of this proxy's own requests, beside the message ids. */
	static final int OFFERWALL = 100, AD = 101;

	final HashMap<String, Object> data;
	final Activity activity;
	BDAdWallProxyListener wallListener;
	BDAdProxyListener listener;
	boolean loaded;
	final ArrayList<Object[]> queue = new ArrayList<Object[]>();
	AdBase view;

	public BDAdProxy(HashMap<String, Object> data, Context context, Activity activity) {
		this.data = data;
		this.activity = activity;
	}

	public void setAdWallProxyListener(BDAdWallProxyListener listener) {
		wallListener = listener;
	}

	public void setProxyListener(BDAdProxyListener listener) {
		this.listener = listener;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** Loads the module, then answers onModuleLoaded and sends what was queued meanwhile. */
	public void start(final int tag) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (wallListener != null) {
					wallListener.onModuleLoaded(tag, true);
				}
				flush();
			}
		});
	}

	/** Opens the offerwall, or loads the display or close ad, by the data's ad type. */
	public void start() {
		request(type() == AdType.Offerwall ? OFFERWALL : AD, type() == AdType.Offerwall ? "11" : "ad");
	}

	public void stop() {
		wallListener = null;
		listener = null;
		if (view != null) {
			view.release();
		}
		remove();
	}

	public void sendMessage(int what, Object a1, Object a2) {
		if (!loaded) {
			queue.add(new Object[] { what, a1, a2 });
		} else if (what == 16) {
			OfferwallDetailView detail = new OfferwallDetailView(context(), screenConfig());
			show(detail);
			detail.showItem(offer(json((String) a1)));
		} else if (what == 19 || what == 21) {
			if (view != null) {
				view.attachView();
			}
		} else {
			request(what, what + "&a1=" + encode(a1) + "&a2=" + encode(a2));
		}
	}

	/** Content events of the shown view (AdContext.notifyEvent). */
	public void onContentEvent(int what, int code, String msg) {
		boolean detail = view instanceof OfferwallDetailView;
		if (what == AdContext.CLOSED || what == AdContext.FAILED || what == 108) {
			remove();
		}
		if (listener != null) {
			if (what == AdContext.LOADED) {
				flush();
				listener.onSucceededToLoad(0, "OK");
			} else if (what == AdContext.FAILED) {
				listener.onFailedToLoad(code, msg);
			} else if (what == AdContext.CLOSED) {
				listener.onInterstitialAdClosed();
			} else if (what == AdContext.CLICKED) {
				listener.onClickAd();
			}
		} else if (wallListener == null) {
			return;
		} else if (what == 107) {
			wallListener.onOpenOfferwall();
		} else if (what == 108) {
			wallListener.onCloseOfferwall(code, msg);
		} else if (detail && what == AdContext.LOADED) {
			wallListener.onOpenOfferDetails();
		} else if (detail && what != AdContext.CLICKED) {
			wallListener.onCloseOfferDetails(code, msg);
		}
	}

	/** A server reply (a null body when the server can't be reached). */
	@Override
	public void onEvent(AdEvent evt) {
		BackgroundTask task = (BackgroundTask) evt;
		JSONObject reply = task.json();
		int what = evt.getCommand();
		if (listener == null && wallListener == null) {
			return;
		} else if (what == AD) {
			loadAd(reply);
		} else if (what == OFFERWALL) {
			JSONArray list = reply.optJSONArray("list");
			AdItem[] items = null;
			if (list != null && list.length() > 0) {
				items = new AdItem[list.length()];
				for (int i = 0; i < items.length; i++) {
					items[i] = offer(list.optJSONObject(i));
				}
			}
			OfferwallContentView offerwall = new OfferwallContentView(context(), screenConfig());
			show(offerwall);
			offerwall.setItems(items);
		} else if (what == 11) {
			wallListener.onAdWallReceived(task.response == null ? -1 : 1, task.response == null ? "network error" : task.response);
		} else if (what == 17) {
			wallListener.onOfferStatusReceived(reply.optInt("retcode", -1), reply.optString("retmsg", "network error"));
		} else if (what == 22) {
			wallListener.onIsNewOfferwall(reply.optBoolean("new"));
		}
	}

	void loadAd(JSONObject ad) {
		int code = ad.optInt("retcode", -1);
		if (code < 0) {
			if (listener != null) {
				listener.onFailedToLoad(code, ad.optString("retmsg", "network error"));
			}
			return;
		}
		AdItem item = new AdItem();
		item.adId = ad.optString("id");
		item.trackingCode = ad.optString("tracking");
		item.title = ad.optString("title");
		item.description = ad.optString("description");
		item.infoText = ad.optString("info");
		item.imageUrl = ad.optString("image");
		item.backgroundImageUrl = ad.optString("background");
		item.rewardAmount = ad.optInt("reward");
		item.linkUrl = ad.optString("link");
		item.packageName = ad.optString("package");
		item.clickType = ad.optInt("click_type");
		item.itemType = ad.optInt("item_type");
		item.layoutType = ad.optInt("layout");
		item.autoHideSeconds = ad.optInt("auto_hide");
		view = type() == AdType.Display ? new ToastAd(context(), screenConfig()) : new SquareAdView(context(), screenConfig());
		view.screenSize = DisplayUtil.getScreenSize(activity);
		view.startContent(item);
	}

	/** An offer of the list (the keys CaulySquare reads) as an item of the offerwall views. */
	static AdItem offer(JSONObject o) {
		AdItem item = new AdItem();
		item.type = item.adType = o.optInt("action_type");
		item.isPremium = o.optBoolean("is_premium");
		item.title = o.optString("title");
		item.description = o.optString("popover_desc");
		item.iconUrl = o.optString("img_url");
		item.bannerImageUrl = o.optString("premium_img_url");
		item.rewardIconUrl = item.thumbnailUrl = o.optString("point_url");
		item.reward = o.optInt("reward");
		item.priceText = item.reward + "";
		item.linkUrl = o.optString("link");
		item.packageName = o.optString("package");
		item.adId = o.optString("ads_cd");
		return item;
	}

	void request(int command, String msg) {
		BackgroundTask task = new BackgroundTask();
		task.query = "square?app_code=" + encode(data.get("appCode")) + "&type=" + type() + "&msg=" + msg;
		task.setCommand(command);
		task.setListener(this);
		task.execute();
	}

	void flush() {
		ArrayList<Object[]> pending = new ArrayList<Object[]>(queue);
		queue.clear();
		loaded = true;
		for (Object[] m : pending) {
			sendMessage((Integer) m[0], m[1], m[2]);
		}
	}

	AdType type() {
		return AdType.values()[(Integer) data.get("adType")];
	}

	AdContext context() {
		AdContext c = new AdContext(activity);
		c.core = this;
		c.appCode = (String) data.get("appCode");
		c.title = (String) data.get("title");
		return c;
	}

	AdConfig screenConfig() {
		AdConfig config = new AdConfig();
		Point size = DisplayUtil.getScreenSize(activity);
		config.x = size.x;
		config.y = size.y;
		return config;
	}

	void show(AdBase v) {
		view = v;
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(v, new ViewGroup.LayoutParams(-1, -1));
	}

	void remove() {
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		view = null;
	}

	static JSONObject json(String s) {
		try {
			return new JSONObject(s);
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	static String encode(Object value) {
		try {
			return URLEncoder.encode(value + "", "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
