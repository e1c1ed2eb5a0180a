/*
 * Base for the app manager that native code drives. It keeps the Activity and IFunterMain, builds
 * the bridge objects in initBridges, and leaves the GL surface, renderer and lifecycle to
 * subclasses. Calls that touch views or dialogs post their work through runOnUiThread, so they can
 * be made from any thread. Push messages are queued under the instance lock, and native is told
 * the queue size once mFrameworkReady is true; PopPushMessage drains the queue. Each web dialog or
 * view is created on the UI thread and handed to native through GotWebViewJNI under the caller's
 * callback_key.
 */
package com.dalritra.gof2d.sys;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dalritra.gof2d.audio.GofAudioBridge;
import com.dalritra.gof2d.device.GofDeviceBridge;
import com.dalritra.gof2d.file.GofFileBridge;
import com.dalritra.gof2d.font.GofFontBridge;
import com.dalritra.gof2d.gio.GofGioBridge;
import com.dalritra.gof2d.http.GLWebView;
import com.dalritra.gof2d.http.GofWebDialog;
import com.dalritra.gof2d.http.GofWebViewSettings;
import com.dalritra.gof2d.http.IWebViewListener;
import com.dalritra.gof2d.utils.GofDialog;
import com.dalritra.myView.MyLoadingView;
import com.dalritra.gof2d.utils.GofUtil;
import com.dalritra.gof2d.view.FunterSurfaceView;
import com.dalritra.gof2d.view.MyGLSurfaceView;

import java.util.ArrayList;

public abstract class GofManagerBase
{
	protected GofFileBridge	 fileBridge;
	protected GofAudioBridge mediaBridge;
	protected GofFontBridge  fontBridge;
	protected GofDeviceBridge deviceBridge;
	protected GofGioBridge gioBridge;
	
	protected Activity gof_activity;
	protected IFunterMain funterMain;
	
	/**
	 * Starts false. onPushMessage notifies native only while it is true.
	 */
	protected boolean     mFrameworkReady;
	
	protected GofTouch	mTouchManager = null;
	
	protected GofManagerBase(Activity in_activity,IFunterMain in_main)
	{
		gof_activity = in_activity;
		funterMain = in_main;
		
		mFrameworkReady = false;
		// GofTouch gets this manager, and setTouchHookCB later synchronizes on the lock GofTouch
		// exposes.
		mTouchManager = new GofTouch(this);
	}
	
	public Activity GetActivity(){	return gof_activity;	}
	
	public IFunterMain GetAppMain(){	return funterMain;		}
	
	/**
	 * The cast assumes the Activity implements IStoreActivity; if it does not, this throws
	 * ClassCastException.
	 */
	public IStoreActivity GetStoreActivity(){	return (IStoreActivity)gof_activity;		}
	
	public String getMainPackageName(){
		return funterMain.getBundleId();
	}

	/**
	 * ACTION_VIEW lets the system pick the handler, and startActivity throws
	 * ActivityNotFoundException when nothing can open the URI.
	 */
	public void openUrlWithBrowser(String in_url) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(in_url));
		gof_activity.startActivity(i);
	}
	
	
	public void askQuitApp(String quit_title,String quit_msg){
		showQuitDialog(gof_activity,quit_title,quit_msg);
	}

	/**
	 * c must be an Activity or the cast fails. Only BUTTON_POSITIVE finishes the activity; any
	 * other result just closes the dialog.
	 */
	public static void showQuitDialog (final Context c,final String quit_title,final String quit_msg,
			final String ok_name,final String cancel_name)
	{
		final Activity a = (Activity)c;
		a.runOnUiThread(new Runnable(){
	        public void run() {
	        	GofDialog dlg = new GofDialog(c,quit_title,quit_msg,1,ok_name,cancel_name,
	        			new GofDialog.IResultListener(){
							@Override
							public void onDialogResult(int result,Object data){
								if(result == DialogInterface.BUTTON_POSITIVE)
									a.finish();
							}}
	        	);
	        	dlg.show();
	        }});
	}

	/**
	 * Button labels come from the string resources dlg_ok and dlg_cancel, looked up by name in the
	 * app package. If one is missing, getIdentifier yields 0 and getString throws
	 * Resources.NotFoundException.
	 */
	public static void showQuitDialog (Context c,String quit_title,String quit_msg){
		String pkgname = c.getApplicationContext().getPackageName();
		String s_ok = c.getString(c.getResources().getIdentifier(
				   "dlg_ok", "string", pkgname));
		String s_cancel = c.getString(c.getResources().getIdentifier(
				   "dlg_cancel", "string", pkgname));
		showQuitDialog(c,quit_title,quit_msg,s_ok,s_cancel);
	}
	

	/**
	 * createGLWebViewJNI depends on GetGLSurface returning a surface that is already attached to a
	 * view tree.
	 */
	public abstract MyGLSurfaceView CreateGLSurface(boolean has_alpha);
	public abstract MyGLSurfaceView GetGLSurface();
	public abstract FunterSurfaceView.Renderer GetGLRenderer();
	public abstract void AppViewCreated(int w, int h);
	public abstract void resume(boolean pausedByOtherActivity);
	public abstract void suspend(boolean pausedByOtherActivity);
	public abstract void stop();
	public abstract void setAppEnv (String appName,String bundleId,String appId,String productId,String storeVersion,int versionCode);
	public abstract void onChangedGcmId(); 
	
	protected abstract void readyFramework(int w, int h);

	protected native void NotifyGCMExist(int count);
    
	/**
	 * FIFO of push messages, guarded by synchronized(this) in both the add and pop paths.
	 */
	protected ArrayList<String> mPushMessage = new ArrayList<String>();
	
	public void onPushMessage(String msg) {
    	// Null and empty messages are dropped, so the queue never holds an empty string.
    	if(msg != null && msg.length() >= 1) {
    		synchronized(this) {
    			mPushMessage.add(msg);
    		}
    		// The size is read outside the lock, so the count can include messages added
    		// concurrently. Messages that arrive before the framework is ready stay queued without
    		// a notification. For example, two arrive early and nothing is sent; a third after
    		// ready sends NotifyGCMExist(3).
    		if(mFrameworkReady)  
				NotifyGCMExist(mPushMessage.size());
    		
    	}
    }
	
	/**
	 * Removes the oldest message. Because empty messages are never queued, a returned "" always
	 * means the queue was empty.
	 */
	public String PopPushMessage()
	{
		String ret = "";
		synchronized(this) {
			if(mPushMessage.size() > 0)
				ret = mPushMessage.remove(0);
		}
		
		return ret;
	}
	
	//--  HD 억제 대상 모델 여부. --
	public boolean checkHDSuppress()
	{
		// The resource holds model names separated by ';', each compared case-insensitively with
		// Build.MODEL. With "ABC;xyz" and model "XYZ" the result is true. Entries are not trimmed,
		// so "ABC; xyz" would not match.
		int resid = GofUtil.getResId(gof_activity, "string", "FL_suppressHDDevices");
		if(resid > 0)
		{
			String devs = gof_activity.getString(resid);
			if(devs != null && devs.length() > 0)
			{
				String[] dev_array = devs.split(";"); 
				for(String s : dev_array)
				{
					if(s.compareToIgnoreCase(Build.MODEL) == 0)
						return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Must run before the Get*Bridge getters return anything but null. The file and audio bridges
	 * receive this manager; the others receive only the Activity.
	 */
	protected void initBridges()
	{
		fileBridge = new GofFileBridge(this);
		mediaBridge = new GofAudioBridge(this);
		fontBridge = new GofFontBridge(gof_activity);
		deviceBridge = new GofDeviceBridge(gof_activity);
		gioBridge = new GofGioBridge(gof_activity);
	}
	
	public IFunterMain GetAppBridge()
	{
		return funterMain;
	}

	public IStoreActivity GetStoreBridge()
	{
		return (IStoreActivity)gof_activity;
	}
	public GofFileBridge   GetFileBridge() { return fileBridge; }
	public GofAudioBridge  GetAudioBridge(){ return mediaBridge; }
	public GofFontBridge   GetFontBridge() { return fontBridge; }
	public GofDeviceBridge GetDeviceBridge(){return deviceBridge;}
	public GofGioBridge GetGioBridge(){return gioBridge;}
	
	public void requestQuit()
	{
		gof_activity.finish();
	}

	//-- touch관리 
	public IGofTouch getTouchManager()		{	return	mTouchManager	;	}
	public void enableMultiTouch(boolean mode)	{	mTouchManager.enableMultiTouch(mode)	;	}
	/**
	 * The native hook is registered and the flag is updated under the same lock, so code holding
	 * that lock never sees them disagree. cb_func 0 clears the flag.
	 */
	public void setTouchHookCB(int cb_func,int cb_arg)
	{//GofTouch내부에 HookCB가 설정되어 있는지 여부를 관리하고 있다.
		synchronized(mTouchManager.getLock()) {
		regTouchHookCB(cb_func,cb_arg);
		mTouchManager.SetWhetherHasTouchCB(cb_func != 0);
		}
	}
	private native void   regTouchHookCB(int cb_func,int cb_arg);
	
	
	//-- JNI call backs --
	
	public void showLoadingJNI(final String title,final String msg,final boolean cancelable,final int lparam)
	{
		// A cancel listener exists only for cancelable progress. It carries lparam back to native
		// through ProgressCanceled.
		final GofProgressJNICancel listener;
		if(cancelable)
			listener = new GofProgressJNICancel(lparam);
		else
			listener = null;
		
		gof_activity.runOnUiThread(new Runnable(){public void run() {
			MyLoadingView.showLoading(gof_activity,title, msg, cancelable, 0, listener);	
		}});
	}
		
	public void hideLoadingJNI()
	{
		gof_activity.runOnUiThread(new Runnable(){public void run() {
			MyLoadingView.hideLoading();
		}});
	}
	
	public void showIndicatorJNI(final boolean with_back_dissolve,final boolean cancelable,final int lparam)
	{
		final GofProgressJNICancel listener;
		if(cancelable)
			listener = new GofProgressJNICancel(lparam);
		else
			listener = null;
		
		gof_activity.runOnUiThread(new Runnable(){public void run() {
			MyLoadingView.showIndicator(gof_activity,with_back_dissolve, cancelable, listener);	
		}});
	}
		
	public void hideIndicatorJNI()
	{
		gof_activity.runOnUiThread(new Runnable(){public void run() {
			MyLoadingView.hideIndicator();
		}});
	}

	public void hideProgressAll()
	{
		gof_activity.runOnUiThread(new Runnable(){public void run() {
			MyLoadingView.hideAll();
		}});
	}
	
	
	/**
	 * The URI is encoded here unless the caller says it already is. The title is applied only when
	 * bit 0x40 of view_opt is set.
	 */
	public void createWebDialogJNI(final int callback_key,String uri,boolean uri_is_encoded,final String title,int view_opt)
	{
		final String suri;
		if(! uri_is_encoded)
			suri = GofUtil.urlencode(uri);
		else
			suri = uri;
		
		gof_activity.runOnUiThread(new Runnable(){public void run() {
			GofWebViewSettings setting = new GofWebViewSettings(view_opt);
			if((view_opt & 0x40) != 0)
				setting.setTitle(title);
			
			//---- 윈도우 생성 및 JNI 등록 ----
			GofWebDialog wv = GofWebDialog.createWebView(gof_activity,suri,new GofWebViewJNIListener(callback_key),setting);
			// Native receives the dialog under callback_key before show, so it holds the handle
			// before any page event.
			GotWebViewJNI(callback_key,wv);
			wv.show();
		}});
	}
	
	public void createWebDialogJNI(final int callback_key, String uri,boolean uri_is_encoded,int view_opt,
			int view_sx, int view_sy, int view_ex, int view_ey,int key_for_gui,int bg_color,String title , int title_bgcolor, int title_textcolor, int title_height )
	{
		final String suri;
		if(! uri_is_encoded)
			suri = GofUtil.urlencode(uri);
		else
			suri = uri;

		final GofWebViewSettings setting = new GofWebViewSettings(view_opt);
		
		// Bit 0x80 selects keyForGui in place of a background color. Inside the title bit, bit
		// 0x2000 chooses the title form that takes height and colors.
		if((view_opt & 0x0080)!=0){
			setting.keyForGui = key_for_gui ;
		} 
		else {
			setting.setBgColor(bg_color) ;
		}
		setting.setArea(view_sx, view_sy, view_ex, view_ey) ;

		if((view_opt & 0x40) != 0) {
			if((view_opt & 0x2000)!=0){ 
				setting.setTitle(title, title_height,title_bgcolor , title_textcolor) ;
			}
			else{ 
				setting.setTitle(title);
			}
		}
		
		//---- 윈도우 생성 및 JNI 등록 ----
		gof_activity.runOnUiThread(new Runnable(){public void run() {
			GofWebDialog wv = GofWebDialog.createWebView(gof_activity,suri,new GofWebViewJNIListener(callback_key),setting);
			GotWebViewJNI(callback_key,wv);
			// When bit 4 of Opt is clear, the dialog is made full-screen. copyFrom keeps its other
			// window attributes, and only width and height are overridden.
			if((wv.mSettings.Opt & 4) == 0){
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(wv.getWindow().getAttributes());
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.MATCH_PARENT;
				
				wv.show(); //테두리와 상태바까지 덮게 만들려면 show전에 만드는것이 아니라, show이후에 설정해야 한다.
				wv.getWindow().setAttributes(lp);
				wv.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			else
				wv.show();
		}});
	}
	
	
	
	//GL 화면 위에 WebView를 만든다. 
	public void createGLWebViewJNI(final int callback_key, String uri, boolean uri_is_encoded, int view_opt,
			int view_sx, int view_sy, int view_ex, int view_ey,int bgcolor)
	{
		final String suri;
		if(! uri_is_encoded)
			suri = GofUtil.urlencode(uri);
		else
			suri = uri;

		final GofWebViewSettings setting = new GofWebViewSettings(view_opt);
		
		{
			setting.setArea(view_sx, view_sy, view_ex, view_ey) ;
			setting.setBgColor(bgcolor) ;
		} 
		
		//---- 윈도우 생성 및 JNI 등록 ----
		gof_activity.runOnUiThread(new Runnable(){public void run() {
			// The GLWebView is attached to the root view of the GL surface. Its settings are
			// supplied with loadUrl, not at creation.
			GLWebView wv = GLWebView.createWebView(gof_activity,(ViewGroup)GetGLSurface().getRootView(),
							new GofWebViewJNIListener(callback_key),funterMain);
			GotWebViewJNI(callback_key,wv);
			wv.loadUrl(suri,true,setting);
		}});
	}
	
	/**
	 * The URIs are split on '|', escaped because split takes a regex. No encoding or UI-thread
	 * posting happens here; both are left to funterMain.
	 */
	public void createCustomViewJNI(String viewId, final int callback_key, String uris, boolean uri_is_encoded,int view_opt,
			int view_sx, int view_sy, int view_ex, int view_ey,int bgcolor)
	{
		String[] url = uris.split("\\|");
		MyLog.log(uris);
		for(String s : url) { MyLog.log("createCustomViewJNI #1" + s); }
		//---- 윈도우 생성 및 JNI 등록 ----
		funterMain.createCustomView(viewId,new GofWebViewJNIListener(callback_key),callback_key, url, uri_is_encoded, view_opt, view_sx, view_sy, view_ex, view_ey, bgcolor);
	}
	
	/**
	 * Dispatches on the runtime type. Any other object is only logged and stays open.
	 */
	public void closeWebObjectJNI(final Object wo)
	{
		gof_activity.runOnUiThread(new Runnable(){public void run() {
			if(wo instanceof GofWebDialog)
				((GofWebDialog)wo).Close();
			else if(wo instanceof GLWebView)
				((GLWebView)wo).Close(null);
			else
				MyLog.log("GOFWEB","Unknown web objec type");
		}});
	}
	
	public void closeCustomWebObjectJNI(final Object wo)
	{
		funterMain.closeCustomWebObject(wo);
	}
	
	/**
	 * Scanned in insertion order by checkWebViewUserIntentList.
	 */
	protected ArrayList<GofWebViewIntentItem> mWebViewUserIntentList = new ArrayList<GofWebViewIntentItem>();

	public boolean checkWebViewUserIntentList(String url)
	{
		for(int i=0;i<mWebViewUserIntentList.size();i++) {
			GofWebViewIntentItem item = mWebViewUserIntentList.get(i);
			if(url.startsWith(item.intentCmd) && url.contains(item.value))
				return item.listener.onShouldStartLoad(url);
		}
		return false;
	}
	
	public void addWebViewUserIntent(String intentCmd,String value,IWebViewListener listener)
	{
		mWebViewUserIntentList.add(new GofWebViewIntentItem(intentCmd,value,listener));
		
	}
	
	/**
	 * A GLWebView receives no title, so title only affects a GofWebDialog.
	 */
	public void loadUrlJNI(final Object wo,final String url,final boolean url_is_encoded,final String title)
	{
		gof_activity.runOnUiThread(new Runnable(){public void run() {
			if(wo instanceof GofWebDialog)
				((GofWebDialog)wo).loadUrl(url,url_is_encoded,title);
			else if(wo instanceof GLWebView)
				((GLWebView)wo).loadUrl(url,url_is_encoded);
			else
				MyLog.log("GOFWEB","Unknown web objec type");
		}});
	}

	public native void GotWebViewJNI(int callback_key,Object wv);

	//----------- Suspend & Resume Logic ---------------------------------------------
	public static final int cV_SUSPENDRESUME_HARD = 0;
	public static final int cV_SUSPENDRESUME_SOFT = 1;
	public static int mV_SUSPENDRESUME_MODE = cV_SUSPENDRESUME_SOFT;
	protected int	mSuspended;
}
