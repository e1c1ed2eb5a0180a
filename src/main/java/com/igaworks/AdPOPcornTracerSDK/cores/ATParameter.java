/*
 * Holds the app key, vendor, hash key, activity and PUID strings as plain get/set pairs. Each
 * field starts as "", so a getter returns "" until its setter is called.
 */
package com.igaworks.AdPOPcornTracerSDK.cores;

/**
 * 파라미터를 보관하기 위한 클래스
 */
public class ATParameter {
	private String appKey = "";

	private String vendor = "";
	private String hashKey = "";
	private String activity = "";
	private String puid = "";

	public void setAppkey(String appkey) {		
		appKey = appkey;
	}
	
	public String getAppKey() {		
		return appKey;
	}
	
	public void setVendor(String vendor_) {
		vendor = vendor_;
	}
	
	public String getVendor() {		
		return vendor;
	}
		
	public void setHashKey(String hashkey) {		
		hashKey = hashkey;
	}
		
	public String getHashKey() {
		return hashKey;
	}
	
	public void setUserPUID(String puid) {		
		this.puid = puid;
	}
			
	public String getUserPuid() {
		return puid;
	}
			
	/**
	 * Activity is kept as text; AdPOPcornTracer.setActivity converts its int with Integer.toString
	 * before storing it.
	 */
	public void setActivity(String act) {		
		activity = act;
	}
				
	public String getActivity() {
		return activity;
	}			
}
