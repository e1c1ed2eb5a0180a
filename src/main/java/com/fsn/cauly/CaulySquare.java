/*
 * Singleton that turns offer-list, offer-status, new-offerwall, offer-detail, action-report and
 * activity lifecycle requests into numbered messages for a BDAdProxy, and passes the proxy's
 * callbacks on to a weakly held CaulySquareListener. initWithAdInfo must run first: while adInfo
 * is null the request methods only log. Each request does one of three things: it sends at once to
 * a loaded proxy, starts a new proxy with its own id, or waits in msgQueue. onModuleLoaded sends
 * the id a new proxy was started with and then drains the queue. The offerwall runs on a second
 * proxy, adwallProxy.
 */
package com.fsn.cauly;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaulySquare implements BDAdProxy.BDAdWallProxyListener {
	CaulyAdInfo adInfo;
	BDAdProxy adProxy, adwallProxy;
	WeakReference<CaulySquareListener> listener;
	Activity activity;

	/**
	 * Arguments of the latest reportAction and showOfferDetailDialog calls. They are kept so
	 * onModuleLoaded can send them once a proxy started for them has loaded.
	 */
	String currentAction_ExtraInfo, currentOfferItem;
	String currentAction, customId;
	/**
	 * Latest lifecycle state: onStart sets 0, onResume 1, onStop 2 and onPause 3.
	 */
	int currentState;
	/**
	 * Sends waiting for a proxy that is still loading. It mixes lifecycle states 0 to 3 with
	 * request ids 14, 17 and 22, and onModuleLoaded tells them apart with the test state <= 4.
	 */
	ArrayList<Integer> msgQueue;
	/**
	 * The only key used is 14. It holds the action text of the last reportAction call queued while
	 * the proxy was loading.
	 */
	HashMap<Integer, String> reportMap;

	public enum CaulySquareActionType {
		EXECUTION_COMPLETE, ACTION_COMPLETE
	}

	private CaulySquare() {

	}

	public static CaulySquare getInstance() {
		return CaulySquareHolder.instance;
	}

	public void setListener(CaulySquareListener listener) {
		this.listener = new WeakReference<CaulySquareListener>(listener);
	}

	/**
	 * Resets the queue and report map on the shared instance, so anything queued earlier is
	 * dropped, then starts a proxy with id 18, whose load drains the queue. context must be an
	 * Activity or the cast throws ClassCastException.
	 */
	public static CaulySquare initWithAdInfo(Context context,
			CaulyAdInfo adInfo) {
		Logger.writeLog(Logger.LogLevel.Debug, "Square - init");
		CaulySquare square = getInstance();
		square.msgQueue = new ArrayList<Integer>();
		square.adInfo = adInfo;
		square.activity = (Activity) context;
		square.reportMap = new HashMap<Integer, String>();
		square.createDefaultAdProxy(18);
		return square;
	}

	/**
	 * Keeps the id in memory and also writes it under the preference key "CID", using the activity
	 * set by initWithAdInfo or by a later request.
	 */
	public void setCustomId(String customId) {
		this.customId = customId;
		BDPrefUtil.setStrValue(activity, "CID", this.customId);
	}

	/**
	 * Tears down only adwallProxy; adProxy and msgQueue are left as they are.
	 */
	public void clear() {

		if (adwallProxy != null) {
			Logger.writeLog(Logger.LogLevel.Debug, "Square - deinit");
			adwallProxy.setAdWallProxyListener(null);
			adwallProxy.stop();
			adwallProxy = null;
		}
	}

	public void requestOfferStatus(Context context) {
		// A different context means a different activity, so the old proxy reference is dropped
		// and the branch below builds a new proxy bound to the new activity. The context must be
		// an Activity.
		if (activity == null || !activity.equals(context)) {
			activity = (Activity) context;
			adProxy = null;
		}
		if (adInfo == null || activity == null) {
			Logger.writeLog(Logger.LogLevel.Debug, "Square - not initialized");
		} else {
			// With no proxy the id is sent once loading completes. A loaded proxy sends now.
			// Otherwise the id waits in the queue, which the proxy flushes once it has loaded.
			if (adProxy == null) {
				createDefaultAdProxy(17);
			} else {
				if (adProxy.isLoaded()) {
					adProxy.sendMessage(17, null, null);
				} else {
					msgQueue.add(17);
				}
			}
		}
	}

	/**
	 * Uses the same three-way choice as requestOfferStatus, with id 22: start a proxy, send now,
	 * or queue.
	 */
	public void requestIsNewOfferWall(Context context) {
		if (activity == null || !activity.equals(context)) {
			activity = (Activity) context;
			adProxy = null;
		}
		if (adInfo == null || activity == null) {
			Logger.writeLog(Logger.LogLevel.Debug, "Square - not initialized");
		} else {
			if (adProxy == null) {
				createDefaultAdProxy(22);
			} else {
				if (adProxy.isLoaded()) {
					adProxy.sendMessage(22, null, null);
				} else {
					msgQueue.add(22);
				}
			}
		}
	}

	/**
	 * Starts the offerwall on its own proxy, adwallProxy, which clear() stops.
	 */
	public void showOfferwall(Context context, String offerwallTitle) {
		// Switching activity drops only adwallProxy; adProxy stays as it is.
		if (activity == null || !activity.equals(context)) {
			activity = (Activity) context;
			adwallProxy = null;
		}
		if (adInfo == null || activity == null) {
			Logger.writeLog(Logger.LogLevel.Debug, "Square - not initialized");
		} else {
			// A running offerwall is stopped through clear() before the new one starts, so at most
			// one adwallProxy exists.
			if (adwallProxy != null) {
				clear();
			}
			Logger.writeLog(Logger.LogLevel.Debug, "Square - show offerwall");
			// The Offerwall type and the title go into the map from adInfo. createDefaultAdProxy
			// writes the ETC type into a map obtained the same way.
			HashMap<String, Object> dataObj = adInfo.getDataObject();
			dataObj.put("adType", BDAdProxy.AdType.Offerwall.ordinal());
			dataObj.put("title", offerwallTitle);

			adwallProxy = new BDAdProxy(dataObj, activity, activity);
			adwallProxy.setAdWallProxyListener(this);
			adwallProxy.start();
		}
	}

	/**
	 * Writes the ad back out under the keys onAdWallReceived reads, with packageName stored under
	 * "package". The last four fields are joined with "", so a null becomes the text "null"; for
	 * example, a null premium_img_url gives "premium_img_url":"null".
	 */
	private String toJsonData(CaulySquareAd item) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("ad_type", item.ad_type);
			obj.put("popover_desc", item.popover_desc);
			obj.put("link", item.link);
			obj.put("img_url", item.img_url);
			obj.put("title", item.title);
			obj.put("ads_cd", item.ads_cd);
			obj.put("action_type", item.action_type);
			obj.put("is_premium", item.is_premium);
			obj.put("package", item.packageName);
			obj.put("reward", item.reward);
			obj.put("premium_img_url", item.premium_img_url + "");
			obj.put("point_url", item.point_url + "");
			obj.put("desc", item.desc + "");
			obj.put("iserial", item.iserial + "");

		} catch (JSONException e) {

		}
		return obj.toString();
	}

	public void showOfferDetailDialog(Context context, CaulySquareAd item) {
		if (activity == null || !activity.equals(context)) {
			activity = (Activity) context;
			adProxy = null;
		}
		// The item is serialized before the init check, so it is kept for onModuleLoaded case 16
		// even when a new proxy must load first.
		currentOfferItem = toJsonData(item);
		if (adInfo == null || activity == null) {
			Logger.writeLog(Logger.LogLevel.Debug, "Square - not initialized");
		} else {
			if (adProxy == null) {
				createDefaultAdProxy(16);
			} else {
				// Unlike requestOfferStatus there is no isLoaded check and no queue: an existing
				// proxy gets message 16 at once.
				adProxy.sendMessage(16, currentOfferItem, null);
			}
		}
	}

	public void reportAction(Context context, CaulySquareActionType actionType,
			String extraInfo) {
		if (activity == null || !activity.equals(context)) {
			activity = (Activity) context;
			adProxy = null;
		}
		currentAction_ExtraInfo = extraInfo;
		// Any type other than ACTION_COMPLETE, null included, is reported as "exec".
		if (actionType == CaulySquareActionType.ACTION_COMPLETE) {
			currentAction = "action";
		} else {
			currentAction = "exec";
		}
		if (adInfo == null || activity == null) {
			Logger.writeLog(Logger.LogLevel.Debug, "Square - not initialized");
		} else {
			if (adProxy == null) {
				createDefaultAdProxy(14);
			} else {
				if (adProxy.isLoaded()) {
					adProxy.sendMessage(14, currentAction,
							currentAction_ExtraInfo);
				} else {
					// Queued 14 entries share one reportMap slot. Two reports queued while loading
					// are therefore both sent with the later action text and the current extra
					// info.
					msgQueue.add(14);
					reportMap.put(14, currentAction);
				}
			}
		}
	}

	public void requestOfferList(Context context) {
		if (activity == null || !activity.equals(context)) {
			activity = (Activity) context;
			adProxy = null;
		}
		if (adInfo == null || activity == null) {
			Logger.writeLog(Logger.LogLevel.Debug, "Square - not initialized");
		} else {
			if (adProxy == null) {
				createDefaultAdProxy(11);
			} else {
				// Sent at once to any existing proxy, with no isLoaded check and no queueing.
				adProxy.sendMessage(11, null, null);
			}
		}
	}

	@Override
	public void onAdWallReceived(int retCode, String data) {
		if (retCode > 0) {
			try {
				JSONObject json = new JSONObject(data);
				String retmsg = json.getString("retmsg");
				int retcode = json.getInt("retcode");
				JSONArray arr = new JSONArray(json.getString("list"));
				ArrayList<CaulySquareAd> items = new ArrayList<CaulySquareAd>();
				for (int i = 0; i < arr.length(); i++) {
					CaulySquareAd item = new CaulySquareAd();
					JSONObject obj = arr.getJSONObject(i);
					item.ad_type = obj.getString("ad_type");
					item.img_url = obj.getString("img_url");
					item.popover_desc = obj.getString("popover_desc");
					item.link = obj.getString("link");
					item.title = obj.getString("title");
					item.ads_cd = obj.getInt("ads_cd");
					item.action_type = obj.getInt("action_type");
					item.is_premium = obj.getBoolean("is_premium");
					item.packageName = obj.getString("package");
					item.reward = obj.getInt("reward");
					item.premium_img_url = obj.getString("premium_img_url");
					item.point_url = obj.getString("point_url");
					try {
						item.iserial = obj.getString("iserial");
					} catch (JSONException e) {

					}
					items.add(item);
				}
				if (listener != null) {
					CaulySquareListener lsn = listener.get();
					if (lsn != null) {
						lsn.onOfferListReceived(retcode, retmsg, items);
					}
				}
				// Returning skips the fallback call below, so the listener is told only once per
				// response.
				return;
			} catch (Exception e) {

			}
		}

		if (listener != null) {
			CaulySquareListener lsn = listener.get();
			if (lsn != null) {
				lsn.onOfferListReceived(retCode, data, null);
			}
		}
	}

	@Override
	public void onModuleLoaded(int tag, boolean isSuccess) {
		if (isSuccess) {

			switch (tag) {
			case 18:// initial load
				// flush the messages queued while the module was loading

				for (Integer state : msgQueue) {

					// Lifecycle states 0 to 3 pass the <= 4 test and go out as message 15 carrying
					// the state. For example, onPause queues 3, which is sent as sendMessage(15,
					// 3, null).
					if (state <= 4) {
						adProxy.sendMessage(15, state, null);
					} else if (state == 17) {
						adProxy.sendMessage(17, null, null);
					} else if (state == 14) {
						adProxy.sendMessage(14, reportMap.get(14),
								currentAction_ExtraInfo);

					} else if (state == 22) {
						adProxy.sendMessage(22, null, null);
					}

				}
				reportMap.clear();
				msgQueue.clear();
				break;

			case 11:// request Offer list
				adProxy.sendMessage(11, null, null);

				break;
			case 17:// getOfferStatus

				adProxy.sendMessage(17, null, null);

				break;
			case 22:// is new offerwall

				adProxy.sendMessage(22, null, null);

				break;
			case 16:// offer detail dialog

				adProxy.sendMessage(16, currentOfferItem, null);

				break;
			case 12:
				adProxy.sendMessage(12, null, null);

				break;
			case 13:
				adProxy.sendMessage(13, null, null);

				break;
			case 14:// report Action Type

				adProxy.sendMessage(14, currentAction, currentAction_ExtraInfo);

				break;

			case 15:// life cycle
				adProxy.sendMessage(15, currentState, null);

				break;
			}
			// A proxy started with a request id flushes the queue as the initial load does.
			if (tag != 18) {
				// The inner call passes 18, so the recursion stops after one level.
				onModuleLoaded(18, true);
			}
		}
	}

	public void onResume() {
		currentState = 1;
		sendState();
	}

	public void onPause() {
		currentState = 3;
		sendState();
	}

	public void onStart() {
		currentState = 0;
		sendState();
	}

	public void onStop() {
		currentState = 2;
		sendState();
	}

	/**
	 * With no proxy, one is started with id 15 and only the state current when it loads is sent.
	 * With a proxy that has not loaded, each state number is queued and all of them go out in
	 * order.
	 */
	private void sendState() {
		if (adInfo == null || activity == null) {
			Logger.writeLog(Logger.LogLevel.Debug, "Square - not initialized");
		} else {
			if (adProxy == null) {
				createDefaultAdProxy(15);
			} else {

				if (adProxy.isLoaded()) {
					adProxy.sendMessage(15, currentState, null);
				} else {
					msgQueue.add(currentState);
				}

			}
		}
	}

	/**
	 * Replaces adProxy with a new ETC-type proxy bound to activity, and start(id) loads it.
	 * onModuleLoaded has a case for every id passed here (18, 17, 22, 16, 14, 11, 15). adInfo must
	 * be non-null; every caller except initWithAdInfo checks this first.
	 */
	private void createDefaultAdProxy(int id) {
		HashMap<String, Object> dataObj = adInfo.getDataObject();
		dataObj.put("adType", BDAdProxy.AdType.ETC.ordinal());
		adProxy = new BDAdProxy(dataObj, activity, activity);
		adProxy.setAdWallProxyListener(this);
		adProxy.start(id);
	}

	@Override
	public void onOfferStatusReceived(int retCode, String retMsg) {
		if (listener != null) {
			CaulySquareListener lsn = listener.get();
			if (lsn != null) {
				lsn.onOfferStatusReceived(retCode, retMsg);
			}
		}
	}

	@Override
	public void onOpenOfferwall() {
		if (listener != null) {
			CaulySquareListener lsn = listener.get();
			if (lsn != null) {
				lsn.onOpenOfferwall();
			}
		}
	}

	@Override
	public void onCloseOfferwall(int retCode, String retMsg) {
		if (listener != null) {
			CaulySquareListener lsn = listener.get();
			if (lsn != null) {
				lsn.onCloseOfferwall(retCode, retMsg);
			}
		}
	}

	@Override
	public void onOpenOfferDetails() {
		if (listener != null) {
			CaulySquareListener lsn = listener.get();
			if (lsn != null) {
				lsn.onOpenOfferDetails();
			}
		}
	}

	@Override
	public void onCloseOfferDetails(int retCode, String retMsg) {
		if (listener != null) {
			CaulySquareListener lsn = listener.get();
			if (lsn != null) {
				lsn.onCloseOfferDetails(retCode, retMsg);
			}
		}
	}

	@Override
	public void onIsNewOfferwall(boolean isNew) {
		if (listener != null) {
			CaulySquareListener lsn = listener.get();
			if (lsn != null) {
				lsn.onIsNewOfferwall(isNew);
			}
		}
	}

	/**
	 * instance is built by JVM class initialization the first time getInstance reads it.
	 */
	private static class CaulySquareHolder {
		private static final CaulySquare instance = new CaulySquare();
	}

}
