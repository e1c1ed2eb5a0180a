/*
 * Collects device and environment facts for the engine: phone number, device ID, model, SDK
 * version, locale country and language, and network state, plus a stored app ID string. The
 * telephony queries go through the TelephonyManager fetched once in the constructor. The locale
 * and network queries read the Activity held by the GofManager singleton, so that activity must be
 * set before they are called. Most getters log their result through MyLog, and several replace a
 * null from the platform with a fixed string.
 */
package com.dalritra.gof2d.device;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.dalritra.gof2d.main.GofManager;
import com.dalritra.gof2d.sys.MyLog;

import java.util.Locale;

public class  GofDeviceBridge {
	/**
	 * Empty until setjAppID is called; getjAppID just hands back whatever was last stored.
	 */
	String currentAppID = "";

	TelephonyManager teleMgr;
	
	/**
	 * Bit flags combined by getNetEnv: READY marks any connection, and exactly one of AIR or WIFI
	 * names its kind.
	 */
	public static final int NET_ENV_NONE = 0x0000;
	public static final int NET_ENV_READY = 0x0001;
	public static final int NET_ENV_AIR = 0x0002;
	public static final int NET_ENV_WIFI = 0x0004;

	public GofDeviceBridge(Context in_ctx){
		// A null manager is only logged here; getPhoneNumber's catch turns a later failure into
		// its fixed fallback number.
		this.teleMgr = (TelephonyManager)in_ctx.getSystemService(Context.TELEPHONY_SERVICE);
		if(this.teleMgr == null){
			MyLog.log("[GofDeviceBridge]TelephonyManager Getting Fail!!");
		}
	}
	
	public String getPhoneNumber() {
		String tel_num;

		try {
			// With no SIM a fixed number is returned without asking for the line number.
			if(this.teleMgr.getSimState() ==TelephonyManager.SIM_STATE_ABSENT){
				MyLog.log("[GofDeviceBridge]getPhoneNumber : NO USIM");
				tel_num  = "99976004330"; 
			}else{
				String phoneNumber = this.teleMgr.getLine1Number();
				if (phoneNumber == null) {
					phoneNumber = "01012345678";
				} else if (phoneNumber.charAt(0) == '+') {
					phoneNumber = "0" + phoneNumber.substring(3);
				}
				tel_num = phoneNumber;
				MyLog.log("[GofDeviceBridge]getPhoneNumber="+tel_num);
			} 
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.log("[GofDeviceBridge]getPhoneNumber.Exception"+e.getMessage());
			tel_num = "99876004330"; 
		}
		
	    return tel_num;
	}
	
	public String getEsnNumber(){
		String esn = this.teleMgr.getDeviceId();
		if(esn == null){
			esn = "NotFoundEsnNumber";
		}
		MyLog.log("[GofDeviceBridge]getEsnNumber="+esn);
		return esn;
	}
	
	public String getModelName(){
		String model = android.os.Build.MODEL;
		if(model == null){
			model = "Unknown Model";
		}
		MyLog.log("[GofDeviceBridge]getModelName="+model);
		return model;
	}
	
	public String getOSVersion(){
    	// Build.VERSION.SDK is the API level as a string; "0" is returned if it is null.
    	String version_sdk = android.os.Build.VERSION.SDK;
    	if(version_sdk == null){
    		version_sdk = "0";
    	}
		MyLog.log("[GofDeviceBridge]getOSVersion_CODE="+version_sdk);
    	return version_sdk;
	}

	public String getCountry(){
		Activity  tActivity	= GofManager.getInstance().GetActivity();
		Locale systemLocale = tActivity.getResources().getConfiguration().locale;
		// Lowercased before returning, so a "US" locale yields "us"; an empty country stays empty.
		String   strCountry = systemLocale.getCountry();
		MyLog.log("[GofDeviceBridge]getCountry="+strCountry.toLowerCase());
		return strCountry.toLowerCase();
	}	
	public String getLanguage(){
		Activity  tActivity  = GofManager.getInstance().GetActivity();
		Locale	  systemLocale = tActivity.getResources().getConfiguration().locale;
		String   strLang     = systemLocale.getLanguage();
		MyLog.log("[GofDeviceBridge]getLanguage="+strLang.toLowerCase());
		return strLang.toLowerCase();
    }
	
	public int getNetEnv(){
		int t_env = NET_ENV_NONE;
		boolean  isWifiConn,isAirConn;
	    ConnectivityManager cm =(ConnectivityManager)GofManager.getInstance().GetActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo wifi_ni= cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    isWifiConn = (wifi_ni!=null && wifi_ni.isConnected());
	    NetworkInfo air_ni= cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    isAirConn = (air_ni!=null && air_ni.isConnected());
	    // Wi-Fi wins when both are up: both connected gives READY|WIFI = 0x0005, mobile only gives
	    // READY|AIR = 0x0003, and neither gives NET_ENV_NONE.
	    if(isWifiConn ||isAirConn){
	    	t_env |= NET_ENV_READY;
	    	if(isWifiConn){
	    		t_env |= NET_ENV_WIFI;
	    	}else{
	    		t_env |= NET_ENV_AIR;
	    	}
	    }
		return  t_env;
	}
	
	public void setjAppID(String _id){
		this.currentAppID = _id;
	}
	
	public String getjAppID(){
		return this.currentAppID;
	}

}
