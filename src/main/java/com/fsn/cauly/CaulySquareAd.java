/*
 * Plain record for one offer. onAdWallReceived fills it from each list entry and toJsonData writes
 * it back out; neither sets retcode, retmsg or grade.
 */
package com.fsn.cauly;

public class CaulySquareAd {
	public String ad_type;
	public String popover_desc, desc;
	public String link,iserial;
	public String img_url;
	public String title;
	public int ads_cd,retcode;
	public int action_type;
	public boolean is_premium;
	public String packageName;
	public int reward;
	public String premium_img_url;
	public String retmsg;
	public String point_url;
	public String grade;
	
	
}
