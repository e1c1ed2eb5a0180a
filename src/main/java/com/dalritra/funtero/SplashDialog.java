/*
 * Shows a popup that cannot be cancelled, sends a UDC request through the shared UdwChecker as
 * soon as it is built, and passes the outcome to a listener kept in a static field. On failure it
 * offers a retry that sends the request again, or quit, which reports STATE_UDC_ON_FAIL and
 * dismisses. On success it calls onUdwShouldBeCompleted and then onUdwRequestComplete before
 * dismissing. Static helpers record a pause time and report whether ten minutes have passed since
 * then.
 */
package com.dalritra.funtero;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ProgressBar;

import com.dalritra.AppUpdateModule.UdwChecker;
import com.dalritra.gof2d.utils.GofDialog;

// --------------------------------------------------------------------------------------------------
// Dialog Class
// --------------------------------------------------------------------------------------------------
class SplashDialog extends Dialog implements UdwChecker.UdwListener
{
	Context mContext;
	ProgressBar mProgressBar;
	
	/**
	 * Static, so results go to the listener of the most recently built dialog.
	 */
	static UdwChecker.UdwListener	mResultListener;
	
	static long mPauseTime = 0;
	/**
	 * 10 * 60 * 1000 = 600000 ms, which is ten minutes.
	 */
	static final long mPauseCheckTime = 10 * 60 * 1000;
	
	static int	mProgress = 0;
	static int  mFailTimes = 0;
	
	public static void SetPauseTime() {
		mPauseTime = System.currentTimeMillis();
	}
	
	/**
	 * Returns true once at least 600000 ms have passed since SetPauseTime. If SetPauseTime was
	 * never called, mPauseTime is 0, the difference equals the current epoch millis, and the
	 * result is true.
	 */
	public static boolean CheckResumeTime() {
		
		long now = System.currentTimeMillis();
		if( (now - mPauseTime) >= mPauseCheckTime) {
			return true;
		}
		return false;
	}
	
	public SplashDialog(Context context, UdwChecker.UdwListener listener)
	{
		super(context);
		
		setCancelable(false);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE) ;
		setContentView(FunteroMain.getResId("layout", "udwpop"));

		mContext = context;
		mProgressBar = (ProgressBar)findViewById(FunteroMain.getResId("id", "progressBar1"));
		
		mResultListener = listener;
		
		// Building the dialog starts the check, with no separate call needed.
		requestUdc();
	}

	private void requestUdc()
	{
		UdwChecker.getInstance().setReady();
		// This dialog receives the callback, and the main activity is passed as the second
		// argument.
		UdwChecker.getInstance().requestUDC(this, FunteroMain.getMainActivity());
	}
	
	/**
	 * Every path that ends the dialog comes through here, so the UdwChecker instance is released
	 * each time.
	 */
	private void self_dismiss()
	{
		dismiss();
		
		UdwChecker.releaseInstance();
	}
	
	/**
	 * These handlers return false without calling Dialog's defaults, so its own key handling, such
	 * as closing on back, does not run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event)
	{
		return false;
	}
	
	@Override
	public boolean onUdwShouldBeCompleted(int state, int result)
	{
		return false;
	}
	
	@Override
	public void onUdwRequestComplete(int state)
	{
		switch(state) {
		case UdwChecker.STATE_UDC_ON_FAIL:
			// The retry dialog is built on the main activity's UI thread.
			FunteroMain.getMainActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					String quit_title = mContext.getString(FunteroMain.getResId("string", "notice_title"));
					String quit_msg = mContext.getString(FunteroMain.getResId("string", "notice_update_err"));
					String ok_name = mContext.getString(FunteroMain.getResId("string", "btn_retry"));
					String can_name = mContext.getString(FunteroMain.getResId("string", "quit_title"));
					
					GofDialog dlg = new GofDialog(mContext, quit_title, quit_msg, 1, ok_name, can_name, new GofDialog.IResultListener(){

						@Override
						public void onDialogResult(int result, Object arg) {
							// Retry sends the request again and leaves this dialog open. Any other
							// button reports failure and dismisses it.
							if(result == DialogInterface.BUTTON_POSITIVE) {
								requestUdc();
							} else {
								mResultListener.onUdwRequestComplete(UdwChecker.STATE_UDC_ON_FAIL);
								self_dismiss();
							}
						}});
					dlg.show();
				}
			});
			break;
			
		case UdwChecker.STATE_UDC_ON_SUCCESS:
			// The value returned by onUdwShouldBeCompleted is not used.
			mResultListener.onUdwShouldBeCompleted(UdwChecker.STATE_UDC_ON_SUCCESS, UdwChecker.getInstance().getUdcResult());
			mResultListener.onUdwRequestComplete(UdwChecker.STATE_UDC_ON_SUCCESS);
			self_dismiss();
			break;
		}
		
	}
}
