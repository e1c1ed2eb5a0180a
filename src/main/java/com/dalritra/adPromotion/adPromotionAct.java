/*
 * Builds a singleton that registers the user for promotions, fetches a banner and asks about
 * rewards over HTTP, and shows the banner as a popup over the host Activity. The constructor asks
 * native code for the register and banner URLs. Each public request method gets a URL from a
 * native method and starts an HttpRequestThread. Its listener passes the raw reply to a private
 * On...Complete parser and reports the result through IAdPromotionListener. createAdUiInterface
 * must run before RequestAdWeb, because the banner handler fills in views that createAdUiInterface
 * creates. Some reply values are DES-encrypted; GetDesDec decrypts them with a key from the native
 * getKey.
 */
package com.dalritra.adPromotion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalritra.gof2d.sys.MyLog;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class adPromotionAct {

	private static final int TIME_OUT = 8000;
	private static final int POLL_DELAY = 100;


	/**
	 * Set from the ad_direction string in createAdUiInterface. It picks the bottom corner for the
	 * open button and the slide direction in setAnimation.
	 */
	private adPromotionEnum.AD_DIRECTION mAd_Direction;

	/**
	 * Read by sizeofRewardEventList and getRewardEventID. OnPpiRequestRewardComplete calls remove
	 * on it after a "1" reply.
	 */
	private ArrayList<Integer> RewardEventList = new ArrayList<Integer>();

	// Banner size
	private int mBanner_w = 0;													// 배너 넓이와 높이 힉득
	private int mBanner_h = 0;

	// Open Button size
	private int mOpenBtn_w = 0;
	private int mOpenBtn_h = 0;
	private int mOpenBtn_x;
	private int mOpenBtn_y;

	// Close Button size
	private int mCloseBtn_w = 0;
	private int mCloseBtn_h = 0;

	// for JNI loading
	static
	{
		// Runs once when the class is loaded. Every native method below depends on it, and if the
		// library is missing, class loading fails with UnsatisfiedLinkError.
		System.loadLibrary("adPromotion");
	}

	/**optional **/
	private boolean isOpen = false;									// 전역변수(버튼Open state) false 로 초기화
	/**
	 * Holds the decrypted RJSON value, still Base64, from the last reward-list reply that passed
	 * the timekey check. It stays null until such a reply arrives.
	 */
	private String resultRJSON = null;											// REJSON 결과 값 받아 놓기 (존재 유무 확인 기능)

	// 기능 구현용
	private AnimationSet mAniSet;										// 애니메이션이 적용될 animationset
	private Animation mOpenAni;											// 버튼 누를 시 적용될 애니메이션
	private RelativeLayout mRootLayout;									// 이벤트 관련된 Layout을 붙여줄 Root
	private FrameLayout mFramlay;										// Root아래에 속할 Layout(배너와 버튼이 속해있음)
	private LinearLayout OpenBtnLinlay;									// Open Btn에 적용 될 linearlayout용 객체
	private LinearLayout CloseBtnLinlay;									// Close Btn에 적용 될 linearlayout용 객체
	private LinearLayout BannerLinlay;
	private ImageView mOpenBtn;											// Open Btn 이미지
	private ImageView mCloseBtn;										// Close Btn 이미지
	private WebView mBanner;											// Event Banner
	private Context mContext;											// 컨텍스트용 객체
	private Activity mActivity;

	private boolean mBannerOpen;
	private int mButton_img;
	private int mClose_img;
	private String mKakaoUSN;
	private String mTssn;
	private String mDevId;
	private String mDeviceToken;
	private String mAppId;
	private String mUserStore;
	private String mDevModel;
	private String mOsVer;
	private String mCountryCode;
	private String mEventId;
	private int nScr_H;
	private int nScr_W;
	private int nDisplay_W;
	private int nDisplay_H;

	private String PPIREG_URL;			// PPI REGISTER URL
	private String PPIITEMLIST_URL;		// PPI ITEM LIST REQUSTE URL
	private String PPIITEM_URL;			// PPI ITEM REQUEST URL
	private String BANNER_URL;			// BANNER URL
	private String ISPLAYEDAPP_URL;		// IS PLAYEDAPP URL
	private String REGIREWARD_URL;		// REGISTER REWARD URL

	/**
	 * Created once by GetInstance and shared by every caller.
	 */
	private static adPromotionAct m_instOfPromotionAct = null;
	/**
	 * Private so that only GetInstance creates it. The device and user values are captured here,
	 * and the register and banner URLs are built from them once, so later changes to those values
	 * never reach these two URLs.
	 */
	private adPromotionAct(Activity activity, String KakaoUSN, String DeviceID, String DeviceToken, String BundleID, String Tssn, String CountryCode, String UsrStore){
		MyLog.log("adPromotion_LOG","adPromotionAct CALL");

		mActivity = activity;
		mContext = mActivity.getBaseContext();
		mKakaoUSN = KakaoUSN;

		mDevId = DeviceID;
		mDeviceToken = DeviceToken;
		mAppId = BundleID;
		mDevModel = Build.MODEL;
		mOsVer = Build.VERSION.SDK;
		mTssn = Tssn;
		mCountryCode = CountryCode;
		mUserStore = UsrStore;

		MyLog.log("adPromotion_LOG","mDevId: " + mDevId);
		MyLog.log("adPromotion_LOG","mAppId: " + mAppId);
		MyLog.log("adPromotion_LOG","mDevModel: " + mDevModel);
		MyLog.log("adPromotion_LOG","mOsVer: " + mOsVer);
		MyLog.log("adPromotion_LOG","Tssn: " + mTssn);
		MyLog.log("adPromotion_LOG","CountryCode: " + mCountryCode);
		MyLog.log("adPromotion_LOG","UsrStore: " + mUserStore);

		// ppiRegister 용 url 생성
		PPIREG_URL = getPPIREG(mKakaoUSN, mDevId, mDevModel, mOsVer, mCountryCode, mTssn, mDeviceToken, mAppId, mUserStore);
		MyLog.log("adPromotion_LOG","PPIREG_URL: " + PPIREG_URL);

		BANNER_URL = getBennerUrlPPI(mKakaoUSN, mDevId, mDevModel, mOsVer, mCountryCode, mTssn, mUserStore, mAppId);
		MyLog.log("adPromotion_LOG","BANNER_URL: " + BANNER_URL);
	}

	/**
	 * Set to the current time on each RequestRewardList. A reply is accepted only if its decrypted
	 * timekey equals this value. A second request sent before the first reply arrives replaces the
	 * value, so the older reply then fails the check and yields -3.
	 */
	private long requesttimeKey = 0;
	// 0: 없음, 1: 팝업, 2: 슬라이드
	private int PROMOTION_STYLE = 0;

	/**
	 * May stay null. Every callback checks for null first and drops the result if no listener is
	 * set.
	 */
	private IAdPromotionListener adPromotionListener = null;
	public void setAdPromotionListener(IAdPromotionListener listener)
	{
		this.adPromotionListener = listener;
	}

	/**
	 * Only the arguments of the first call are used. Later calls ignore their arguments and return
	 * the same instance, even if it was built with another Activity or user.
	 */
	public static adPromotionAct GetInstance(Activity mainActivity, String KakaoUSN, String DeviceID, String DeviceToken, String BundleID, String Tssn, String CountryCode, String UsrStore)
	{
		if(m_instOfPromotionAct == null)
			m_instOfPromotionAct = new adPromotionAct(mainActivity, KakaoUSN, DeviceID, DeviceToken, BundleID, Tssn, CountryCode, UsrStore);

		return m_instOfPromotionAct;
	}

	/**
	 * Fits a 480x320 (3:2) area inside the display: first it matches the display height, then it
	 * clamps to the width.
	 */
	private void setScreenSize() {
		MyLog.log("adPromotion_LOG","setScreenSize");
		
		WindowManager wm = (WindowManager)mActivity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		nDisplay_W = display.getWidth();
		nDisplay_H = display.getHeight();

		int nBufferSize_W = 480;
		int nBufferSize_H = 320;

		nScr_H = nDisplay_H;
		// Example: a 1280x720 display gives nScr_W = 720*480/320 = 1080, which fits, so the area
		// is 1080x720.
		nScr_W = nDisplay_H*nBufferSize_W/nBufferSize_H;

		// Example: an 800x600 display first gives a width of 900. That exceeds 800, so the width
		// becomes 800 and the height 800*320/480 = 533 after integer division.
		if(nScr_W > nDisplay_W) {
			nScr_W = nDisplay_W;
			nScr_H = nDisplay_W*nBufferSize_H/nBufferSize_W;
		}

		MyLog.log("adPromotionActivity","setScreenSize ===== nDisplay_W: " + nDisplay_W);
		MyLog.log("adPromotionActivity","setScreenSize ===== nDisplay_H: " + nDisplay_H);
		MyLog.log("adPromotionActivity","setScreenSize ===== nScr_W: " + nScr_W);
		MyLog.log("adPromotionActivity","setScreenSize ===== nScr_H: " + nScr_H);
	}


	public void createAdUiInterface(String ad_direction,
									int openBtn_w, int openBtn_h,
									int closeBtn_w, int closeBtn_h,
									int banner_w, int banner_h,
									int Button_resid, int Close_resid)
	{
		createAdUiInterface(ad_direction, openBtn_w, openBtn_h, closeBtn_w, closeBtn_h, banner_w, banner_h, Button_resid, Close_resid, -1, -1);
	}

	/**
	 * Builds the view tree: mRootLayout holds mFramlay, and each of the banner, open button and
	 * close button sits in its own LinearLayout. openBtn_x and openBtn_y are pixel margins for the
	 * open button; if either is negative, createPopUpStyleAdPromotion uses the default
	 * bottom-corner placement. Every view starts invisible apart from the frame. The banner and
	 * close views are added to the frame later, once a banner reply arrives.
	 */
	public void createAdUiInterface(String ad_direction,
			int openBtn_w, int openBtn_h,
			int closeBtn_w, int closeBtn_h,
			int banner_w, int banner_h,
			int Button_resid, int Close_resid,
			int openBtn_x, int openBtn_y)
	{
		// 스크린 사이즈 구하기
		setScreenSize();
		
		// 사이즈 저장.
		mBanner_w = banner_w;
		mBanner_h = banner_h;
		mOpenBtn_w = openBtn_w;
		mOpenBtn_h = openBtn_h;
		mCloseBtn_w = closeBtn_w;
		mCloseBtn_h = closeBtn_h;
		mOpenBtn_x = openBtn_x;
		mOpenBtn_y = openBtn_y;
		
		// Only the exact string "LEFT" selects left. Any other value, including "left" or
		// null-free typos, selects RIGHT.
		if(ad_direction.equals("LEFT")){
			mAd_Direction = adPromotionEnum.AD_DIRECTION.LEFT;
		}
		else{
			mAd_Direction = adPromotionEnum.AD_DIRECTION.RIGHT;
		}


		LinearLayout.LayoutParams opnbtnLayoutParams = new LinearLayout.LayoutParams(mOpenBtn_w, mOpenBtn_h);
		LinearLayout.LayoutParams clsbtnLayoutParams = new LinearLayout.LayoutParams(mCloseBtn_w, mCloseBtn_h);
		LinearLayout.LayoutParams banLayoutParams = new LinearLayout.LayoutParams(mBanner_w, mBanner_h);
		LinearLayout.LayoutParams linLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);


		// init BASE Layout
		mFramlay = new FrameLayout(mContext);
		mFramlay.setBackgroundColor(0);

		// init Open Button linlay
		OpenBtnLinlay = new LinearLayout(mContext);
		OpenBtnLinlay.setBackgroundColor(0);
		OpenBtnLinlay.setLayoutParams(linLayoutParams);


		// init Close Button linlay
		CloseBtnLinlay = new LinearLayout(mContext);
		CloseBtnLinlay.setBackgroundColor(0);
		CloseBtnLinlay.setLayoutParams(linLayoutParams);


		// init Banner linlay
		BannerLinlay = new LinearLayout(mContext);
		BannerLinlay.setBackgroundColor(0);
		BannerLinlay.setLayoutParams(linLayoutParams);


		// init Open Button
		mOpenBtn = new ImageView(mContext);
		mOpenBtn.setLayoutParams(opnbtnLayoutParams);
		mOpenBtn.setImageResource(Button_resid);
		

		// init Web View
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mBanner = new WebView(mContext);
				mBanner.setLayoutParams(banLayoutParams);
				mBanner.setVisibility(View.INVISIBLE);
				BannerLinlay.addView(mBanner);
			}
		});


		// init Close Button
		mCloseBtn = new ImageView(mContext);
		mCloseBtn.setLayoutParams(clsbtnLayoutParams);
		mCloseBtn.setImageResource(Close_resid);


		// 초기 뷰 추가.						// 프레임 레이어에 붙여주기
		mFramlay.setVisibility(View.VISIBLE);		// 베이스 보이도록
		mOpenBtn.setVisibility(View.INVISIBLE);		// 오픈버튼 안보이도록(디폴트)
		mCloseBtn.setVisibility(View.INVISIBLE);		// 클로즈버튼 안보이도록(디폴트)
		OpenBtnLinlay.addView(mOpenBtn);
		CloseBtnLinlay.addView(mCloseBtn);

		// 프레임 레이어에 넣은 this(ROOTLay) 을 기존의 view에 붙여주기
		mRootLayout = new RelativeLayout(mContext);
		// Once posted, this block runs after the WebView block above, so mBanner is already in
		// BannerLinlay when the root is attached.
		mRootLayout.addView(mFramlay);

		// 엑티비티의 메인 view에 붙여주기
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// addContentView lays the promotion layer over the Activity's existing content
				// without replacing it.
				mActivity.addContentView(mRootLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			}
		});

	}

	private void setOrientation() {
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();

		display.getOrientation();
		
	}
	
	public void RegisterPPI()
	{
		MyLog.log("adPromotion_LOG","RegisterPPI() CALL");
		MyLog.log("adPromotion_LOG","RegisterPPI() url = " + PPIREG_URL);

		// The flag is stored per user: the key is "FTTAdpromotion" followed by mKakaoUSN.
		SharedPreferences prefs = mContext.getSharedPreferences("FTTAdpromotion", Context.MODE_PRIVATE);

		String regchk = prefs.getString("FTTAdpromotion"+mKakaoUSN, "");

		// Once a user is marked registered, no request is sent and no listener callback fires.
		if (regchk.equals("1")) {
			MyLog.log("adPromotion_LOG","RegisterPPI() 이미 등록");
		}
		else {
			HttpRequestThread thread = new HttpRequestThread(PPIREG_URL);
			thread.setHttpRequestListener(new IHttpRequestListener() {
				public void onResponse(String result) {
					if(OnPpiRegisterComplete(result) == true)
					{
						if(adPromotionListener != null)
							adPromotionListener.onRegisterPPISuccess();
					}
					else
					{
						if(adPromotionListener != null)
							adPromotionListener.onRegisterPPIFailure();
					}
				}
			});
			thread.start();
		}

	}
	
	/**
	 * Returns true only for the replies "0" and "1". Those replies also set the per-user flag, so
	 * RegisterPPI skips the request from then on. "-3", "Errorcode:-3" and any other text return
	 * false and leave the flag unset.
	 */
	private boolean OnPpiRegisterComplete(String result) {
		MyLog.log("adPromotion_LOG","OnPpiRegisterComplete result = " + result);
		
		boolean bRet = false;
		
		if(result.equals("Errorcode:-3")||result.equals("-3")) { // RegisterPPI 오류
			MyLog.log("adPromotion_LOG","Errorcode: -3, 오류");
		}
		else if(result.equals("0")||result.equals("1")) { // 등록 완료로 저장
			MyLog.log("adPromotion_LOG","Errorcode: " + result);
			
			SharedPreferences prefs = mContext.getSharedPreferences("FTTAdpromotion", Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = prefs.edit();
			ed.putString("FTTAdpromotion"+mKakaoUSN, "1");
			// commit writes the flag synchronously, so it is on disk before the success callback
			// runs.
			ed.commit();
			
			bRet = true;
		}
		else {
			MyLog.log("adPromotion_LOG","오류");
		}
		
		return bRet;
	}

	/**
	 * The URL includes a fresh millisecond time key, which the reply must send back encrypted. See
	 * OnPpiRequestRewardListComplete.
	 */
	public void RequestRewardList(String advertiserSsn) {
		MyLog.log("adPromotion_LOG","RequestRewardList() CALL");

		requesttimeKey = System.currentTimeMillis();
		MyLog.log("adPromotion_LOG","RequestRewardList() requestTimeKey = " + requesttimeKey);
		PPIITEMLIST_URL = getPPIREWARDLIST(mKakaoUSN, mTssn, advertiserSsn, Long.toString(requesttimeKey));
		MyLog.log("adPromotion_LOG","RequestRewardList() url = " + PPIITEMLIST_URL);

		HttpRequestThread thread = new HttpRequestThread(PPIITEMLIST_URL);
		thread.setHttpRequestListener(new IHttpRequestListener() {
			public void onResponse(String result) {

				String res = OnPpiRequestRewardListComplete(result);

				// Failure and the "0" success case pass the raw reply to the listener. Any other
				// success passes the decoded "timekey=...&RJSON=..." string.
				if(res.equals("-3")) {
					if(adPromotionListener != null)
						adPromotionListener.onRequestRewardListFailure(result);
				}
				else if(res.equals("0")) {
					if(adPromotionListener != null)
						adPromotionListener.onRequestRewardListSuccess(result);
				}
				else {
					if(adPromotionListener != null)
						adPromotionListener.onRequestRewardListSuccess(res);
				}
			}
		});
		thread.start();
	}

	public long getRequestTimeKey()
	{
		return requesttimeKey;
	}

	/**
	 * Stores the last decrypted timekey that was parsed, including one that then failed the match
	 * with requesttimeKey.
	 */
	private long receivetimeKey = 0;


	/**
	 * Expects a reply of the form "timekey=<enc>&RJSON=<enc>", where both values are URL-encoded
	 * DES ciphertext decrypted with key index 7. It returns "0", "-3", or
	 * "timekey=<plain>&RJSON=<decoded json>".
	 */
	private String OnPpiRequestRewardListComplete(String result) {

		MyLog.log("adPromotion_LOG","OnPpiRequestRewardListComplete");

		MyLog.log("adPromotion_LOG","OnPpiRequestRewardListComplete result = " + result);

		String final_result;
		int del_timekey_pos =  result.indexOf("&", 0);

		MyLog.log("adPromotion_LOG","del_timekey_pos = " + del_timekey_pos);

		// A reply with no "&" returns "-3" if it contains "-3" anywhere and "0" otherwise. For
		// example, "OK" gives "0" and "Errorcode:-3" gives "-3".
		if(del_timekey_pos < 0) // 처음 요청시 timekey 없을 경우를 대비해서
		{
			if(result.indexOf("-3") < 0) {
				final_result =  "0";
			}
			else {
				final_result =  "-3";
			}

			return final_result;
		}

		// Only the text before the first "&" is split. A raw "=" inside the encrypted value gives
		// more than two parts and ends in "-3".
		String[] fld_n_value =  result.substring(0 , del_timekey_pos).split("=");

		if(fld_n_value.length != 2)
		{
			MyLog.log("adPromotion_LOG","timekey error");
			final_result = "-3";
			return final_result;
		}

		if(fld_n_value[0].equals("timekey"))
		{
			// Long.valueOf throws NumberFormatException if the decrypted text is not a number, and
			// this method does not catch it.
			String timekeyStr = GetDesDec(7, fld_n_value[1]);

			receivetimeKey = Long.valueOf(timekeyStr);

			if(receivetimeKey != requesttimeKey)
			{
				final_result = "-3";
				return final_result;
			}


			final_result = "timekey=" + timekeyStr;
			MyLog.log("adPromotion_LOG","final_result1: " + final_result);
			// Everything after the first "&" must begin with "RJSON=". Any other field name, or a
			// chunk with no "=", gives "-3".
			String s_json_chunk = result.substring(del_timekey_pos + 1);

			int n = s_json_chunk.indexOf("=", 0);
			if(n < 0) {
				MyLog.log("adPromotion_LOG","RJSON error");
				final_result = "-3";
				return final_result;
			}

			if(!s_json_chunk.substring(0, n).equals("RJSON")){
				final_result = "-3";
				return final_result;
			}


			// resultRJSON is assigned before the Base64 decode, so getRJSON returns the
			// still-encoded form.
			resultRJSON = GetDesDec(7, s_json_chunk.substring(n+1));

			// The default charset turns the decoded bytes into text, and that text is appended to
			// the result as RJSON.
			byte[] _raw = Base64.decode(resultRJSON, Base64.DEFAULT);
			String rjson = new String(_raw);
			final_result += "&RJSON=" + rjson;

			MyLog.log("adPromotion_LOG","final_result2: " + final_result);
		}
		else
		{
			MyLog.log("adPromotion_LOG","timekey error");
			final_result = "-3";
		}

		return final_result;
	}

	public long getReceiveTimeKey(){
		return receivetimeKey;
	}

	public String getRJSON(){
		return resultRJSON;
	}
	
	public void RequestAdWeb() {
		MyLog.log("adPromotion_LOG","RequestAdWeb() url = " + BANNER_URL);
		HttpRequestThread thread = new HttpRequestThread(BANNER_URL);
		thread.setHttpRequestListener(new IHttpRequestListener() {
			public void onResponse(String result) {
				// The parser returns 1 when a banner was shown, 0 when there is no banner, and -1
				// on an error reply. Both 0 and -1 go to onRequestAdWebFailure.
				int ret =  OnPpiRequestEventComplete(result);
				if(ret == 1)
				{
					if(adPromotionListener != null)
						adPromotionListener.onRequestAdWebSuccess();
				}
				else
				{
					if(adPromotionListener != null)
						adPromotionListener.onRequestAdWebFailure(ret);
				}
			}
		});
		thread.start();
	}

	/**
	 * Any reply other than "0", "-3" or "Errorcode:-3" is taken as banner HTML. It turns on
	 * JavaScript and loads the HTML into mBanner.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private int OnPpiRequestEventComplete(String result) {
		
		MyLog.log("adPromotion_LOG","OnPpiRequestEventComplete result = " + result);
		int ret = 0;
		// For "0" and "-3" only the open button is hidden. The layout and the listeners are left
		// unchanged.
		if(result.equals("0")) { // 이벤트 이미지(배너) 없음
			MyLog.log("adPromotion_LOG","Errorcode: 0 , 이벤트 이미지(배너) 없음");
			mOpenBtn.setVisibility(View.INVISIBLE);
			ret = 0;		
		}
		else if(result.equals("Errorcode:-3")||result.equals("-3")) { // 이벤트 이미지(배너) 오류
			MyLog.log("adPromotion_LOG","Errorcode: 3 , 이벤트 이미지(배너) 오류 ");
			mOpenBtn.setVisibility(View.INVISIBLE);
			ret = -1;
		}
		else { // 이벤트 이미지(배너) 있음
			MyLog.log("adPromotion_LOG","이벤트 이미지(배너) 있음");
			mBanner.getSettings().setJavaScriptEnabled(true);
			mBanner.getSettings().setBuiltInZoomControls(true);
			mBanner.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			mBanner.getSettings().setLightTouchEnabled(true);
			mBanner.getSettings().setSaveFormData(true);
			mBanner.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			mBanner.getSettings().setDefaultTextEncodingName("euc-kr");
			mBanner.loadDataWithBaseURL("http://", result, "text/html", "utf-8", null);
			
			PROMOTION_STYLE = 1;
			
			// The layout step, the show step and the listener wiring run in this order. The first
			// two are posted to the UI thread in that order, so the banner frame is in place
			// before releaseAdPromotion makes it visible.
			mActivity.runOnUiThread(new Runnable() { 
				public void run() {
					createPopUpStyleAdPromotion();
				}
			});	
			
			releaseAdPromotion();
			initEventButton();

			ret = 1;
		}
		
		return ret;
	}
	
	/**
	 * Centers the frame that holds the banner in the root. It then places the open button in the
	 * root, either at the given x/y margins or in a bottom corner 20 px from the edges. Calling it
	 * a second time adds BannerLinlay to a second parent, which Android rejects with an exception.
	 */
	private void createPopUpStyleAdPromotion(){

		RelativeLayout.LayoutParams frmLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		frmLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		MyLog.log("adPromotion_LOG","mFramlay = " + mFramlay);
		mFramlay.setLayoutParams(frmLayoutParams);
		mFramlay.addView(BannerLinlay);
		mFramlay.addView(CloseBtnLinlay);

		// Left padding pushes the close button to the banner's right edge. For example, a 400 px
		// banner and a 40 px button give 360 px of padding.
		CloseBtnLinlay.setPadding(mBanner_w - mCloseBtn_w, 0, 0, 0);

		RelativeLayout.LayoutParams openBtnLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if(mOpenBtn_x >= 0 && mOpenBtn_y >= 0)
		{
			openBtnLayoutParams.setMargins(mOpenBtn_x, mOpenBtn_y, 0, 0);
		}
		else
		{
			if(mAd_Direction == adPromotionEnum.AD_DIRECTION.RIGHT)
			{
				openBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				openBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				openBtnLayoutParams.setMargins(0,  0, 20, 20 );
			}
			else
			{
				openBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				openBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				openBtnLayoutParams.setMargins(20,  0, 0, 20 );
			}
		}
		
		OpenBtnLinlay.setLayoutParams(openBtnLayoutParams);										// 오픈버튼 linlay에 layoutparams 적용
		mRootLayout.addView(OpenBtnLinlay);											// linlay(오픈버튼) LINLAY(Root)에 붙여주기
	}
	
	/**
	 * Sends the completion request for one event. The listener gets success only for the reply "1"
	 * and otherwise gets the parsed code.
	 */
	public void requestEndReward(int _EventId) {

		String EventId = String.valueOf(_EventId);
		MyLog.log("adPromotion_LOG","requestEndReward() EventID: " + _EventId);
		PPIITEM_URL = getPPIITEM(mKakaoUSN, EventId);
		MyLog.log("adPromotion_LOG","requestEndReward() url = " + PPIITEM_URL);

		HttpRequestThread thread = new HttpRequestThread(PPIITEM_URL);
		thread.setHttpRequestListener(new IHttpRequestListener() {
			public void onResponse(String result) {
				int ret =  OnPpiRequestRewardComplete(result);
				if(ret == 1)
				{
					if(adPromotionListener != null)
						adPromotionListener.onRequestEndRewardSuccess();
				}
				else
				{
					if(adPromotionListener != null)
						adPromotionListener.onRequestEndRewardFailure(ret);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Returns 1 for "1" and 0 for "0". Any reply other than "1" and "0", including unknown text,
	 * returns -3.
	 */
	private int OnPpiRequestRewardComplete(String result) {
		
		MyLog.log("adPromotion_LOG","OnPpiRequestRewardComplete result = " + result);
		
		int ret = -3;
		
		if(result.equals("0")) { // 완료할게 없거나 이미 지급 받았음
			MyLog.log("adPromotion_LOG","Errorcode: 0 , 완료할게 없거나 이미 지급 받았음");
			ret = 0;
		}
		else if(result.equals("1")) { // 성공
			RewardEventList.remove(mEventId);
			MyLog.log("adPromotion_LOG","Errorcode: 1 , 성공");
			ret = 1;
		}
		else if(result.equals("-3")||result.equals("Errorcode:-3")){ // 완료 오류
			MyLog.log("adPromotion_LOG","Errorcode: -3 , 오류");
			ret = -3;
		}

		return ret;
	}
	
	public void requestIsPlayedApp(String ssn) {

		ISPLAYEDAPP_URL = getIsPlayedApp(mKakaoUSN, ssn);
		MyLog.log("adPromotion_LOG","IsPalyedApp() url = " + ISPLAYEDAPP_URL);

		HttpRequestThread thread = new HttpRequestThread(ISPLAYEDAPP_URL);
		thread.setHttpRequestListener(new IHttpRequestListener() {
			public void onResponse(String result) {
				int ret =  OnPpiRequestIsInstalledAppComplete(result);
				// 100 and 101 are both successful answers, so the listener must read the code to
				// tell them apart. Any other reply goes to the failure callback.
				if(ret == 100 || ret == 101)
				{
					if(adPromotionListener != null)
						adPromotionListener.onRequestIsPlayedAppSuccess(ret);
				}
				else
				{
					if(adPromotionListener != null)
						adPromotionListener.onRequestIsPlayedAppFailure();
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Returns 100 or 101 for those exact replies and -3 for everything else.
	 */
	private int OnPpiRequestIsInstalledAppComplete(String result) {
		
		MyLog.log("adPromotion_LOG","OnPpiRequestIsInstalledAppComplete result = " + result);

		int nRet = -3;
		
		if(result.equals("100")) { // 앱 설치 됨
			MyLog.log("adPromotion_LOG","Errorcode: 100 , 앱 설치");
			nRet = 100;
		}
		else if(result.equals("101")) { // 앱 미설치
			MyLog.log("adPromotion_LOG","Errorcode: 101 , 앱 미설치");
			nRet = 101;
		}
		else if(result.equals("-3")||result.equals("Errorcode:-3")){ // 앱설치 여부 오류
			MyLog.log("adPromotion_LOG","Errorcode: -3 , 앱 설치 여부 오류");
			nRet = -3;
		}
		
		return nRet;
	}
	
	/**
	 * The event id, publisher ssn, item title and item text are passed to the native URL builder
	 * together with the stored user and tssn values.
	 */
	public void RegisterReward(String eventID, String pubSSN, String itemTitle, String itemStr) {
		MyLog.log("adPromotion_LOG","param value eventid = " + eventID + ", pubSSN = " + pubSSN + ", itemTitle = " + itemTitle + ", itemStr" + itemStr);
		
		REGIREWARD_URL = getRegisterReward(eventID, mKakaoUSN, mTssn, pubSSN, itemTitle, itemStr);
		
		MyLog.log("adPromotion_LOG","RegisterReward() url = " + REGIREWARD_URL);
		
		HttpRequestThread thread = new HttpRequestThread(REGIREWARD_URL);
		thread.setHttpRequestListener(new IHttpRequestListener() {
			public void onResponse(String result) {
				int ret = OnRegisterRewardComplete(result);
				if(ret == 1)
				{
					if(adPromotionListener != null)
						adPromotionListener.onRegisterRewardSuccess();
				}
				else
				{
					if(adPromotionListener != null)
						adPromotionListener.onRegisterRewardFailure(ret);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Returns 1, 0 or -1 for those exact replies and -3 for anything else. Only 1 counts as
	 * success for the listener.
	 */
	private int OnRegisterRewardComplete(String result) {
		
		MyLog.log("adPromotion_LOG","OnRegisterRewardComplete result = " + result);
		
		int nRet = -3;
		
		if(result.equals("1")) { // 등록 성공
			MyLog.log("adPromotion_LOG","Errorcode: 1 , 등록 성공");
			nRet = 1;
		}
		else if(result.equals("0")) { // 이미 등록
			MyLog.log("adPromotion_LOG","Errorcode: 0 , 이미 등록");
			nRet = 0;
		}
		else if(result.equals("-1")) {
			MyLog.log("adPromotion_LOG","Errorcode: -1 , kakao id가 존재하지 않음");
			nRet = -1;
		}
		else if(result.equals("-3")||result.equals("Errorcode:-3")){ // 등록 실패
			MyLog.log("adPromotion_LOG","Errorcode: -3 , 등록 실패");
			nRet = -3;
		}
		
		return nRet;
	}

	/**
	 * The open button shows the banner and close button when PROMOTION_STYLE is 1, and starts the
	 * slide animation when it is 2. The close button hides the banner and itself and shows the
	 * open button again.
	 */
	private void initEventButton(){
		mOpenBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mActivity.runOnUiThread(new Runnable() { 
	    				public void run() { 
	    					if(PROMOTION_STYLE == 2)
	    					{
	    						// 바로 애니메이션 동작
	    						setAnimation();
	    					}
	    					else if(PROMOTION_STYLE == 1)
	    					{
	    						mOpenBtn.setVisibility(View.INVISIBLE);
	    						
	    						mActivity.runOnUiThread(new Runnable() {
	    							public void run() {
	    								mBanner.setVisibility(View.VISIBLE);			
	    							}
	    						});
	    						mCloseBtn.setVisibility(View.VISIBLE);
	    						
	    					}

	    				}
	    			});
			}
		});

		mCloseBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mActivity.runOnUiThread(new Runnable() { 
	    				public void run() { 
	    					mBanner.setVisibility(View.INVISIBLE);  										// 이벤트 배너 이미지 보이지 않음
	    				}
	    			});
				mCloseBtn.setVisibility(View.INVISIBLE);												// 클로즈버튼 보이지 않게  함
				mOpenBtn.setVisibility(View.VISIBLE);
				
			}
		});

		mActivity.runOnUiThread(new Runnable() { 
    		public void run() { 
    			// The WebViewClient is set on the UI thread because mBanner is a WebView.
    			mBanner.setWebViewClient(new WebViewClient()	{
    				
    				// Every URL the banner tries to open is sent to an ACTION_VIEW intent.
    				// Returning true stops the WebView from loading the URL itself, so the banner
    				// page stays put.
    				public boolean shouldOverrideUrlLoading(WebView view, String url)	{
    					Uri uri = Uri.parse(url);
    					
    					// 배너 안의 링크는 외부 액티비티로 연다
    					Intent it = new Intent("android.intent.action.VIEW", uri);
    					mActivity.startActivity(it);

    					return true;
    				} 
    			});
    		}
    	});
	}
	
	/**
	 * Hides the open button, the banner and the close button at once. Event listeners and layout
	 * stay as they are, so a later click or setShowPopUpAdPromotion can show them again.
	 */
	public void setHideAdPromotion(){
		mActivity.runOnUiThread(new Runnable() { 
			public void run() { 
				mOpenBtn.setVisibility(View.INVISIBLE);
				mBanner.setVisibility(View.INVISIBLE);
				mCloseBtn.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	/**
	 * Shows the banner and the close button but leaves the open button as it is.
	 */
	public void setShowPopUpAdPromotion(){
		mActivity.runOnUiThread(new Runnable() { 
			public void run() { 				
				mBanner.setVisibility(View.VISIBLE);
				mCloseBtn.setVisibility(View.VISIBLE);
			}
		});
	}
		
	/**
	 * Despite its name, this method shows the promotion. With style 1 it hides the open button and
	 * shows the banner and close button, just as clicking the open button does.
	 */
	private void releaseAdPromotion(){
		mActivity.runOnUiThread(new Runnable() { 
		public void run() { 
			if(PROMOTION_STYLE == 2)
			{
				// 바로 애니메이션 동작
				setAnimation();
			}
			else if(PROMOTION_STYLE == 1)
			{
				mOpenBtn.setVisibility(View.INVISIBLE);
				
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						mBanner.setVisibility(View.VISIBLE);			
					}
				});
				mCloseBtn.setVisibility(View.VISIBLE);
				
			}
			}
		});
	}
	
	/**
	 * visibility takes View.VISIBLE, View.INVISIBLE or View.GONE and is applied on the UI thread.
	 */
	public void setVisibilityOpenBtn(final int visibility){
		mActivity.runOnUiThread(new Runnable() { 
			public void run() {
				
				mOpenBtn.setVisibility(visibility);
	
			}
		});
	}


	// 추가기능(애니메이션)
	private void setAnimation(){
		// The set's own fillAfter and the one on mOpenAni below keep the frame at its final
		// position after the animation instead of snapping back.
		mAniSet = new AnimationSet(true); 												// 새로운 animationset 객체 생성, 애니메이션을 적용시키기 위함
		// With tension 1, AnticipateInterpolator moves the frame slightly backward before it
		// slides forward.
		mAniSet.setInterpolator(new AnticipateInterpolator(1f));
		mAniSet.setFillAfter(true);														// 되돌아가는 것을 막기위한 설정값

		if(PROMOTION_STYLE == 2)
		{
			if(mAd_Direction == adPromotionEnum.AD_DIRECTION.LEFT) {
				// The frame moves from mBanner_w pixels to the left back to its place. For
				// example, a 400 px banner starts at x offset -400.
				mOpenAni = new TranslateAnimation(-mBanner_w ,0 , 0, 0);			// 왼쪽에서 오른쪽으로 이동
			}
			else { 
				// The frame moves from mBanner_w pixels to the right back to its place.
				mOpenAni = new TranslateAnimation(mBanner_w ,0 , 0, 0);			// 오른쪽에서 왼쪽으로 이동
			}
		}
		
		mOpenAni.setDuration(600);														// 이동하는 시간 설정
		mOpenAni.setFillAfter(true);													// 되돌아가는 것을 막기위한 설정값
		mOpenAni.setAnimationListener(new Animation.AnimationListener()	{						// animation에서 사용할 animationlistener

			public void onAnimationStart(Animation animation) {							// 애니메이션이 시작할때
				mOpenBtn.setVisibility(View.INVISIBLE);										// Open Btn 보이지 않게 설정
				
				mActivity.runOnUiThread(new Runnable() { 
	    				public void run() { 
	    					mBanner.setVisibility(View.VISIBLE);			
	    				}
	    			});
				
				mCloseBtn.setVisibility(View.VISIBLE);										// Close Btn 보이게 설정
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
			}
		});
		
		mAniSet.addAnimation(mOpenAni);													// 이벤트 배너를 띄우는 애니메이션을 애니메이션 셋에 추가
		mFramlay.startAnimation(mAniSet);													// 이벤트 배너를 띄우는 애니메이션을 적용
	}
	
	/**
	 * The list can be empty, in which case getRewardEventID has no valid index.
	 */
	public int sizeofRewardEventList(){
		return RewardEventList.size();
	}
	
	/**
	 * index must be in 0 to size-1; otherwise ArrayList throws IndexOutOfBoundsException.
	 */
	public int getRewardEventID(int index){
		return RewardEventList.get(index);
	}
	
	/**
	 * Returns the key text for the given index; GetDesEnc and GetDesDec use its bytes as the DES
	 * key.
	 */
	private native String getKey(int rangeIdx);

	/**
	 * Encrypts the text with DES/ECB/PKCS5Padding using the key for _rangeIdx. It returns the
	 * ciphertext as Base64 with line breaks removed and then URL-encoded, so it can go in a query
	 * string. Checked crypto exceptions are printed, and the method falls through with its initial
	 * result.
	 */
	private String GetDesEnc(int _rangeIdx, String _inBuff)
	{
		String _result = "";

		try {
			String _key = getKey(_rangeIdx);

			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			Key key = new SecretKeySpec(_key.getBytes(), "DES");

			try {
				try {
					cipher.init(Cipher.ENCRYPT_MODE, key);
				} catch (InvalidKeyException e) {
					e.printStackTrace();
				}
				// String.getBytes uses the platform default charset for both the plaintext and,
				// above, the key.
				_result = Base64.encodeToString(cipher.doFinal(_inBuff.getBytes()),Base64.DEFAULT);
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			}

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}

		// Base64.DEFAULT adds line breaks; removing them before URL-encoding keeps the value on
		// one line.
		return URLEncoder.encode(_result.replace("\n", ""));
	}

	/**
	 * Reverses GetDesEnc: it URL-decodes, Base64-decodes and DES-decrypts with the same key index.
	 * Checked crypto exceptions are printed, and the method falls through with its initial result.
	 */
	private String GetDesDec(int _rangeIdx, String _inBuff)
	{
		String _result = "";
		// The input arrives URL-encoded, so "%2B" and "%3D" must turn back into "+" and "=" before
		// Base64 decoding.
		String s = URLDecoder.decode(_inBuff);

		try {

			String _key = getKey(_rangeIdx);


			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			Key key = new SecretKeySpec(_key.getBytes(), "DES");

			try {
				try {
					cipher.init(Cipher.DECRYPT_MODE, key);
				} catch (InvalidKeyException e) {
					e.printStackTrace();
				}

				byte[] raw = Base64.decode(s, Base64.DEFAULT);
				byte[] result_bytes = cipher.doFinal(raw);

				_result = new String(result_bytes);
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			}

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}


		// Line breaks are stripped so that a numeric timekey parses and values compare exactly.
		return _result.replace("\n", "");
	}


	
	//native 로 넘기는 함수
	private native String getPPIREG(String kakaoUsn, String devId, String devModel, String osVer, String countryCode,
	        String tssn, String deviceToken, String appId, String userStore);


	/**
	 * Builds the reward-list URL. timeKey is the decimal string of requesttimeKey, which the reply
	 * must send back.
	 */
	private native String getPPIREWARDLIST(String kakaoUsn, String tssn, String advertiserSsn, String timeKey);

	/**
	 * Builds the banner URL once, in the constructor. RequestAdWeb fetches it.
	 */
	private native String getBennerUrlPPI(String kakaoUsn, String devId, String devModel, String osVer, String countryCode,
	        String tssn, String userStore, String appId);

	/**
	 * Builds the URL whose reply is parsed by OnPpiRequestIsInstalledAppComplete.
	 */
	private native String getIsPlayedApp(String kakaoUsn, String platformSsn);

	/**
	 * Builds the URL whose reply is parsed by OnRegisterRewardComplete.
	 */
	private native String getRegisterReward(String eventId, String kakaoUsn, String tssn, String pubSsn,
            String itemTitle, String itemStr);
	
	/**
	 * Builds the URL whose reply is parsed by OnPpiRequestRewardComplete.
	 */
	private native String getPPIITEM(String kakaoUsn, String eventId);

}
