/*
 * Singleton that links an Android activity to a native framework and drives its lifecycle. The
 * expected order is createInstance, then CreateGLSurface, then AppViewCreated, then paired suspend
 * and resume calls, and finally stop. AppViewCreated starts the native framework only on its first
 * call and sets mFrameworkReady. suspend and resume share the mSuspended counter, so nested pauses
 * stop and restart the GL view only once. stop destroys the native app and releases the singleton,
 * which calls ReleaseJNI only if the framework was started.
 */
package com.dalritra.gof2d.main;

import android.app.Activity;

import com.dalritra.gof2d.sys.GofManagerBase;
import com.dalritra.gof2d.sys.IFunterMain;
import com.dalritra.gof2d.sys.MyLog;
import com.dalritra.gof2d.view.FunterSurfaceView;
import com.dalritra.gof2d.view.MyGLSurfaceView;

/**
 * Process-wide singleton over the native framework: created by createInstance, dropped by
 * releaseInstance; getInstance returns null between those calls.
 */
public class GofManager extends GofManagerBase {
	/**
	 * createInstance fills this only while it is null, so a second call returns the existing
	 * manager and ignores its new arguments.
	 */
	private static GofManager gof_instance = null;
	/**
	 * Set only by CreateGLSurface; GetGLRenderer, suspend and resume all check it for null before
	 * use.
	 */
	private MyGLSurfaceView myGLView = null;

	/**
	 * DEBUG is true and every other flag ANDs true onto it, so all of them are true; clearing
	 * DEBUG clears all of them, including TOUCH_LOG through DEVICE_DEBUG.
	 */
	public final static boolean DEBUG = true;
	public final static boolean DEVICE_DEBUG = DEBUG  &&  true;
	public final static boolean AUDIO_DEBUG = DEBUG  &&  true;
	public final static boolean DEBUG_GRP = DEBUG &&  true;
	public final static boolean DEBUG_TEMP = DEBUG &&  true;
	public final static boolean TOUCH_LOG = DEVICE_DEBUG &&  true;
	
	public final static boolean USE_GLES20 = true;

	
	//--------------------------------------------------------
	public static GofManager createInstance(Activity  in_activity, IFunterMain  in_main) {
		if(gof_instance == null) {
			gof_instance = new  GofManager(in_activity, in_main);
		}

		return  gof_instance;
	}


	
	//--------------------------------------------------------
	public static void releaseInstance() {
		if(gof_instance != null) {
			// ReleaseJNI runs only if AppViewCreated has started the framework; stop relies on
			// this check seeing the flag still true.
			if(gof_instance.mFrameworkReady ) {
				ReleaseJNI();
			}
			
			if(gof_instance.mediaBridge != null)
				gof_instance.mediaBridge.destory();

			// After this, getInstance returns null until createInstance is called again.
			gof_instance = null;
		}
	}

	//--------------------------------------------------------
	public static GofManager getInstance() {
		return  gof_instance;
	}


	
	//--------------------------------------------------------
	private GofManager(Activity  in_activity, IFunterMain  in_main) {
		super(in_activity, in_main);
	}

	//--------------------------------------------------------
	@Override
	public MyGLSurfaceView  CreateGLSurface(boolean in_has_alpha) {
		// Built on the application context with this manager passed in; a second call replaces the
		// stored view.
		myGLView = new MyGLSurfaceView(this.gof_activity.getApplicationContext(), this, in_has_alpha);
		return  myGLView;
	}

	//--------------------------------------------------------
	@Override
	public MyGLSurfaceView  GetGLSurface() {
		return  myGLView;
	}

	//--------------------------------------------------------
	@Override
	public  FunterSurfaceView.Renderer GetGLRenderer() {
		if(myGLView == null)
			return  null;

		return  myGLView.GetRenderer();
	}

	//--------------------------------------------------------
	@Override
	public void AppViewCreated(int w, int h) {
		MyLog.log("LIFE","[LIFECYCLE] GofManager.AppViewCreated(w="+w+", h="+h+") SuspendCount="+mSuspended);

		// Only the first call after construction does any work; later calls, even with a new width
		// and height, only log.
		if( mFrameworkReady   ==   false ) {
			// The main object gets the surface size before the native framework is started.
			funterMain.onGLSurfaceChanged(w, h);

			readyFramework(w, h);			
			// Set only after readyFramework returns, so an exception inside it leaves the
			// framework marked as not ready.
			mFrameworkReady = true;

			MyLog.log("LIFE","[LIFECYCLE] GofManager.AppViewCreated. So Framework ready");
		}
		else {
			MyLog.log("LIFE","[LIFECYCLE] GofManager.AppViewCreated. Nothing to do");
		}
	}

	//--------------------------------------------------------
	@Override
	protected void readyFramework(int w, int h) {
		MyLog.log("LIFE","[LIFECYCLE] GofManager.readyFramework:w="+w+", h="+h);
		// Calls run in this order: InitJNI, the bridges, CacheJNI, then StartFramework with the
		// size and the checkHDSuppress result. The deviceBridge logs sit between initBridges and
		// CacheJNI.
		this.InitJNI();
		this.initBridges();
		MyLog.log(deviceBridge.getEsnNumber());
		MyLog.log(deviceBridge.getModelName());
		this.CacheJNI();


		StartFramework(w, h, checkHDSuppress());


		//check notification
		if(mPushMessage.size() > 0) {
			NotifyGCMExist(mPushMessage.size());
		}
	}


	
	//--------------------------------------------------------
	@Override
	public void suspend(boolean  pausedByOtherActivity) {
		MyLog.log("LIFE","[LIFECYCLE] GofManager.suspend. FrameWorkReady="+mFrameworkReady
				+", ByOtherActivity="+pausedByOtherActivity
				+", SuspendCount="+mSuspended
				);

		// The hard branch needs a started framework, while the soft branch runs whenever another
		// activity caused the pause. A non-other-activity pause before start-up neither pauses
		// anything nor changes the count. Only the 0 to 1 step pauses the view; for example, two
		// calls raise the count to 2 but pause only once.
		if(mFrameworkReady   &&   pausedByOtherActivity == false) {
			if(mSuspended == 0   &&   myGLView != null) {
				MyLog.log("LIFE","[LIFECYCLE] GofManager.suspend HARD <<<<");
				myGLView.setPreserveEGLContextOnPause(true);
				myGLView.onPause();
				myGLView.pauseTick();
				SuspendFramework(mV_SUSPENDRESUME_MODE);
				MyLog.log("LIFE","[LIFECYCLE] GofManager.suspend HARD >>>>");
			}
			// The count rises even when myGLView is null, so later resume calls still balance it.
			++ mSuspended;
		}
		else if(pausedByOtherActivity   == true ) {
			if(mSuspended == 0 && myGLView != null) {
				MyLog.log("LIFE","[LIFECYCLE] GofManager.suspend SOFT <<<<");
				myGLView.setPreserveEGLContextOnPause(true);
				myGLView.onPause();
				myGLView.pauseTick();
				SuspendFramework(cV_SUSPENDRESUME_SOFT);
				MyLog.log("LIFE","[LIFECYCLE] GofManager.suspend SOFT >>>>");
			}
			++ mSuspended;
		}
		
		// Touch sessions are cleared on every suspend call, whichever branch ran, so no touches
		// stay open across the pause.
		if(mTouchManager != null) mTouchManager.clearSessions();
	}

	//--------------------------------------------------------	
	@Override
	public void  resume(boolean pausedByOtherActivity) {
		MyLog.log("LIFE","[LIFECYCLE] GofManager.resume FrameworkReady="+mFrameworkReady
				+", ByOtherActivity="+pausedByOtherActivity
				+", SuspendCount="+mSuspended
				);

		// Both branches decrement one shared counter, and only while it is above zero, so it never
		// goes negative. A soft suspend can therefore be ended by a hard resume, which passes the
		// hard mode.
		if(mFrameworkReady   &&   pausedByOtherActivity == false) {
			if(mSuspended > 0 ) {
				// Only the 1 to 0 step restarts the view, mirroring suspend; e.g. two pauses then
				// one resume leaves count 1 with the view still paused.
				if( mSuspended == 1   &&   myGLView != null  ){
					MyLog.log("LIFE","[LIFECYCLE] GofManager.resume HARD <<<<");
					myGLView.onResume();
					myGLView.resumeTick();
					// Width and height are passed as 0 here and in the soft branch.
					ResumeFramework(mV_SUSPENDRESUME_MODE, 0, 0);
					MyLog.log("LIFE","[LIFECYCLE] GofManager.resume HARD >>>>");
				}
				--mSuspended;
			}
		}
		else if(pausedByOtherActivity == true) {
			if(mSuspended > 0) {
				if( mSuspended == 1   &&   myGLView != null ){
					MyLog.log("LIFE","[LIFECYCLE] GofManager.resume SOFT <<<<");
					myGLView.onResume();
					myGLView.resumeTick();
					ResumeFramework(cV_SUSPENDRESUME_SOFT, 0, 0);
					MyLog.log("LIFE","[LIFECYCLE] GofManager.resume SOFT >>>>");
				}
				--mSuspended;
			}
		}

		if(mTouchManager != null) mTouchManager.clearSessions();
		
	}

	//--------------------------------------------------------	
	@Override
	public void stop() {
		MyLog.log("LIFE","[LIFECYCLE] GofManager.stop");

		// releaseInstance must run while mFrameworkReady is still true so that it calls
		// ReleaseJNI. The flag is cleared afterwards, on this object, which is no longer the
		// instance.
		if(mFrameworkReady) {
			destroyApp();
		}

		GofManager.releaseInstance();
		mFrameworkReady = false;
	}

	//--------------------------------------------------------
	@Override
	public void onChangedGcmId() {

		// Before the framework is ready, a token change is ignored here.
		if( this.mFrameworkReady ){
			changedDeviceToken();
		}
	}

	//--------------------------------------------------------	
	private native void destroyApp();
	/**
	 * These are implemented in the loaded native library. ReleaseJNI is static so releaseInstance
	 * can call it without an instance.
	 */
	private native void InitJNI();
	private native void CacheJNI();
	private static native void ReleaseJNI();
	private native void StartFramework(int in_w, int in_h, boolean in_suppress_hd);
	private native void SuspendFramework(int in_mode);
	private native void ResumeFramework(int in_mode, int in_w, int in_h);

	private native void changedDeviceToken();

	@Override
	public native void setAppEnv(String appName, String bundleId, String appId, String productId, String storeVersion, int versionCode);	
}
