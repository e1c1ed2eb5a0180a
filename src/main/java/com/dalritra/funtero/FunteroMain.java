/*
 * Bridges the host Android activity and the native game engine: the activity forwards its
 * lifecycle, back key and activity results here, and this object drives GofManager, a splash
 * activity, the logo sequence and the GL view. On startup, onMainActivityCreated runs first,
 * showLogo either animates the logos or calls doSplash, and the splash result sets
 * mSplashActivityWorkCompleted so that the next onResume calls readyMainView. Pause and resume
 * share flags (mPaused, mPausedByOtherActivity, mNativeLoaded) that decide whether a return to the
 * app shows a SplashDialog check, waits on the keyguard, or resumes the engine directly. Static
 * fields hold the one activity and instance for native callbacks and static helpers, so
 * onMainActivityCreated must run before any helper that reads mMainActivity or mAppPackageName.
 */
package com.dalritra.funtero;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalritra.AppUpdateModule.UdwChecker;
import com.dalritra.adPromotion.adPromotionAct;
import com.dalritra.gcm.GcmManager;
import com.dalritra.gof2d.http.GofWebViewSettings;
import com.dalritra.gof2d.http.IJavaScriptBridge;
import com.dalritra.gof2d.http.IWebViewListener;
import com.dalritra.gof2d.main.GofManager;
import com.dalritra.gof2d.sys.IActivityResultHandler;
import com.dalritra.gof2d.sys.IBackButtonListener;
import com.dalritra.gof2d.sys.IFunterMain;
import com.dalritra.gof2d.sys.MyLog;
import com.dalritra.gof2d.utils.GofDialog;
import com.dalritra.gof2d.utils.GofKeyguardChecker;
import com.dalritra.gof2d.utils.GofUtil;
import com.dalritra.myView.GLMonWebView;
import com.dalritra.myView.GLMultiWebView;
import com.dalritra.myView.MyImageDialog;
import com.dalritra.util.FttImageCacheManager;
import com.dalritra.util.FttIntegratedNoticeUtil;
import com.dalritra.util.FttIntegratedNoticeUtil.NoticeInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class FunteroMain implements IActivityResultHandler, IFunterMain, UdwChecker.UdwListener, GofKeyguardChecker.IListener
{
	/**
	 * Set by the constructor, so the most recently built instance is the one static callers and UI
	 * runnables reach.
	 */
	public static FunteroMain mInstance = null;
	public static GofManager mGofMgr = null;
	public static String mAppPackageName = "" ;
	public static String mAppStoreVersion = "";
	public static int mAppVersion = 0;
	/**
	 * Static, so it counts calls across instances; any second or later count makes
	 * onMainActivityCreated, onStart and onResume finish the activity.
	 */
	private static int onCreateCalledHowManyTimes = 0 ;
	public  static boolean mAppFree = false;
	private static Activity mMainActivity = null ;

	private boolean mSplashActivityWorkCompleted = false;
	private boolean mMainViewStarted = false;
	private boolean mNativeLoaded = false;
	/**
	 * Set by onOtherActivityWillBeStarted and cleared only at the end of resumeFinally, so it
	 * spans exactly one pause and resume pair.
	 */
	private boolean mPausedByOtherActivity = false; // OtherActivity 제어용
	private boolean mPaused = false;
	private BroadcastReceiver mKeyguardUnlockReceiver = null;
	private boolean mNeedUdcCheckWhenResume = false;
	private boolean mGotUdcResult = false;
	private boolean mGotGlviewResumed = false;
	public static boolean IsActivateAppFree() { return mAppFree; }
	/**
	 * System.loadLibrary throws UnsatisfiedLinkError here if the adPromotion library is absent, so
	 * construction fails rather than leaving an object without that library.
	 */
	public FunteroMain(Activity activity)
	{
		mInstance = this;
		mMainActivity = activity;

		System.loadLibrary("adPromotion");

	}
	public native void setServerUrl(String url);
	public static Activity getMainActivity() { return mMainActivity; }

	public void enableDisableBackButton(boolean enable)
	{

	}
	public boolean getPaused()
	{
		return mPaused;
	}

	private int dSYSTEM_ALERT_TYPE_OKCANCEL = 2;

	// ///////////////////////////////////////////////////////////////////////////
	// 시작하자마자 보여지는 로고.
	public ImageView mLogoImageView;
	public LinearLayout mLogoLayout;

	/**
	 * mAppPackageName must be filled here before getResId or getResString(String, String) are
	 * used, because both look resources up under that package name.
	 */
	private void initVarFromResources() {
		mAppPackageName = mMainActivity.getPackageName();
		PackageInfo pi = null;
		PackageManager pm = mMainActivity.getPackageManager();
		try {
			pi = pm.getPackageInfo(mAppPackageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		mAppStoreVersion = pi.versionName ;

	}

	/**
	 * Returns false after finishing the activity when called a second time; the caller is expected
	 * to stop its own setup on false. GofManager is created before GCM starts, and mGofMgr stays
	 * null until this runs.
	 */
	public boolean onMainActivityCreated()
	{
		onCreateCalledHowManyTimes++;
		if (onCreateCalledHowManyTimes > 1) {
			Log.d("----> FunteroMain", "onMainActivityCreated(" + onCreateCalledHowManyTimes + ")");
			mMainActivity.finish();
			return false;
		}

		initVarFromResources();

        mGofMgr = GofManager.createInstance(mMainActivity, this);

		GcmManager.getInstance().startGCM();
		return true;
	}

	public static String getDocumentPath(Activity activity)
	{
		File dir_path = activity.getFilesDir();

		return dir_path.getAbsolutePath();
	}

	/**
	 * Builds the files directory path from the package name, for example "/data/data/" + package +
	 * "/files/"; readyNative appends the library file name to it.
	 */
	public static String getLibPath(Activity activity)
	{
		return "/data/data/" + activity.getPackageName() + "/files/";
	}

	public void onStart()
	{
		if (onCreateCalledHowManyTimes > 1) {
			mMainActivity.finish();
		}
	}

	/**
	 * Must be called before the other activity starts, so the pause that follows is passed to
	 * suspend as caused by our own activity and is not counted as a user pause.
	 */
	public void onOtherActivityWillBeStarted()
	{
		mPausedByOtherActivity = true;
	}

	public void onPauseBefore()
	{
	}

	/**
	 * When a keyguard unlock receiver is still registered, the engine was never resumed after the
	 * last pause, so the receiver is unregistered and the method returns with mPaused and the
	 * engine state left as they were.
	 */
	public void onPauseAfter() {
		if (mKeyguardUnlockReceiver != null) {
			mMainActivity.unregisterReceiver(mKeyguardUnlockReceiver);
			mKeyguardUnlockReceiver = null;
			return;
		}

		// Example: a pause from pressing Home gives mPaused = true; a pause from starting a child
		// activity gives mPaused = false.
		mPaused = !mPausedByOtherActivity;

		if (mGofMgr != null) {
			mGofMgr.suspend(mPausedByOtherActivity);
		}

		SplashDialog.SetPauseTime();
	}

	/**
	 * Decides how to come back. If the pause was not caused by another activity, and the app was
	 * paused with the native library loaded, a check is needed. If InKeyguard reports the
	 * keyguard, this call resumes nothing, otherwise onResumeReally runs. Every other case resumes
	 * directly and may build the main view.
	 */
	public void onResume() {
		if (onCreateCalledHowManyTimes > 1) {
			mMainActivity.finish();
			return;
		}

		mNeedUdcCheckWhenResume = false;

		if (!mPausedByOtherActivity) {
			mNeedUdcCheckWhenResume = mPaused && mNativeLoaded;
		}

		if (mNeedUdcCheckWhenResume && mGofMgr != null) {
			if (!GofKeyguardChecker.InKeyguard(mMainActivity, this)) {
				onResumeReally();
			}
		} else {
			resumeFinally();

			// Only the first resume after handleActivityResult marks the splash work done builds
			// the GL view; mMainViewStarted blocks later rebuilds.
			if (mSplashActivityWorkCompleted && (!mMainViewStarted)) {
				readyMainView();
			}

		}

		GcmManager.getInstance().checkPlayServices();
	}

	/**
	 * Stores the receiver so the next onPauseAfter can unregister it.
	 */
	public void onRegisterUnlockReceiver(BroadcastReceiver receiver)
	{
		mKeyguardUnlockReceiver = receiver;
	}

	/**
	 * Shows a SplashDialog on the UI thread only when the time check in
	 * SplashDialog.CheckResumeTime passes, and otherwise resumes the engine straight away. It
	 * drops the receiver reference without unregistering it.
	 */
	public void onResumeReally() {
		mKeyguardUnlockReceiver = null ;
		if (!mPausedByOtherActivity && mNeedUdcCheckWhenResume && SplashDialog.CheckResumeTime()) {
			Activity activity = mMainActivity;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					SplashDialog sdDialog = new SplashDialog(mMainActivity, mInstance);
					sdDialog.show();
				}
			});
		} else {
			resumeFinally();
		}
	}

	/**
	 * The flag is handed to resume before it is cleared, so the engine sees whether this resume
	 * ends a pause caused by another activity.
	 */
	private void resumeFinally() {
		mPaused = false;

		if (mGofMgr != null) {
			mGofMgr.resume(mPausedByOtherActivity);
		}

		mPausedByOtherActivity = false;
	}

	public void onStop()
	{
	}

	public void onRestart()
	{
	}

	/**
	 * Stops the engine and nulls the field, so later callbacks that check mGofMgr for null skip
	 * engine calls.
	 */
	public void onDestroyBefore()
	{
		if (mGofMgr != null)
		{
			mGofMgr.stop();
			mGofMgr = null;
		}

		FttImageCacheManager.getInstance().ShutDown();
	}

	/**
	 * Ends the whole process after destruction, which also clears every static field here.
	 */
	public void onDestroyAfter()
	{
		android.os.Process.killProcess( android.os.Process.myPid() );
	}

	/**
	 * The back key goes first to a registered listener, then to the native handler, and only if
	 * both decline, and the engine exists, to the quit dialog.
	 */
	public void onBackPressed()
	{
		if( backListener != null && backListener.processBack() )
			return;

		if( procBackButtonNative() )
			return;

		if(mGofMgr != null)
		{
			String quit_title = mMainActivity.getString(getResId("string", "quit_title"));
			String quit_msg = mMainActivity.getString(getResId("string", "quit_msg"));
			String ok_name = mMainActivity.getString(getResId("string", "dlg_ok"));
			String cancel_name = mMainActivity.getString(getResId("string", "dlg_cancel"));
			// Width and height 0 and empty browse and image URLs are passed; the layout and view
			// names are looked up inside MyImageDialog.
			showCustomQuitDialog(mMainActivity, 0, 0, "custom_quit","browse_button","quit_button","upper_close_button_right","browse_image","com.dalritra.hwal_kakao","","");
		}
	}

	/**
	 * Builds and shows the dialog on the UI thread, so it can be called from any thread.
	 */
	private void showCustomQuitDialog(final Activity activity, final int width, final int height, final String layoutName,
			final String browseBtnName, final String finishBtnName, final String closeBtnName, final String browseImgName, final String launchPkgName,
			final String browseUrl, final String imageUrl)
	{
		activity.runOnUiThread(new Runnable() {
			public void run() {
				MyImageDialog dlg = new MyImageDialog(activity, width, height, layoutName, browseBtnName, finishBtnName, closeBtnName,
						browseImgName,launchPkgName, browseUrl, imageUrl, true, new MyImageDialog.IResultListener() {

					@Override
					public void onDialogResult(int idx, Object argv) {
						// Only RESULT_OK finishes the activity; any other result just closes the
						// dialog.
						if (idx == MyImageDialog.RESULT_OK)
							activity.finish();
					}
				});
				dlg.show();
			}
		});
	}

	private IBackButtonListener backListener = null;
	public void setBackButtonListener(IBackButtonListener listener ) { backListener = listener; }
	public native boolean procBackButtonNative();
	public native void setStoreKitEvent(int cmdId);
	public native void setStoreKitEventWithMsg(int cmdId , String msg);
	
	/**
	 * Blocking HTTP fetch with a 5 second read timeout; Android throws
	 * NetworkOnMainThreadException if it runs on the main thread. Returns null on IOException or
	 * when the stream does not decode to an image.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setReadTimeout(5000);
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);

		} catch (IOException e) {
			MyLog.log("[Funtero] getBitmapFromURL exception. url = " + src);
		}

		return bitmap;
	}

	/**
	 * Only intents with the boolean extra gofpush are handled: fttcmd 3 opens fttdata in a
	 * browser, 4 passes it to the engine as a push message, and any other value, including the
	 * default 0, is ignored.
	 */
	public void onNewIntent(Intent intent)
	{
		if( intent != null && intent.getBooleanExtra("gofpush", false) )
		{
			int gcm_cmd = intent.getIntExtra("fttcmd", 0);
			if( gcm_cmd == 3 )
				mGofMgr.openUrlWithBrowser(intent.getStringExtra("fttdata"));
			else if( gcm_cmd == 4 )
				mGofMgr.onPushMessage(intent.getStringExtra("fttdata"));
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// 액비비티 핸들러 관련

	private HashMap<Integer, IActivityResultHandler> activityResultHandlers = new HashMap<Integer, IActivityResultHandler>();

	/**
	 * The handler is registered before the activity starts so the result can find it; reusing a
	 * request code replaces the previous handler.
	 */
	public void startActivityForResult(int requestCode, IActivityResultHandler resultListener,
			Class<?> clz) {
		activityResultHandlers.put(requestCode, resultListener);
		mMainActivity.startActivityForResult(new Intent(mMainActivity.getApplicationContext(), clz),
				requestCode);
	}

	public void startActivityForResult(int requestCode, IActivityResultHandler resultListener,
			Intent i) {
		activityResultHandlers.put(requestCode, resultListener);
		mMainActivity.startActivityForResult(i, requestCode);
	}

	/**
	 * Returns false when no handler is registered for the code, so the caller can fall back to its
	 * own handling.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, final Intent data) {
		IActivityResultHandler handler = activityResultHandlers.get(requestCode);
		if (handler != null) {
			return handler.handleActivityResult(requestCode, resultCode, data);
		}

		return false;
	}

	public void addActivityResultHandler(int requestCode, IActivityResultHandler handler) {
		activityResultHandlers.put(requestCode, handler);
	}

	public void removeActivityResultHandler(int requestCode) {
		activityResultHandlers.remove(requestCode);
	}

	/**
	 * Request 2010 is the splash activity started by doSplash. SPLASH_RESULT_ERROR_FINISH (-1) closes
	 * the app. Any other result marks the splash work as done, and onResume then builds the main view.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		boolean handled = true;
		switch (requestCode) {
		case 2010:
			if (resultCode == SplashActivity.SPLASH_RESULT_ERROR_FINISH)
				mMainActivity.finish();
			else
				mSplashActivityWorkCompleted = true;
			break;
		default:
			handled = false;
			break;
		}

		return handled;
	}

	/**
	 * getIdentifier returns 0 when no resource matches; getString(0) in the callers then throws
	 * Resources.NotFoundException.
	 */
	public static int getResId(String clzname, String fldname) {
		return mMainActivity.getResources().getIdentifier(fldname, clzname, mAppPackageName);
	}

	public static String getResString(String clzname, String fldname) {
		return mMainActivity.getString(mMainActivity.getResources().getIdentifier(fldname, clzname,
				mAppPackageName));
	}

	/**
	 * Uses the context's own package name rather than mAppPackageName, so it works even before
	 * initVarFromResources has run.
	 */
	public static String getResString(Context context, String clzname, String fldname)
	{
		Context ctx = context.getApplicationContext();
		int rid = ctx.getResources().getIdentifier(fldname, clzname, ctx.getPackageName());

		return ctx.getString(rid);
	}

	// ///////////////////////////////////////////////////////////////////////////
	// AppEnv
	public void requestAppEnv()
	{
		Log.e("CHECK", "---->Java-requestAppEnv");
		// Sends the app name, package name, fixed app and product ids, the store version and the
		// number 12 to the engine; requires mGofMgr to be created.
		mGofMgr.setAppEnv(getResString(mMainActivity, "string", "app_name"), mAppPackageName, "com.dalritra.myst2_google", "abcd1234" , mAppStoreVersion , 12);
	}

	public String getBundleId() { return mAppPackageName; }
	public String getAppId() { return "com.dalritra.myst2_google"; }
	public String getProductId() { return "abcd1234"; }
	public String getStoreVersion() { return mAppStoreVersion; }
	public void setAppVersion(int _appVersion) { mAppVersion = _appVersion; }
	/**
	 * Returns whatever setAppVersion stored last, or 0 if it was never called.
	 */
	public static int getAppVersion() { return mAppVersion; }
	public void launchPlatformService(long gofapp_usn, String authkey, String platform_login)
	{
	}

	public String getDeviceToken()
	{
		return GcmManager.getInstance().getRegistrationId(mMainActivity);
	}

	// ///////////////////////////////////////////////////////////////////////////
	// 부가적인 기능 추가
	public enum eLogoState
	{
		eNone, ekakao, eFour33
	}

	/**
	 * Tracks which logo the running animation shows, so the shared animation listener knows which
	 * step comes next.
	 */
	private eLogoState mLogoState = eLogoState.eNone;

	public LinearLayout rootLayout;
	public static LinearLayout mLeftBackgroundLinlay;
	public static LinearLayout mRightBackgroundLinlay;
	public static LinearLayout mBackgroundLinlay;

	public static adPromotionAct adPromotion;

	/**
	 * Inflates the logo layout once and reuses it on later calls; the image view is taken as the
	 * layout's first child.
	 */
	public void showLogo(eLogoState logoState)
	{
		if (mLogoLayout == null) {

			int iResId = getResId("layout", "logoview");
			mLogoLayout = (LinearLayout) View.inflate(mMainActivity, iResId, null);

			mMainActivity.setContentView(mLogoLayout);
		}

		if (mLogoImageView == null) {
			mLogoImageView = (ImageView) mLogoLayout.getChildAt(0);
		}

		int logoImageId = -1;

		switch (logoState) {
		case ekakao:
			logoImageId = getResId("drawable", "kakao_logo");
			break;
		case eFour33:
			logoImageId = getResId("drawable", "company_logo");
			break;
		default:
			break;
		}

		// Only eNone leaves the id at -1 and goes straight to doSplash. A drawable that is not
		// found gives 0 from getIdentifier, which is not below zero, so it still animates.
		if (logoImageId < 0) {
			doSplash();
		} else {
			mLogoImageView.setImageResource(logoImageId);
			mLogoState = logoState;

			Animation ani = AnimationUtils.loadAnimation(mMainActivity, getResId("anim", "logo_ani"));
			ani.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					// Chain for showLogo(ekakao): its animation ends, showLogo(eFour33) runs, and
					// when that animation ends the image is hidden and onResume runs.
					switch (mLogoState) {
					case ekakao:
						showLogo(eLogoState.eFour33);
						break;
					case eFour33:
						mLogoImageView.setAlpha(0);
						onResume();
						break;
					default:
						break;
					}
				}

				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
			});

			mLogoImageView.startAnimation(ani);
		}

	}

	/**
	 * Returns null, after printing the stack trace, when no class named
	 * <package>.FunterStartupActivity is found.
	 */
	public static Class<?> getStartupClass( Context context ) {
		String clzname = context.getApplicationInfo().packageName
				+ ".FunterStartupActivity";
		Class<?> clazz = null;
		try {
			clazz = Class.forName(clzname);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return clazz;
	}

	public void doSplash()
	{
		// Request code 2010 is the case handled by handleActivityResult with this object as the
		// handler.
		startActivityForResult(2010, this, SplashActivity.class);
	}

	/**
	 * On success with a nonzero update result, a dialog with one update button is shown, and a
	 * positive click finishes the activity. On failure the activity finishes at once; other codes
	 * are ignored.
	 */
	public void onUdwRequestComplete(int retcode)
	{
		switch (retcode)
		{
		case UdwChecker.STATE_UDC_ON_SUCCESS:
			if (mMainActivity != null && UdwChecker.getInstance().getUdcResult() != 0)
			{
				Activity activity = mMainActivity;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						String quit_title = activity.getString(getResId("string", "notice_new_version_title"));
						String quit_msg = activity.getString(getResId("string", "notice_new_version"));
						String ok_name = activity.getString(getResId("string", "btn_update"));
						GofDialog dlg = new GofDialog(activity,quit_title, quit_msg,0,
								ok_name,null, new GofDialog.IResultListener(){
							public void onDialogResult(int idx, Object argv) {
								if( idx == DialogInterface.BUTTON_POSITIVE )
									activity.finish();
							}
						});
						dlg.show();
					}
				});
			}
			break;
		case UdwChecker.STATE_UDC_ON_FAIL:
			mMainActivity.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true and resumes the engine only on success with msgid 0; a nonzero msgid with a
	 * live activity, or any other code, returns false and resumes nothing.
	 */
	public boolean onUdwShouldBeCompleted(int retcode, int msgid)
	{
		if (retcode == UdwChecker.STATE_UDC_ON_SUCCESS)
		{
			if (mMainActivity != null && msgid != 0)
				return false;

			resumeFinally();
			return true;
		}

		return false;
	}

	public void onGLSurfaceChanged(int new_width, int new_height) {
	}

	/**
	 * Runs once. It needs mGofMgr, because the GL surface it creates is the only child of the new
	 * frame layout, which becomes the content view.
	 */
	private void readyMainView()
	{
		if (!mMainViewStarted)
		{
			mMainViewStarted = true;

			FrameLayout layout = new FrameLayout(mMainActivity);
			layout.setLayoutParams(new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT));
			layout.setBackgroundColor(Color.TRANSPARENT);

			layout.addView(mGofMgr.CreateGLSurface(true));

			// 여기다 게임 뷰 넣는 것
			mMainActivity.setContentView(layout);
			// Keeps the screen on while the game view is shown.
			mMainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			setServerUrl(UdwChecker.GetUdcUrl());
		}
	}

	/**
	 * Loads the native library once. A copy in the files directory is tried first, and the
	 * packaged library is the fallback when that file is missing or fails to link. If loadLibrary
	 * throws, mNativeLoaded stays false.
	 */
	public void readyNative() {
		if (!mNativeLoaded) {
	        // 디버깅을 위한 CPU 체크.
			{
				MyLog.log("OS:ABI"+Build.CPU_ABI);
				MyLog.log("OS:ABI2"+Build.CPU_ABI2);
			}

			// Example result: "/data/data/" + package + "/files/libmyst2.png"; System.load needs
			// an absolute path like this one.
			String abs_lib_path = getLibPath(mMainActivity) + "lib" + "myst2" + ".png";
			File file = new File(abs_lib_path);

			boolean loaded = false;

			if (file.exists()) {
				try {
					System.load(abs_lib_path);
					loaded = true;

				} catch (UnsatisfiedLinkError e) {
					Log.e("MyLog", "UnsatisfiedLinkError : " + abs_lib_path);
				}

			}

			if (!loaded) {
				System.loadLibrary("myst2");
			}

			// onResume reads this flag, so the resume check only applies once the library has
			// loaded.
			mNativeLoaded = true;
		}
	}

	public ViewGroup onViewGUISetup(int option, final IJavaScriptBridge jsbridge)
	{
		return null;
	}

	public void createCustomView(final String viewID,
			final IWebViewListener callback,
			int callback_key, String[] uris,
			boolean uri_is_encoded,
			int view_opt,
			int view_sx,
			int view_sy,
			int view_ex,
			int view_ey,
			int bgcolor)
	{
		// With no URIs, the notice list is fetched once and kept in noticeInfos, and later
		// calls reuse it. With URIs given, they are URL-encoded in place unless they are already
		// encoded.
		if( uris == null || uris[0].equals("") )
		{
			if( noticeInfos == null ) {
				MyLog.log("[createCustomView] pos1");
				FttIntegratedNoticeUtil.getInstance().getIntegratedNoticeInfos(
						new FttIntegratedNoticeUtil.IIntegratedNoticeUtilListener() {
							@Override
							public void onIntegratedNoticeFinish(HashMap<String, ArrayList<NoticeInfo>> inNoticeInfos) {
								// The map is cached before the view opens, so later calls take the
								// synchronous branch.
								noticeInfos = inNoticeInfos;

								ArrayList<NoticeInfo> urlList = getEncodedUrlFromNoticeList(view_opt, uri_is_encoded, inNoticeInfos);

								showWebview(viewID, callback, callback_key, urlList, uri_is_encoded, view_opt, view_sx, view_sy, view_ex, view_ey, bgcolor);
							}

							@Override
							public void onIntegratedNoticeFailed() {
								// On a failed fetch, no view is created and the listener is told
								// of a dismissal with null.
								callback.onDismiss(null);
							}
						}
				);
			}
			else {
				MyLog.log("[createCustomView] pos2");
				ArrayList<NoticeInfo> urlList = getEncodedUrlFromNoticeList(view_opt, uri_is_encoded, noticeInfos);
				showWebview(viewID, callback, callback_key, urlList, uri_is_encoded, view_opt, view_sx, view_sy, view_ex, view_ey, bgcolor);
			}

			return;
		}
		else {
			MyLog.log("[createCustomView] pos3");
			if(uri_is_encoded == false)
			{
				for(int i = 0; i < uris.length; i++)
				{
					uris[i] = GofUtil.urlencode(uris[i]);
				}
			}
		}

		// Settings are built on the calling thread; only view creation and loading move to the UI
		// thread.
		GofWebViewSettings setting = new GofWebViewSettings(view_opt);
		setting.setArea(view_sx, view_sy, view_ex, view_ey);
		setting.setBgColor(bgcolor);

		final FunteroMain main = this;
		mMainActivity.runOnUiThread(new Runnable(){
			public void run() {
				final GLMonWebView wv = GLMonWebView.createMonWebView(mMainActivity,
						(ViewGroup)GofManager.getInstance().GetGLSurface().getRootView(),
						callback,
						main,
						setting,
						uris,
						true);

				// Hands the view to the engine under callback_key so the engine can address it
				// later.
				mGofMgr.GotWebViewJNI(callback_key, wv);

				MyLog.log("createCustomView. launchidx = " + wv.getLaunchidx(0));

				// The view opens at index 0, while showWebview starts at the launch index the view
				// reports.
				wv.loadUrl(0);
			}
		});
	}

	private ArrayList<NoticeInfo> getEncodedUrlFromNoticeList(int view_opt, boolean uri_is_encoded, HashMap<String, ArrayList<NoticeInfo>> inNoticeInfos) {
		ArrayList<NoticeInfo> urlList = new ArrayList<NoticeInfo>();


		// Bit 0x40000 of view_opt selects the "Notice" list. Without it, the "Event" list is used.
		// The encoding goes into new NoticeInfo objects, so the stored list stays as fetched.
		if( (view_opt & 0x40000) == 0x40000)
		{
			// The map lookup returns null when the key is absent.
			urlList = inNoticeInfos.get(FttIntegratedNoticeUtil.KEY_NOTICE);
		}
		else
		{
			urlList = inNoticeInfos.get(FttIntegratedNoticeUtil.KEY_EVENT);
		}

		if( uri_is_encoded == false )
		{
			ArrayList<NoticeInfo> fetched = urlList;
			urlList = new ArrayList<NoticeInfo>();
			for(int i = 0; i < fetched.size(); i++)
			{
				// NoticeInfo is an inner class, so each new one needs the FttIntegratedNoticeUtil
				// instance as its outer object. Only url and link are copied.
				NoticeInfo info = FttIntegratedNoticeUtil.getInstance().new NoticeInfo();
				info.url = GofUtil.urlencode(fetched.get(i).url);
				info.link = GofUtil.urlencode(fetched.get(i).link);
				urlList.add(info);
			}
		}

		return urlList;
	}

	/**
	 * Same flow as the URI branch of createCustomView, but the view is built from NoticeInfo
	 * entries instead of URI strings.
	 */
	private void showWebview(final String viewID,
			final IWebViewListener callback,
			final int callback_key, ArrayList<NoticeInfo> urllist,
			boolean uri_is_encoded,
			int view_opt,
			int view_sx,
			int view_sy,
			int view_ex,
			int view_ey,
			int bgcolor)
	{
		// Creates a web view object for the notice list.
		GofWebViewSettings setting = new GofWebViewSettings(view_opt);
		setting.setArea(view_sx, view_sy, view_ex, view_ey);
		setting.setBgColor(bgcolor);

		final FunteroMain main = this;
		mMainActivity.runOnUiThread(new Runnable(){
			public void run() {
				final GLMonWebView wv = GLMonWebView.createMonWebView(mMainActivity,
						(ViewGroup)GofManager.getInstance().GetGLSurface().getRootView(),
						callback,
						main,
						setting,
						urllist,
						true);

				mGofMgr.GotWebViewJNI(callback_key, wv);

				MyLog.log("createCustomView. launchidx = " + wv.getLaunchidx(0));

				// Loads the entry the view reports as its launch index rather than index 0.
				wv.loadUrl(wv.getLaunchidx(0));
			}
		});
	}

	/**
	 * Holds the fetched notice and event lists for the life of this object; nothing shown here
	 * clears it.
	 */
	private HashMap<String, ArrayList<NoticeInfo>> noticeInfos = null;


	/**
	 * Closes on the UI thread; only the two known view types are closed, and any other object is
	 * just logged.
	 */
	public void closeCustomWebObject(final Object wo)
	{
		mMainActivity.runOnUiThread(new Runnable(){
			public void run() {
				if( wo instanceof GLMultiWebView )
				{
					((GLMultiWebView)wo).Close(null);
				}
				else if( wo instanceof GLMonWebView )
				{
					((GLMonWebView)wo).Close(null);
				}
				else
				{
					MyLog.log("GOFWEB", "Unknown costom web objec type");
				}

			}
		});
	}

	double usememory = 0;
	private void showmemory()
	{
		double mem = Debug.getNativeHeapAllocatedSize() /1024L;
		if(usememory != mem)
		{
			 double maxMemory = Runtime.getRuntime().maxMemory() /1024L;
		     usememory = mem;

		     MyLog.log( "MAX Memory" , "MAX Memory" + maxMemory + "KB");

		     MyLog.log("USE Memory", "USE Memory" + usememory + "KB");
		}
	}

	/**
	 * Holds the text in a static field so the posted runnable can read it; a second call before
	 * the runnable runs replaces the text.
	 */
	static String strClipboardText = "";
	static void CopyToClipboard(String id)
	{
		strClipboardText = id;
		Activity activity = mMainActivity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				ClipData clip = ClipData.newPlainText("Myst2_ID", strClipboardText);
				ClipboardManager cm = (ClipboardManager)mMainActivity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setPrimaryClip(clip);

				Toast.makeText(mMainActivity, "클립 보드에 복사하였습니다." , Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * commit writes synchronously, so the ID is on disk when this returns.
	 */
	public static void SaveUserID( String loginId )
	{
		SharedPreferences pref = mMainActivity.getApplicationContext().getSharedPreferences("Myst2_UserID", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();

		edit.putString("UserID", loginId);
		edit.commit();
	}

	/**
	 * Returns null when no ID has been saved, which getDeviceUUID treats as the cue to derive one.
	 */
	public static String LoadUserID()
	{
		SharedPreferences pref = mMainActivity.getApplicationContext().getSharedPreferences("Myst2_UserID", Activity.MODE_PRIVATE);
		return pref.getString("UserID", null);
	}

	/**
	 * A saved user ID wins. Otherwise a name-based UUID is made from ANDROID_ID, or from the
	 * telephony device id when ANDROID_ID equals the listed value, and a random UUID is used when
	 * that is null too. The result is returned without being saved here, so only the name-based
	 * branches give the same value on every call.
	 */
	public static String getDeviceUUID()
	{
		Context context = mMainActivity.getApplicationContext();
		String id = LoadUserID();

		if( id == null )
		{
			final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			boolean isRandomUuid = false;
			UUID uuid;
			try {
				if (!"9774d56d682e549c".equals(androidId))
				{
				    uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
				}
				else
				{
				    final String deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				    if( deviceId != null )
				    {
				    	uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
				    }
				    else
				    {
				    	uuid = UUID.randomUUID();
				    	isRandomUuid = true;
				    }
				}
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}

			String tempStr;
			// A leading "!" marks random IDs, so they can be told apart from name-based ones.
			if( isRandomUuid == false )
				tempStr = uuid.toString();
			else
				tempStr = "!" + uuid.toString();

			String uuidStr = "";
			// Strips the dashes: "123e4567-e89b-12d3-a456-426614174000" becomes 32 hex characters,
			// and a random ID becomes 33 characters that begin with "!".
			for(int i = 0; i < tempStr.length(); i++)
			{
				char ch = tempStr.charAt(i);
				if( ch != '-')
					uuidStr += ch;
			}

			id = uuidStr;
		}
		return id;
	}
}
