/*
 * Shows a WebView inside a given root view group and passes its page events, URL decisions,
 * dismissal and JavaScript calls to an IWebViewListener. Every loadUrl goes to launchImpl, which
 * on first use builds and attaches the view, configured by the option bits of GofWebViewSettings,
 * and on later calls only navigates it. Close detaches the view on the UI thread and clears wv, so
 * the next load builds a fresh one. While the view is shown, it holds the app's back-button
 * listener.
 */
package com.dalritra.gof2d.http;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dalritra.gof2d.main.GofManager;
import com.dalritra.gof2d.sys.IBackButtonListener;
import com.dalritra.gof2d.sys.IFunterMain;
import com.dalritra.gof2d.sys.MyLog;
import com.dalritra.myView.MyLoadingView;
import com.dalritra.gof2d.utils.GofUtil;

public class GLWebView implements IJavaScriptBridge
{
	ViewGroup root = null;
	WebView wv = null;
	View child = null;
	Activity  ownerActivity = null;
	IFunterMain appMain = null;
	IWebViewListener mListener = null;
	boolean interactWithJavaScript = true;

	/**
		@param in_owner in_owner is the activity to run from/
	*/
	public GLWebView(Activity in_owner, ViewGroup root_view, IWebViewListener listener)
	{
		ownerActivity = in_owner;
		mListener = listener;
		appMain = GofManager.getInstance().GetAppMain();
		root = root_view;
	}

	public GLWebView(Activity in_owner, ViewGroup root_view, IWebViewListener listener, IFunterMain fm)
	{
		ownerActivity = in_owner;
		mListener = listener;
		appMain = fm;
		root = root_view;
	}

	public static GLWebView createWebView(Activity in_owner, ViewGroup root_view, IWebViewListener listener, IFunterMain fm)
	{
		return new GLWebView(in_owner, root_view, listener, fm);
	}

	public void loadUrl(String encoded_url)
	{
		launchImpl(encoded_url, null);
	}

	public void loadUrl(String url, boolean in_is_encoded)
	{
		// Unencoded URLs are encoded here because launchImpl expects an encoded one.
		launchImpl(in_is_encoded ? url : GofUtil.urlencode(url), null);
	}

	public void loadUrl(String url, boolean in_is_encoded, GofWebViewSettings view_setting)
	{
		launchImpl( in_is_encoded ? url : GofUtil.urlencode(url), view_setting );
	}

	/**
		@param in_url must be encoded. use [GofUtil.urlencode] to encode. 
	*/
	private void launchImpl(String in_url, GofWebViewSettings view_setting)
	{
		if (wv != null) { wv.loadUrl(in_url); return; } // a shown view only navigates
		// Bit 0x800 in Opt stops the back key from closing the view. With no settings, the view is
		// dismissable.
		final boolean dismissable = !( view_setting != null && (view_setting.Opt & 0x800) != 0 );
		final boolean has_area = (view_setting != null && view_setting.Area != null);
		// Bit 0x1000 turns off JavaScript interaction: the android interface is not added and
		// jsCallAppMethod ignores calls. This field is reset only when a view is built, not on
		// plain navigation.
		interactWithJavaScript = (view_setting == null || (view_setting.Opt & 0x1000) == 0);
		// Kept in a final local so the anonymous clients below read the options fixed at build
		// time.
		final int view_opt = view_setting == null ? 0 : view_setting.Opt;

		wv = new WebView(root.getContext())
		{
			boolean isDoubleTap = false;
			
			GestureDetector gd = new GestureDetector(root.getContext(), new GestureDetector.SimpleOnGestureListener()
			{
				
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					MyLog.log("GLWebView_DisableDubleTap","SimpleOnGestureListener_onDoubleTap");
					isDoubleTap = true;
					return true;
				}
				
				@Override
				public boolean onDoubleTapEvent(MotionEvent e) {
					MyLog.log("GLWebView_DisableDubleTap","SimpleOnGestureListener_onDoubleTapEvent");
					isDoubleTap = true;
					return true;
				}
			});
		
			
			// A double tap seen by the gesture detector is swallowed and reported as unhandled, so
			// the WebView never receives it. The flag is then cleared so the next touch passes
			// through.
			public boolean onTouchEvent(MotionEvent event)
			{
				boolean bConsumed = false;
				gd.onTouchEvent(event); 
				
				if (isDoubleTap)
				{
					// swallow the double tap instead of passing it to the web view
				    MyLog.log("GLWebView_DisableDubleTap", "cancle webview's onTouchEvent");
				    isDoubleTap = false;
				}
				else
				{
					bConsumed = super.onTouchEvent(event);
				}
				return bConsumed;
			}
		};

		// setup field
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setVerticalScrollBarEnabled(true);
		wv.setHorizontalScrollBarEnabled(false);
		wv.getSettings().setDefaultTextEncodingName("EUC_KR");
		wv.getSettings().setSupportZoom(false);
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setBuiltInZoomControls(false);
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		if (view_setting != null) wv.setBackgroundColor(view_setting.bgColor);

		wv.setVerticalScrollbarOverlay(true); 
		wv.requestFocus(View.FOCUS_DOWN);	
		// Requests focus on every press and release. It returns false so the WebView still handles
		// the touch normally.
		wv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

		// setup WebViewClient
		wv.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				MyLog.log("GLWebView",  "Webview loading URL: " + url);
				super.onPageStarted(view, url, favicon);
				
				// Bit 0x10000 gives the loading indicator a cancel action, which closes the view
				// with a null argument.
				boolean cancelable = ( (view_opt & 0x10000) != 0 );
				
				if(cancelable){
					MyLog.log("WEBVIEW","Cancelable");
					MyLoadingView.showIndicator(ownerActivity, false, true, new MyLoadingView.ICancelListener() {
						
						public void onCanceled() {
							MyLog.log("WEBVIEW","onCanceled");
							Close(null);
						}
					});
				}else{
					MyLoadingView.showIndicator(ownerActivity, false, false, null);
				}

				if (mListener != null) mListener.onPageLoadStart(url);
			};

			// A true return makes the WebView skip the navigation. Bit 0x4000 returns true with no
			// other action. Bit 2 sends the URL to the external browser and returns true.
			// Otherwise the listener decides, and with no listener the WebView loads the URL
			// itself.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				boolean doDefault = true;

				if ( (view_opt & 0x4000) != 0 )
				{
					doDefault = true;
				}
				else if ( (view_opt & 2) != 0 )
				{
					GofManager.getInstance().openUrlWithBrowser(url);
				}
				else
				{
					doDefault = (mListener != null) ? mListener.onShouldStartLoad(url) : false;
				}
				
				return doDefault;
			}
			

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// Both finishing and errors hide the indicator shown in onPageStarted.
				MyLoadingView.hideIndicator();
				if (mListener != null) mListener.onPageLoadFinish(url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);

				MyLoadingView.hideIndicator();

				MyLog.log("GLWEBVIEW", "ERROR. code="+errorCode+", url="+failingUrl+", msg="+description);
				if (mListener != null) mListener.onPageError(failingUrl, errorCode, description);
			}
			
			
			
		});
		
		wv.setWebChromeClient(new WebChromeClient()
		{
			// Each JavaScript dialog handler returns false, leaving alerts, confirms and prompts
			// to the WebView's default handling.
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
			{
				return false;
			}

			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
			{
				return false;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result)
			{
				return false;
			}
		});

		// handle back key
		appMain.setBackButtonListener(new IBackButtonListener()
		{
			public boolean processBack()
			{
				// Bit 0x8000 makes the back key do nothing while the view is up, yet still reports
				// it as handled.
				if ((view_opt & 0x8000) != 0 )
				{
					return true;
				}

				// Otherwise, back first walks the page history and closes a dismissable view only
				// once no history is left. True is returned in every case.
				if (wv.canGoBack()) wv.goBack();
				else if (dismissable && (view_opt & 0x800) == 0 ) Close(null);
				return true;
			}
		});

		// With an Area, the WebView takes the area's size and is offset by its left and top inside
		// a full-size RelativeLayout. Without one, it fills the root.
		if (has_area)
		{
			RelativeLayout rlo = new RelativeLayout(root.getContext());
			RelativeLayout.LayoutParams rlo_param = new RelativeLayout.LayoutParams(view_setting.Area.width(), view_setting.Area.height());
			rlo_param.leftMargin = view_setting.Area.left;
			rlo_param.topMargin = view_setting.Area.top;
			rlo.addView(wv, rlo_param);
			rlo.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			child = rlo;
		}
		else
		{
			wv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			child = wv;
		}

		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.setInitialScale(1);

		// setup JavaScriptBridge
		if (interactWithJavaScript) wv.addJavascriptInterface(new GofJavaScriptBridge(this), "android");
		root.addView(child);
		wv.loadUrl(in_url);
	
		MyLog.log("GLWebView",  "url: " + in_url);
	}

	public void Close(final String closeArg)
	{
		// The back listener is cleared at once on the caller's thread, then again on the UI thread
		// where the view is removed. onDismiss then receives closeArg, which is null for a
		// back-key or indicator close.
		appMain.setBackButtonListener(null);

		ownerActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				appMain.setBackButtonListener(null);
				root.removeView(child);
				wv = null;
				// Clearing wv makes the next launchImpl build a new view instead of navigating the
				// removed one.
				child = null;
				
				if (mListener != null) mListener.onDismiss(closeArg);
			}
		});
	}

	////////////////////////////////////////////////////////////////////////
	// JavaScript Bridge callback
	////////////////////////////////////////////////////////////////////////

	public void jsOnClose(String closeArg)
	{
		// Passes the page's close argument through to the listener's onDismiss.
		Close(closeArg);
	}

	@Override
	public void jsCallAppMethod(String method, String params)
	{
		// The call is dropped when bit 0x1000 was set or when there is no listener.
		if ( interactWithJavaScript && mListener != null )
			mListener.onJavaScriptCall( method, params );
	}
}
