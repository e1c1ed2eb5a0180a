/*
 * Shared constants for the framework: GUI keys, resource names, file-location codes, push action
 * and result codes, push payload field names, preference keys, touch event flags and limits, and
 * activity request codes.
 */
package com.dalritra.gof2d.sys;

public class GofDefine {
	// gui_menu
	public static final int GUIKEY_NATIVE_BASE			= 1000;

	public static final int GUIKEY_DEFAULT_WEBVIEW		= 1;

	// gof.ini
	public static final String RES_DRAWABLE_WEBVIEW_CLOSE	= "close";
	public static final String RESFIELD_SUPPRESS_HD			= "FL_suppressHDDevices";

	// file manager
	public static final int	J_FILE_NOT_FOUND 	= -1;
	public static final int	J_FILE_IN_BUNDLE 	= 1;
	public static final int	J_FILE_IN_DOCUMENT 	= 2;	

	
	public static final String GOF_PACKAGE_NAME	= "com.dalritra.funterlib";
	
	//MsgType
	public static final int GCM_ACTION_MASK					= 0x0000000F;
	public static final int GCM_ACTION_TOAST				= 0x00000001;
	public static final int GCM_ACTION_POPUP				= 0x00000002;
	public static final int GCM_ACTION_POPUP_WITH_URLLINK	= 0x00000003;
	public static final int GCM_ACTION_POPUP_WITH_DATA		= 0x00000004;
	public static final int GCM_ACTION_GHOST				= 0x00000005;
	public static final int GCM_ACTION_GHOST_INSTALLCHECK	= 0x00000010;
	public static final int GCM_ACTION_GHOST_REPORT_APP		= 0x00000020;
	public static final int GCM_ACTION_RESULT_MASK			= 0x000000F0;
	/**
	 * OK is zero, so a value with no result bits set reads as OK.
	 */
	public static final int GCM_ACTION_RESULT_OK			= 0x00000000;	
	public static final int GCM_ACTION_RESULT_OK_CANCEL		= 0x00000010;
	public static final int GCM_ACTION_RESULT_CANCEL_OK		= 0x00000020;
	
	
	
	public static final String GCM_OPTKEY_FROM_NOTIFICATION	= "from_noti";
	
	public static final String DESKTOP_TASK_NAME			= "com.sec.android.app.launcher";
	
	public static final int NOTIFICATION_ID_FOR_GOF_APP		= 1234;
	public static final String GOF_INTENT_ID_PUSHMSG		= "gofpush";
	
	//GCM Payload definition
	public static final String GCMFIELD_ALERT			= "alert";
	public static final String GCMFIELD_BADGE			= "badge";
	public static final String GCMFIELD_GOF_CMD			= "fttcmd";
	public static final String GCMFIELD_GAME4U_CMD		= "_cmd";
	public static final String GCMFIELD_GOF_DATA		= "fttdata";
	public static final String GCMFIELD_GOF_STYLE		= "fttstyle";
	public static final String GCMFIELD_GOF_STYLE_TITLE_COLOR		= "bc:";
	public static final String GCMFIELD_GOF_STYLE_TEXT_COLOR		= "tc:";
	public static final String GCMFIELD_GOF_TITLE		= "fttbar";
	public static final String GCMFIELD_GOF_IMAGE_URL	= "fttimagesrc";
	public static final String GCMFIELD_GOF_SOUND		= "sound";
	
	//GCM Ghost define
	public static final String GCM_GHOSTFIELD_APP			= "app";


	//preference key  O---------------------------------------------------------------O
	public static final String PREF_GCM_sREGID					= "xx_gcmid";
	public static final String PREF_GCM_iVERCODE				= "xx_gcmvc";
	public static final String PREF_APP_iVERCODE 				= "xx_avc";

	public static final String PREF_IAP_CATEGORY				= "fttiap";
	public static final String PREF_IAP_KEY_TID					= "tid-";
	public static final String PREF_IAP_KEY_SIGNED_DATA			= "sd-";
	public static final String PREF_IAP_KEY_SIGNATURE			= "sig-";
	
	// touch event ID 
	public static final int _TOUCH_EVT_NONE			= 0x0000;
	public static final int _TOUCH_EVT_PRESSED		= 0x0001;
	public static final int _TOUCH_EVT_RELEASED		= 0x0002;
	public static final int _TOUCH_EVT_MOVED		= 0x0004;
	public static final int _TOUCH_EVT_CANCELED		= 0x0010;
	
	// multi touch manager
	public static final int TOUCH_MIN_MSEC_FOR_MOVE_EVENT	= 18;
	public static final int TOUCH_UNIT_SIZE					= 10;
	public static final int TOUCH_SESSION_MAX				= 6;
	public static final int TOUCH_EVENT_MAX					= 16;
	public static final int TOUCH_OUTPUT_BUFFER_MAX			= 161;
	
	/**
	 * Library request codes are offsets from 1000 and run from 1001 to 1901, which stays below the
	 * app base of 2000.
	 */
	public static final int ACTIVITY_HID_MIN_FOR_LIBRARY				= 1000;	
	public static final int ACTIVITY_HID_ADDRESSBOOK					= ACTIVITY_HID_MIN_FOR_LIBRARY + 1;
	public static final int ACTIVITY_HID_IAP							= ACTIVITY_HID_MIN_FOR_LIBRARY + 2;
	public static final int ACTIVITY_HID_KAKAO							= ACTIVITY_HID_MIN_FOR_LIBRARY + 900;
	public static final int ACTIVITY_HID_NAVER_LINE						= ACTIVITY_HID_MIN_FOR_LIBRARY + 901;
	
	public static final int ACTIVITY_HID_BASE_FOR_APP					= 2000;
	
}
