/*
 * Loads a display-type ad through its own BDAdProxy and reports to a weakly held
 * CaulySquareDisplayAdListener. setAdInfo must be called before requestDisplayAd, and show sends
 * message 19 to display the ad. The static currentDisplayAd list holds each instance from request
 * until cancel, a failed load or closing. Unlike the close ad, there is no once-only guard, so
 * every success callback reaches the listener.
 */
package com.fsn.cauly;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class CaulySquareDisplayAd implements BDAdProxy.BDAdProxyListener {
	static ArrayList<CaulySquareDisplayAd> currentDisplayAd = new ArrayList<CaulySquareDisplayAd>();
	CaulyAdInfo adInfo;
	BDAdProxy adProxy;
	WeakReference<CaulySquareDisplayAdListener> listener;

	public void setAdInfo(CaulyAdInfo adInfo) {
		this.adInfo = adInfo;
	}

	public void setDisplayAdListener(CaulySquareDisplayAdListener listener) {
		this.listener = new WeakReference<CaulySquareDisplayAdListener>(listener);
	}

	/**
	 * Cancelling first means a repeated request replaces the proxy and keeps one list entry per
	 * instance.
	 */
	public void requestDisplayAd(Activity parentActivity) {
		if (adProxy != null) {
			cancel();
		}
		Logger.writeLog(Logger.LogLevel.Debug, "Display - start");
		HashMap<String, Object> dataObj = adInfo.getDataObject();
		dataObj.put("adType", BDAdProxy.AdType.Display.ordinal());
		adProxy = new BDAdProxy(dataObj, parentActivity, parentActivity);
		adProxy.setProxyListener(this);
		adProxy.start();
		currentDisplayAd.add(this);
	}

	public void cancel() {
		if (adProxy != null) {
			Logger.writeLog(Logger.LogLevel.Debug, "Display - cancel");
			adProxy.setProxyListener(null);
			adProxy.stop();
			adProxy = null;
			currentDisplayAd.remove(this);
		}
	}

	/**
	 * Sends message 19 whenever a proxy exists, whether or not loading has finished.
	 */
	public void show() {
		if (adProxy != null) {
			Logger.writeLog(Logger.LogLevel.Debug, "Display - show");
			adProxy.sendMessage(19, null, null);
		}
	}

	@Override
	public void onModuleLoaded() {

	}

	@Override
	public void onSucceededToLoad(int retCode, String retMsg) {
		Logger.writeLog(Logger.LogLevel.Debug, "Display - onReceiveDisplayAd(" + retCode + ")" + retMsg);
		if (listener != null) {
			CaulySquareDisplayAdListener event = listener.get();
			if (event != null) {
				// A retCode of 0 counts as success; any other code is reported as false.
				event.onReceiveDisplayAd(this, retCode == 0);
			}
		}
	}

	@Override
	public void onFailedToLoad(int errorCode, String errorMsg) {
		Logger.writeLog(Logger.LogLevel.Debug, "Display - onFailedToReceiveDisplayAd(" + errorCode + ")" + errorMsg);
		if (listener != null) {
			CaulySquareDisplayAdListener event = listener.get();
			if (event != null) {
				event.onFailedToReceiveDisplayAd(this, errorCode, errorMsg);
			}
		}
		// The entry leaves the list but adProxy stays set until cancel.
		currentDisplayAd.remove(this);
	}

	@Override
	public void onInterstitialAdClosed() {
		Logger.writeLog(Logger.LogLevel.Debug, "Display - onClosedDisplayAd");
		if (listener != null) {
			CaulySquareDisplayAdListener event = listener.get();
			if (event != null) {
				event.onClosedDisplayAd(this);
			}
		}
		currentDisplayAd.remove(this);
	}

	@Override
	public void onClickAd(boolean isLeftClick) {
		
	}

	@Override
	public void onShowLandingScreen() {
		
	}

	@Override
	public void onCloseLandingScreen() {
		
	}

	@Override
	public void OnAdItemReceived(int retCode, String retMsg) {
		
	}

	@Override
	public void onClickAd() {
		
	}

}
