/*
 * Loads a close-type ad through its own BDAdProxy and reports the result to a weakly held
 * CaulySquareCloseAdListener. setAdInfo must be called before requestCloseAd, and show sends
 * message 21 to display the ad. The static currentCloseAd list keeps each instance with a live
 * request strongly reachable. cancel, a failed load or the ad closing removes it.
 */
package com.fsn.cauly;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class CaulySquareCloseAd implements BDAdProxy.BDAdProxyListener {
	/**
	 * A successful load stays in the list until cancel or close.
	 */
	static ArrayList<CaulySquareCloseAd> currentCloseAd = new ArrayList<CaulySquareCloseAd>();
	CaulyAdInfo adInfo;
	BDAdProxy adProxy;
	WeakReference<CaulySquareCloseAdListener> listener;
	boolean mIsloaded = false;

	public void setAdInfo(CaulyAdInfo adInfo) {
		this.adInfo = adInfo;
	}

	public void setCloseAdListener(CaulySquareCloseAdListener listener) {
		this.listener = new WeakReference<CaulySquareCloseAdListener>(listener);
	}

	/**
	 * A new request cancels the earlier proxy first, so one instance owns at most one proxy and
	 * one list entry. Clearing mIsloaded lets the next success be reported.
	 */
	public void requestCloseAd(Activity parentActivity) {
		if (adProxy != null) {
			cancel();
		}
		Logger.writeLog(Logger.LogLevel.Debug, "CloseAd - start");
		mIsloaded = false;
		HashMap<String, Object> dataObj = adInfo.getDataObject();
		dataObj.put("adType", BDAdProxy.AdType.Close.ordinal());
		adProxy = new BDAdProxy(dataObj, parentActivity, parentActivity);
		adProxy.setProxyListener(this);
		adProxy.start();
		currentCloseAd.add(this);

	}

	public void cancel() {
		if (adProxy != null) {
			Logger.writeLog(Logger.LogLevel.Debug, "CloseAd - cancel");
			adProxy.setProxyListener(null);
			adProxy.stop();
			adProxy = null;
			currentCloseAd.remove(this);
		}
	}

	/**
	 * No load check is made: message 21 goes out whenever a proxy exists.
	 */
	public void show() {
		if (adProxy != null) {
			Logger.writeLog(Logger.LogLevel.Debug, "CloseAd - show");
			adProxy.sendMessage(21, null, null);
		}
	}

	@Override
	public void onModuleLoaded() {

	}

	@Override
	public void onSucceededToLoad(int retCode, String retMsg) {
		Logger.writeLog(Logger.LogLevel.Debug, "CloseAd - onReceiveCloseAd(" + retCode
				+ ")" + retMsg);
		if (listener != null) {
			CaulySquareCloseAdListener event = listener.get();
			// mIsloaded is reset by each request, so onReceiveCloseAd fires once per request.
			if (event != null && !mIsloaded) {
				event.onReceiveCloseAd(this, retCode == 0);
			}
			// Set only when a listener reference exists; with no listener, mIsloaded stays false.
			mIsloaded = true;
		}
	}

	@Override
	public void onFailedToLoad(int errorCode, String errorMsg) {
		Logger.writeLog(Logger.LogLevel.Debug, "CloseAd - onFailedToReceiveCloseAd("
				+ errorCode + ")" + errorMsg);
		if (listener != null) {
			CaulySquareCloseAdListener event = listener.get();
			if (event != null) {
				event.onFailedToReceiveCloseAd(this, errorCode, errorMsg);
			}
		}
		// Removing the list entry leaves adProxy set, so a later cancel still stops it.
		currentCloseAd.remove(this);
	}

	@Override
	public void onInterstitialAdClosed() {
		Logger.writeLog(Logger.LogLevel.Debug, "CloseAd - onClosedCloseAd");
		if (listener != null) {
			CaulySquareCloseAdListener event = listener.get();
			if (event != null) {
				event.onClosedCloseAd(this);
			}
		}
		currentCloseAd.remove(this);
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
