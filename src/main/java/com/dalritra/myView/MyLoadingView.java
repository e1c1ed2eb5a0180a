/*
 * Shows two kinds of loading feedback, each kept to one instance by static fields. The first is an
 * overlay inflated from the my_loading layout into the root view of the GL surface from
 * GofManager. startLoading creates and adds it once, showBackgrounImage starts its frame
 * animation, and stopLoading stops and removes it; showView and hideView run these steps on the UI
 * thread. The second is a pair of dialogs: a ProgressDialog managed by showLoading and
 * hideLoading, and a spinner-only indicator managed by showIndicator and hideIndicator, with
 * hideAll closing both.
 */
package com.dalritra.myView;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalritra.funtero.FunteroMain;
import com.dalritra.gof2d.main.GofManager;

public class MyLoadingView
{
	FrameLayout	myGroup=null;
	ViewGroup root = null;
	View child = null;
	Activity ownerActivity = null;
	int mStyle;
	public static final int MystAniType_Loading = 0;
	public static final int MystAniType_Saving = 1;
	public static final int MystAniType_Connecting = 2;

	/**
	 * The single overlay instance, non-null from startLoading until stopLoading.
	 */
	static MyLoadingView mMyLoadingInstance = null;

    /**
     * Passed straight to ProgressDialog.setProgressStyle, where 0 and 1 are the spinner and
     * horizontal bar styles.
     */
    public static final int PROGRESS_SPINNER		= 0;
    public static final int PROGRESS_HORIZONTAL_BAR	= 1;

	// 모든 로딩 UI 관련한 공유 variable
	private static ProgressDialog	mProgressDlg	= null;
	private static Dialog			mIndicatorDlg	= null; // Indicator 은 같은 context/activity 안에서 1개만 띄우도록 한다.

	/**
	 * Frame animation taken from the ImageView's background in showImpl; showBackgrounImage starts
	 * it and hideImpl stops it.
	 */
	private AnimationDrawable MystAnimation;

	public interface ICancelListener
	{
		public void onCanceled();
	}

	public MyLoadingView(Activity in_owner, ViewGroup root_view, int inViewStyle)
	{
		ownerActivity = in_owner;
		root = root_view;
		mStyle = inViewStyle;
	}

	/**
	 * Inflates and attaches the overlay only when none is attached yet, so repeated calls add
	 * nothing.
	 */
	public void showImpl()
	{
		if (myGroup == null)
		{
			int myLayoutId = FunteroMain.getResId("layout", "my_loading");
			myGroup = (FrameLayout)View.inflate(ownerActivity, myLayoutId, null);

			if (myGroup != null)
			{	
				root.addView(myGroup);


				// 전체 터치가 안되도록 한다.
	    		myGroup.setOnTouchListener(new View.OnTouchListener()
	    		{
	    			@Override
	    			public boolean onTouch(View v, MotionEvent ev)
	    			{
	    				return true;
	    			}
	    		});

				// An alpha of 0 makes the overlay's backdrop fully transparent, yet the listener
				// above still makes it swallow every touch.
				int bg_alpha = 0; //Background alpha 값 0 ~ 255
				int aniViewId = FunteroMain.getResId("id", "loading_ani");
				int ani_data = FunteroMain.getResId("drawable", "loading_ani");

				// Looked up through the activity after addView, so the inflated ImageView can be
				// found once the overlay sits in the activity's view tree.
				ImageView aniView = (ImageView)ownerActivity.findViewById(aniViewId);
				if (aniView == null)
				{
					Log.e("WHAT", "---->showImpl aniView is Null");
				}
				if (ani_data == 0)
				{
					Log.e("WHAT", "---->showImpl drawable loading_ani Not Found");
				}
				aniView.setBackgroundResource(ani_data);
				MystAnimation = (AnimationDrawable)aniView.getBackground();
				
				myGroup.setBackgroundColor(Color.argb(bg_alpha, 0,0,0));
			}
		}
	}

	/**
	 * Expects showImpl to have set MystAnimation. Clearing myGroup lets a later showImpl inflate a
	 * fresh overlay.
	 */
	public void hideImpl()
	{
		MystAnimation.stop();
		root.removeView(myGroup);
		myGroup = null;
	}

	/**
	 * Starts the animation only while the shared instance exists.
	 */
	public void showBackgrounImage(boolean isShow)
	{
		if(mMyLoadingInstance != null)
		{
			MystAnimation.start();
		}
	}

	/**
	 * Returns the existing instance when one is open, so a later call's activity and style are
	 * ignored.
	 */
	public static MyLoadingView startLoading(Activity in_owner, int in_style)
	{
		if(mMyLoadingInstance == null) {
			// The overlay is added as the last child of the GL surface's root view.
			mMyLoadingInstance = new MyLoadingView(in_owner, (ViewGroup)GofManager.getInstance().GetGLSurface().getRootView(), in_style);
			if(mMyLoadingInstance != null) {
				mMyLoadingInstance.showImpl();
			}
		}

		return mMyLoadingInstance;
	}

	/**
	 * Clearing the instance after hiding lets the next startLoading build a new overlay.
	 */
	public static void stopLoading()
	{
		if(mMyLoadingInstance != null) {
			mMyLoadingInstance.hideImpl();
			mMyLoadingInstance = null;
		}
	}

	public static void setLoadingTitle(String title)
	{
	}

	/**
	 * Only changes a progress dialog that is open; otherwise the message is dropped.
	 */
	public static void setLoadingMsg(String msg)
	{
		if(mProgressDlg != null) {
			mProgressDlg.setMessage(msg);
		}
	}
	public static void showLoading(Context context, String title, String msg, boolean cancelable, ICancelListener listener)
	{
		MyLoadingView.showLoading(context, title, msg, cancelable, PROGRESS_SPINNER, listener);
	}

	/**
	 * An open dialog only gets the new title and message; this call's cancelable flag, style and
	 * listener apply only when a new dialog is created. A null context falls back to GofManager's
	 * activity.
	 */
	public static void showLoading(Context context, String title, String msg, boolean cancelable, int progress_style, ICancelListener listener)
	{
		if(mProgressDlg!= null) {
			mProgressDlg.setTitle(title);
			mProgressDlg.setMessage(msg);
		} else {
			showLoadingImpl(
				((context == null) ? GofManager.getInstance().GetActivity() : context),
				title, msg, 
				progress_style,
				cancelable,
				listener);
		}
	}

	private static void showLoadingImpl(
		Context context,
		String title, String msg,
		int style,
		boolean cancelable,
		final ICancelListener listener
		)
	{
		// The window is set to 400 by 300 pixels at half opacity before the dialog is shown.
		mProgressDlg = new ProgressDialog(context);
		mProgressDlg.setProgressStyle(style);
		WindowManager.LayoutParams param = mProgressDlg.getWindow().getAttributes();
		param.width = 400;
		param.height = 300;
		param.alpha = 0.5f;
		mProgressDlg.getWindow().setAttributes(param);

		mProgressDlg.setTitle(title);
		mProgressDlg.setMessage(msg);
		mProgressDlg.setCancelable(cancelable);

		// The cancel and dismiss listeners are registered only for cancelable dialogs, so a
		// non-cancelable dialog is cleared only by hideLoading.
		if(cancelable) {
			mProgressDlg.setOnCancelListener(new Dialog.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(listener != null) {
						listener.onCanceled();
					}
				}
			});

			mProgressDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mProgressDlg = null;
				}
			});
		}
		mProgressDlg.show();
	}

	/**
	 * Dismisses and forgets the dialog so the next showLoading creates a new one.
	 */
	public static void hideLoading()
	{
		if(mProgressDlg != null) {
			mProgressDlg.dismiss();
			mProgressDlg = null;
		}
	}

	public static void showIndicator(
		Context context,
		boolean with_background_dissolve,
		boolean cancelable, 
		final ICancelListener listener)
	{
		// While an indicator is open, further calls are ignored, including their listener.
		if(mIndicatorDlg == null) {
			showIndicatorImpl(
				((context == null) ? GofManager.getInstance().GetActivity() : context),
				with_background_dissolve, cancelable, listener
				);
		}
	}

	public static void hideIndicator()
	{
		if(mIndicatorDlg != null) {
			mIndicatorDlg.dismiss();
			mIndicatorDlg = null;
		}
	}

	public static void hideAll()
	{
		hideIndicator();
		hideLoading();
	}

	private static void showIndicatorImpl(
		Context context,
		boolean with_background_dissolve,
		boolean cancelable,
		final ICancelListener listener)
	{
		// Picks a style by name from the app's resources. getIdentifier returns 0 when the style
		// is missing, and the Dialog then uses the default dialog theme.
		int style_xml_id = context.getApplicationContext().getResources().getIdentifier(
			(with_background_dissolve ? "transdlgWithDimBack" : "transdlg"),
			"style",
			context.getApplicationInfo().packageName);

		mIndicatorDlg = new Dialog(context, style_xml_id);
		ProgressBar pb = new ProgressBar(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		mIndicatorDlg.addContentView(pb, params);

		mIndicatorDlg.setCancelable(cancelable);
		if(cancelable) {
			// As with the progress dialog, only a cancelable indicator clears its field on
			// dismiss; otherwise hideIndicator must be called.
			mIndicatorDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mIndicatorDlg = null;
				}
			});
			mIndicatorDlg.setOnCancelListener(new Dialog.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(listener != null) {
						listener.onCanceled();
					}
				}
			});
		}
		mIndicatorDlg.show();
	}

	/**
	 * Posts to the activity's UI thread, so it can be called from any thread. It creates the
	 * overlay if needed and starts its animation.
	 */
	public static void showView(final int inType) {
		final Activity gof_activity = GofManager.getInstance().GetActivity();

		gof_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MyLoadingView myView = MyLoadingView.startLoading(gof_activity, inType);
				if (myView != null) {
					myView.showBackgrounImage(true);
				}
			}
		});
	}

	/**
	 * Removes the overlay on the UI thread, and does nothing when none is open.
	 */
	public static void hideView()
	{
		final Activity gof_activity = GofManager.getInstance().GetActivity();

		gof_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				stopLoading();
			}
		});
	}
}
