/*
 * Runs a staged startup sequence and then either readies the native framework or finishes with an
 * error result. procSplash is a state machine over workStage. It loops while a stage sets bloop,
 * and otherwise stops to wait for an asynchronous callback: onUdwRequestComplete or onUpdateResult
 * moves workStage on and calls procSplash again. Stages go from a UDC request on the shared
 * UdwChecker, to an optional patch request through AppUpdateRequestTask, to verifying the
 * downloaded files. The sequence starts from onResumeReally only while workStage is still
 * STAGE_READY, and onResume calls it only when GofKeyguardChecker.InKeyguard returns false.
 */
package com.dalritra.funtero;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalritra.AppUpdateModule.AppUpdateRequestTask;
import com.dalritra.AppUpdateModule.SharedPreferenceManager;
import com.dalritra.AppUpdateModule.UdwChecker;
import com.dalritra.AppUpdateModule.UpdateData;
import com.dalritra.cpaHandler.AddBrixPopconHdr;
import com.dalritra.gof2d.sys.MyLog;
import com.dalritra.gof2d.utils.GofDialog;
import com.dalritra.gof2d.utils.GofKeyguardChecker;

import java.util.Iterator;
import java.util.List;

public class SplashActivity extends Activity implements AppUpdateRequestTask.IListener, GofKeyguardChecker.IListener, UdwChecker.UdwListener
{
	
	/**
	 * Each AppUpdateRequestTask created here is given these two views along with this activity as
	 * its listener.
	 */
	public ProgressBar progressbar;
	public TextView textview;
	
	/**
	 * Values passed to setResult for whoever launched this activity.
	 */
	public static final int SPLASH_RESULT_OK = 0;
	public static final int SPLASH_RESULT_ERROR_FINISH = -1;
	
	/**
	 * Set in onPause only when no unlock receiver is pending, cleared in onResumeReally, and
	 * reported through isPaused.
	 */
	private boolean	isPause = false;
	
	/**
	 * Stage values held in workStage. procSplash and the two result callbacks move between them.
	 */
	private static final int STAGE_READY = 0;
	private static final int STAGE_UDC_CHECK = 1;
	private static final int STAGE_UDC_CHECK_RESULT = 2;
	private static final int STAGE_UDW_CHECK = 3;
	private static final int STAGE_UDW_CHECK_RESULT = 4;
	private static final int STAGE_PATCH_CHECK = 5;
	private static final int STAGE_WAIT_UPDATE_RESULT = 6;
	private static final int STAGE_READY_FRAMEWORK = 7;
	
	private int	workStage = STAGE_READY;
	
	/**
	 * Handed over by GofKeyguardChecker through onRegisterUnlockReceiver so that onPause can
	 * unregister it.
	 */
	private BroadcastReceiver mKeyguardUnlockReceiver = null;
	
	private AnimationDrawable bgAni = null;
	
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(FunteroMain.getResId("layout", "splash"));
		
		progressbar = (ProgressBar)findViewById(FunteroMain.getResId("id", "update_progressBar"));
		textview = (TextView)findViewById(FunteroMain.getResId("id", "update_textView"));
		
		// 화면 꺼지지 않게
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// set animation
		int bg_resid = FunteroMain.getResId("id", "splash_bg");
		// The background is set and started only if the splash_bg view exists. The cast requires
		// splash_bg_ani to inflate as an AnimationDrawable.
		int ani_resid = FunteroMain.getResId("drawable", "splash_bg_ani");
		final ImageView bg_view = (ImageView)findViewById(bg_resid);
		if(bg_view != null)
		{
			bg_view.setBackgroundResource(ani_resid);
			bgAni = (AnimationDrawable)bg_view.getBackground();
			bgAni.start();
		}
		
		// Resetting to STAGE_READY is what lets onResumeReally start procSplash.
		workStage = STAGE_READY;
	}
	
	// -------------------------------------------------------------
	// Method for UDW check
	// -------------------------------------------------------------
	@Override
	public void onUdwRequestComplete(int state) {
		MyLog.log("=====> SplashActivity::onUdwRequestComplete - state: "+state);
		// Success and fail both lead to the same result stage. That stage decides by asking
		// UdwChecker itself through isEndWork and processResult.
		switch(state) {
		case UdwChecker.STATE_UDW_ON_SUCCESS:
		case UdwChecker.STATE_UDW_ON_FAIL:
			workStage = STAGE_UDW_CHECK_RESULT;
			procSplash();
			break;
			
		case UdwChecker.STATE_UDC_ON_SUCCESS:
		case UdwChecker.STATE_UDC_ON_FAIL:
			workStage = STAGE_UDC_CHECK_RESULT;
			procSplash();
			break;
		}
	}
	
	@Override
	public boolean onUdwShouldBeCompleted(int state, int result) {
		// Always returns false.
		return false;
	}
	
	@Override
	public void onUpdateResult(int resultCode, int fileSetNo) {
		MyLog.log("=====> SplashActivity::onUpdateResult - resultCode: "+resultCode+", fileSetNo: "+fileSetNo);
		switch(resultCode) {
		case AppUpdateRequestTask.RESULT_UPDATE_COMPLETE:
		case AppUpdateRequestTask.RESULT_NOTHING_TO_UPDATE:
			// The result is acted on only while a patch request is expected, so a late or repeated
			// callback in any other stage is ignored. fileSetNo is saved before procSplash
			// verifies the files.
			if(workStage == STAGE_WAIT_UPDATE_RESULT || workStage == STAGE_PATCH_CHECK) {
				workStage = STAGE_READY_FRAMEWORK;
				SharedPreferenceManager.prefManager.setappversionPref("fileSetVersion", fileSetNo);
				
				procSplash();
			}
			break;
			
		// Any other result code, including RESULT_INSUFFICIENT_SPACE, ends in an error dialog.
		default:
			onUpdateError(resultCode);
			break;
		}
	}
	
	/**
	 * Shows a one-button notice, and the message is chosen by resultCode. Dismissing it sets
	 * SPLASH_RESULT_ERROR_FINISH and finishes the activity.
	 */
	private void onUpdateError(int resultCode)
	{
		MyLog.log("=====> SplashActivity::onUpdateError");
		String msgName;
		// -2: insufficient storage space
		if(resultCode == AppUpdateRequestTask.RESULT_INSUFFICIENT_SPACE)
			msgName = "notice_insufficient_space";
		else
			msgName = "notice_update_err";
		
		// Captured so that the anonymous listener can finish this activity.
		final Activity activity = this;
		GofDialog dlg = new GofDialog(this,
				FunteroMain.getResString(this, "string", "notice_title"),
				FunteroMain.getResString(this, "string", msgName),
				new GofDialog.IResultListener() {
					@Override
					public void onDialogResult(int result, Object arg) {
						activity.setResult(SPLASH_RESULT_ERROR_FINISH);
						activity.finish();
					}
				});
		dlg.show(0,
				FunteroMain.getResString(this, "string", "btn_ok"),
				null);
	}
	
	/**
	 * Returns true when the stored list is null, empty, or every entry matches both its stored
	 * hash and its file size. It keeps checking after the first mismatch, so all entries are
	 * examined.
	 */
	private boolean checkDownLoadFiles()
	{
		MyLog.log("=====> SplashActivity::checkDownLoadFiles");
		boolean ret = true;
		List<UpdateData>		downLoadList = SharedPreferenceManager.prefManager.getDownloadFileList();
		if( downLoadList !=null) {
			Iterator<UpdateData> it	= downLoadList.listIterator() ;
			MyLog.log("=====> SplashActivity::checkDownLoadFiles count: "+downLoadList.size());
			while(it.hasNext()) {
				UpdateData ud = it.next();
				// A fresh task per entry serves only for its GetHashCode and checkFileSize
				// helpers, and it is never executed.
				AppUpdateRequestTask art = new AppUpdateRequestTask(this, progressbar, textview, this);
				String reshashcode = art.GetHashCode(ud);
				String oldhashcode = ud.getHashCode();
				if( !reshashcode.equals(oldhashcode) ) {
					ret = false;
				}
				if( !art.checkFileSize(ud) ) {
					ret = false;
				}
			}
			return ret;
		}
		return ret;
	}
	
	/**
	 * Example: from STAGE_READY the first pass sets STAGE_UDC_CHECK and loops. The second pass
	 * sends requestUDC and exits. The callback later sets STAGE_UDC_CHECK_RESULT and re-enters
	 * here.
	 */
	private void procSplash()
	{
		boolean bloop;
		do {
			MyLog.log("=====> SplashActivity::procSplash workStage: "+workStage);
			bloop = false;
			
			switch(workStage) {
			case STAGE_READY:
				workStage = STAGE_UDC_CHECK;
				bloop = true;
				break;
				
			case STAGE_UDC_CHECK:
				// URL Request
				UdwChecker.getInstance().setReady();
				UdwChecker.getInstance().requestUDC(this, this);
				break;
				
			case STAGE_UDC_CHECK_RESULT:
				// If UdwChecker has not finished, nothing happens and the stage stays the same.
				if(UdwChecker.getInstance().isEndWork()) {
					if(UdwChecker.getInstance().processResult(this)) {
						int iUdcResult = UdwChecker.getInstance().getUdcResult();
						// Result 0 skips the patch request and goes straight to file checks, and 3
						// goes to the patch request. -2, 1 and 2 show the UDC message and set an
						// error result, with 2 using the overload that takes an extra empty
						// string. Any other value leaves workStage unchanged.
						switch(iUdcResult) {
						case 0:
							workStage = STAGE_READY_FRAMEWORK;
							bloop = true;
							break;

						case -2:
							UdwChecker.showAlertDialog(this, 
									getString(FunteroMain.getResId("string", "notice_title")), 
									UdwChecker.getInstance().getUdcMessage());
							setResult(SPLASH_RESULT_ERROR_FINISH);
							break;
							
						case 1:
							UdwChecker.showAlertDialog(this, 
									getString(FunteroMain.getResId("string", "notice_title")), 
									UdwChecker.getInstance().getUdcMessage());
							setResult(SPLASH_RESULT_ERROR_FINISH);
							break;
							
						case 2:
							UdwChecker.showAlertDialog(this, 
									getString(FunteroMain.getResId("string", "notice_title")), 
									UdwChecker.getInstance().getUdcMessage(), "");
							setResult(SPLASH_RESULT_ERROR_FINISH);
							break;
							
						case 3:
							workStage = STAGE_PATCH_CHECK;
							bloop = true;
							break;
						}
					} else {
						setResult(SPLASH_RESULT_ERROR_FINISH);
					}
				}
				break;
				
			// Moves on without looping, so the result stage runs only when procSplash is next
			// called.
			case STAGE_UDW_CHECK:
				workStage = STAGE_UDW_CHECK_RESULT;
				break;
				
			case STAGE_UDW_CHECK_RESULT:
				if(UdwChecker.getInstance().isEndWork()) {
					if(UdwChecker.getInstance().processResult(this)) {
						workStage = STAGE_PATCH_CHECK;
						bloop = true;
					} else {
						setResult(SPLASH_RESULT_ERROR_FINISH);
					}
				}
				
				break;
				
			case STAGE_PATCH_CHECK: {
				// The stage is set before the task starts, so onUpdateResult sees
				// STAGE_WAIT_UPDATE_RESULT when it arrives.
				workStage = STAGE_WAIT_UPDATE_RESULT;
				
				// Query string built from fixed bundle, market, type and lang values plus the
				// store version.
				String requestUrl = String.format("http://update.example:10030/AUW/SetAppInfo.aspx?bundleid=%s&market=%d&version=%s&type=%d&lang=%d",
						"com.dalritra.myst2_google", Integer.valueOf(12), 
						FunteroMain.mAppStoreVersion,
						Integer.valueOf(2),
						Integer.valueOf(2));
				AppUpdateRequestTask httpXmlParseTask = new AppUpdateRequestTask(this, progressbar, textview, this);
				httpXmlParseTask.execute(requestUrl);				
				break; }
				
			// Nothing to do here; onUpdateResult moves the sequence on.
			case STAGE_WAIT_UPDATE_RESULT:
				break;
				
			case STAGE_READY_FRAMEWORK:
				// If verification fails, fileSetVersion is reset to 0 and the loop returns to
				// STAGE_PATCH_CHECK, which sends a new patch request.
				if(checkDownLoadFiles() == false) {
					SharedPreferenceManager.prefManager.setappversionPref("fileSetVersion", 0);
					workStage = STAGE_PATCH_CHECK;
					bloop = true;
				} else {
					setResult(SPLASH_RESULT_OK);
					FunteroMain.mInstance.readyNative();
					finish();
				}
				break;
			}
			
		} while(bloop);
	}
	
	
	/**
	 * Back presses are swallowed so that the splash cannot be left mid-sequence.
	 */
	@Override
	public void onBackPressed() 
	{
		
	}   
	
	@Override
	public void onPause() 
	{
		
		// When paused while locked, the pending unlock receiver is unregistered and isPause is
		// left as it was. Both branches end the AddBrixPopconHdr session.
		if (mKeyguardUnlockReceiver != null)
		{
			
		    unregisterReceiver(mKeyguardUnlockReceiver);
		    mKeyguardUnlockReceiver = null;
		    super.onPause();
		    AddBrixPopconHdr.EndSession();
		} else {
			isPause = true;

			super.onPause();

			AddBrixPopconHdr.EndSession();
		}
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		
		// Passes this activity as the keyguard listener. StartSession runs on every resume and
		// pairs with EndSession in onPause.
		if(GofKeyguardChecker.InKeyguard(this, this) == false)
			onResumeReally();
		
		AddBrixPopconHdr.StartSession(this);
	}
	
	public void onResumeReally()
	{
		mKeyguardUnlockReceiver = null;
		isPause = false;
		
		// Later resumes do not restart a sequence that is already under way.
		if(workStage == STAGE_READY)
			procSplash();
	}
	
	@Override
	public boolean isPaused() {
		return isPause;
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		// Releases the shared UdwChecker instance used by the UDC stages.
		UdwChecker.releaseInstance();
	}

	@Override
	public void onRegisterUnlockReceiver(BroadcastReceiver rcv) {
		mKeyguardUnlockReceiver = rcv;
	}
	
	

}
