/*
 * Shows one overlay web view that pages through several URLs, with previous and next buttons, a
 * close button, a "don't show" toggle and page indicator dots. The constructor stores the URLs,
 * URL-encoding them unless they are marked as already encoded. Each loadUrl call sets the current
 * index; launchImpl creates the layout, WebView and buttons only when their fields are null,
 * refreshes the indicators and loads the page. Close passes the toggle state to native code, then
 * on the UI thread removes the layout, nulls every view field so the next load rebuilds them, and
 * notifies the listener. Bits in the settings' Opt field choose JavaScript bridging, a cancelable
 * loading indicator, link handling and hiding of the toggle button.
 */
package com.dalritra.myView;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalritra.funtero.FunteroMain;
import com.dalritra.gof2d.http.GofJavaScriptBridge;
import com.dalritra.gof2d.http.GofWebViewSettings;
import com.dalritra.gof2d.http.IJavaScriptBridge;
import com.dalritra.gof2d.http.IWebViewListener;
import com.dalritra.gof2d.main.GofManager;
import com.dalritra.gof2d.sys.IFunterMain;
import com.dalritra.gof2d.sys.MyLog;
import com.dalritra.gof2d.utils.GofUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class GLMultiWebView implements IJavaScriptBridge
{
	/**
	 * Inflated layout added to root. Null means nothing is attached yet, and Close sets it back to
	 * null.
	 */
	FrameLayout myGroup = null;
	ViewGroup root = null;
	/**
	 * Found through the activity by id, so it can only be found after myGroup has been added to
	 * root.
	 */
	MyWebView wv = null;
	Activity ownerActivity = null;
	
	
	IFunterMain appMain = null;
	IWebViewListener mListener = null;
	/**
	 * Recomputed on every launch from Opt bit 0x1000 and checked again in jsCallAppMethod. The
	 * bridge itself is registered only when the WebView is created.
	 */
	boolean interactWithJavaScript = true;
	
	ImageButton nextBtn = null;  
	ImageButton preBtn = null; 
	ImageButton closeBtn = null;
	ImageButton notShown = null;
	TextView pagetxt = null;
	ImageView check_image = null;
	/**
	 * One indicator per URL, plus urlNum-1 spacer views between them.
	 */
	ImageView[] pageView = null;
	View[] margin = null;
	LinearLayout pageViewLayout = null;
	int curUrlIdx = 0;
	int urlNum = 0;
	ArrayList<String> urlList = null;
	
	public static GLMultiWebView createMulitWebView(Activity in_owner, ViewGroup root_view, IWebViewListener listener, IFunterMain fm,
			String[] urls, boolean isEncoded) {
		return new GLMultiWebView(in_owner, root_view, listener, fm, urls, isEncoded);
	}
	
	/**
	 * urls must hold at least one entry: with none, urlNum-1 is -1 and allocating margin throws.
	 */
	public GLMultiWebView(Activity in_owner, ViewGroup root_view, IWebViewListener listener, IFunterMain fm,
			String[] urls, boolean isEncoded)
	{
		ownerActivity = in_owner;
		mListener = listener;
		appMain = fm;
		root = root_view;
		
		urlList = new ArrayList<String>();
		if(isEncoded)
			urlList = new ArrayList<String>(Arrays.asList(urls));
		else {
			for(String url : urls) {
				urlList.add(GofUtil.urlencode(url));
			}
		}
		
		urlNum = urlList.size();
		pageView = new ImageView[urlNum];
		margin = new View[urlNum-1];
	}
	
	/**
	 * urlIdx must lie in 0..urlNum-1, or urlList.get throws. true is passed because list entries
	 * are already encoded.
	 */
	public void loadUrl(int urlIdx, GofWebViewSettings view_setting) {
		curUrlIdx = urlIdx;
		MyLog.log("GLMultiWebview", "curUrlIdx = "+curUrlIdx + ", url = "+urlList.get(curUrlIdx));
		loadUrl(urlList.get(urlIdx), true, view_setting);
	}
	
	private void loadUrl(String url, boolean in_is_encoded, GofWebViewSettings view_setting)
	{
		launchImpl(in_is_encoded ? url : GofUtil.urlencode(url), view_setting);
	}
	
	private void launchImpl(final String encoded_url, final GofWebViewSettings view_setting)
	{
		final Activity activity = ownerActivity;

		// 0 when there are no settings, so every option bit reads as clear. The WebViewClient
		// below captures this value once, when it is created, so later loads with different
		// settings do not change link or indicator behaviour.
		int opt = view_setting != null ? view_setting.Opt : 0;
		
		// JavaScript interaction is disabled by the 0x1000 option bit
		interactWithJavaScript = view_setting == null || (view_setting.Opt & 0x1000) == 0;
		
		// Bit 0x40000 hides the toggle button, but only when that button is first looked up.
		final boolean notShownToday = (view_setting != null && 0x40000 == (view_setting.Opt & 0x40000));

		MyLog.log("notShownToday = "+notShownToday);
		
		// The layout must be added to root before the findViewById lookups below can find its
		// children.
		if(myGroup == null) {
			int viewId = FunteroMain.getResId("layout", "my_multiwebview");
			
			myGroup = (FrameLayout)View.inflate(activity, viewId, null);
			
			root.addView(myGroup);
		}
		if(wv == null) {
			
			int resId = FunteroMain.getResId("id", "webview");
			
			wv = (MyWebView) ownerActivity.findViewById(resId);
			
			wv.getSettings().setJavaScriptEnabled(true);
			wv.setVerticalScrollBarEnabled(true);
			wv.setHorizontalScrollBarEnabled(false);
			wv.getSettings().setDefaultTextEncodingName("EUC_KR");
			wv.getSettings().setSupportZoom(false);			
			wv.getSettings().setUseWideViewPort(true);
			wv.getSettings().setBuiltInZoomControls(false);				
			wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			
			if(view_setting != null) wv.setBackgroundColor(view_setting.bgColor);
			
			wv.setVerticalScrollbarOverlay(true);
			wv.requestFocus(View.FOCUS_DOWN);
			// Gives the WebView focus on every press or release. Returning false leaves the touch
			// for the WebView to handle normally.
			wv.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getActionMasked()) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_POINTER_DOWN:
						case MotionEvent.ACTION_POINTER_UP:
							if (!v.hasFocus()) {
								v.requestFocus();
							}
							break;
					}
					return false;
				}
			});
			wv.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					MyLog.log("GLMultiWebView", "Webview loading URL: " + url);
					super.onPageStarted(view, url, favicon);
					
					// With bit 0x10000 the loading indicator can be cancelled, and cancelling
					// closes the whole view with a null argument.
					boolean cancelable = ((opt & 0x10000) != 0);
					
					if(cancelable) {
						MyLog.log("GLMultiWebView", "Cancelable");
						MyLoadingView.showIndicator(activity, false, true, new MyLoadingView.ICancelListener() { @Override
							public void onCanceled() { MyLog.log("GLMultiWebView", "onCanceled"); GLMultiWebView.this.Close(null); }
						});
					}
					else
						MyLoadingView.showIndicator(activity, false, false, null);

					if(mListener != null) 
						mListener.onPageLoadStart(url);
				}
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					boolean ret = true;
					// With bit 0x4000 set, nothing in this block runs and true is returned, so the
					// WebView ignores every navigation. Otherwise bit 2 sends the URL to the
					// external browser, and without bit 2 the listener's answer decides. With no
					// listener, false lets the WebView load the page itself.
					if((opt & 0x4000) == 0) {
						// 0x2 option bit: open links in the external browser
						if((opt & 2) != 0)
							GofManager.getInstance().openUrlWithBrowser(url);
						else
							ret = mListener != null ? mListener.onShouldStartLoad(url) : false;
					}
					return ret;
				}
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					MyLoadingView.hideIndicator();
					
					if(mListener != null) 
						mListener.onPageLoadFinish(url);
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					MyLoadingView.hideIndicator();
					
					MyLog.log("GLMultiWebView", "ERROR. code="+errorCode+", url="+failingUrl+", msg="+description);
					
					if(mListener != null) 
						mListener.onPageError(failingUrl, errorCode,description);
				}
			});
			

			// Returning false from each handler leaves alerts, confirms and prompts to the
			// WebView's default handling.
			wv.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onJsAlert(WebView view, String url, String message, android.webkit.JsResult result) {
					return false;
				}

				@Override
				public boolean onJsConfirm(WebView view, String url, String message, android.webkit.JsResult result) {
					return false;
				}

				@Override
				public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, android.webkit.JsPromptResult result) {
					return false;
				}
			});


			wv.getSettings().setUseWideViewPort(true);
			wv.getSettings().setLoadWithOverviewMode(true);
			wv.setInitialScale(1);
			
			// Exposes this object to page scripts under the name "android", but only if JavaScript
			// interaction is enabled when the WebView is created.
			if(interactWithJavaScript)
				wv.addJavascriptInterface(new GofJavaScriptBridge(this), "android");
			
		}
		if(preBtn == null) {
			int btnId = FunteroMain.getResId("id", "btn_pre");
			preBtn = (ImageButton)ownerActivity.findViewById(btnId);
			// With a single URL there is no paging, so the button is hidden and gets no listener.
			if(urlList.size() > 1) {
				preBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						MyLog.log("GLMultiWebView", "pre button button clicked");
						// Wraps backwards, e.g. with 3 URLs at index 0: -1 becomes 2.
						curUrlIdx -= 1;
						if(curUrlIdx < 0) {
							curUrlIdx = urlNum - 1;
						}
						else
							curUrlIdx %= urlNum;
						// Re-enters launchImpl, which skips creation because the fields are set,
						// then refreshes the indicators and loads the new URL.
						loadUrl(curUrlIdx, view_setting);
					}
				});
			}
			else {
				preBtn.setVisibility(View.INVISIBLE);
			}
		}

		if(nextBtn == null) {
			int btnId = FunteroMain.getResId("id", "btn_next");
			nextBtn = (ImageButton)ownerActivity.findViewById(btnId);
			if(urlList.size() > 1) {
				nextBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						MyLog.log("GLMultiWebView", "next button clicked");
						// Wraps forwards, e.g. with 3 URLs at index 2: 3 % 3 gives 0.
						curUrlIdx += 1;
						curUrlIdx %= urlNum;
						loadUrl(curUrlIdx, view_setting);
					}
				});
			}
			else {
				nextBtn.setVisibility(View.INVISIBLE);
			}
		}
		if(closeBtn == null) {
			int btnId = FunteroMain.getResId("id", "btn_close");
			closeBtn = (ImageButton)ownerActivity.findViewById(btnId);
			closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MyLog.log("GLMultiWebView", "close button clicked");
					Close(null);
				}
			});
		}
		
		if(notShown == null) {
			int btnId = FunteroMain.getResId("id", "btn_shown_check");
			notShown = (ImageButton)ownerActivity.findViewById(btnId);
			if(notShownToday) {
				notShown.setVisibility(View.INVISIBLE);
			}
			
			notShown.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					
					MyLog.log("GLMultiWebView", "notshown button clicked");
					
					// check_image is looked up after this block, but this listener runs only on a
					// later click, by which time it is set.
					if(check_image.getVisibility() == View.VISIBLE) {
						check_image.setVisibility(View.INVISIBLE);
					}
					else {
						check_image.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		
		if(check_image == null) {
			int imageId = FunteroMain.getResId("id", "check_image");
			check_image = (ImageView)ownerActivity.findViewById(imageId);
			check_image.setVisibility(View.INVISIBLE);
		}
		
		// Views are added only to null slots, so repeated loads do not duplicate them. After Close
		// the slots are null again, and new views go into the freshly inflated layout.
		if(urlList.size() > 1) {
			if(pagetxt == null) {
				int viewId = FunteroMain.getResId("id", "txt_page");
				pagetxt = (TextView)ownerActivity.findViewById(viewId);
				pagetxt.setVisibility(View.INVISIBLE);
			}
			if(pageViewLayout == null) {
				int viewId = FunteroMain.getResId("id", "view_page_layout");
				pageViewLayout = (LinearLayout) ownerActivity.findViewById(viewId);
			}
			
			for(int i=0; i<urlNum; i++) {
				ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT);
				if(pageView[i] == null) {
					pageView[i] = new ImageView(activity);
					pageView[i].setLayoutParams(param);
					pageViewLayout.addView(pageView[i],  param);
				}
				
				ViewGroup.LayoutParams param2 = new ViewGroup.LayoutParams(
						10,
						10);
				// A 10x10 spacer follows every dot except the last; 3 URLs give dot, gap, dot,
				// gap, dot.
				if( i < (urlNum-1)) {
					if(margin[i] == null) {
						margin[i] = new View(activity);
						margin[i].setLayoutParams(param2);
						pageViewLayout.addView(margin[i], param2);
					}
				}
			}
			
			int bgNshown = FunteroMain.getResId("drawable", "nshown_page");
			int bgShown = FunteroMain.getResId("drawable", "shown_page");
			for(int i=0; i<urlNum; i++) {               
				if(i == curUrlIdx) {
					pageView[i].setBackgroundResource(bgShown);
				}
				else {
					pageView[i].setBackgroundResource(bgNshown);
				}	
			}
			// For index 1 of 3 the text is "2 / 3". pagetxt was made invisible when it was looked
			// up.
			String txt = String.format("%d / %d", curUrlIdx+1, urlNum);
			pagetxt.setText(txt);
		}
		
		wv.loadUrl(encoded_url);		
		MyLog.log("GLMultiWebView", "url: " + encoded_url);
	}
	
	/**
	 * Implemented in native code. It receives true unless the toggle's check image is visible.
	 */
	private native void setMultiWebViewShown(boolean shown);
	
	/**
	 * Needs a prior load, since check_image is read before anything is posted. The view teardown
	 * goes through runOnUiThread so it happens on the UI thread, whichever thread calls Close,
	 * such as the loading-cancel callback or jsOnClose.
	 */
	public void Close(final String closeArg)
	{
		appMain.setBackButtonListener(null);

		
		// A visible check (the user ticked "don't show") sends false.
		setMultiWebViewShown(!(check_image.getVisibility() == View.VISIBLE));
		ownerActivity.runOnUiThread(new Runnable() { public void run() {
			appMain.setBackButtonListener(null);

			// Nulling every view field makes the next launchImpl inflate and wire everything
			// again. The arrays keep their length but lose their views.
			root.removeView(myGroup);
			wv = null;
			myGroup = null;
			nextBtn = null;
			preBtn = null;
			closeBtn = null;
			notShown = null;
			check_image = null;
			pagetxt = null;
			pageViewLayout = null;
			Arrays.fill(pageView, null);
			Arrays.fill(margin, null);

			if(mListener != null)
				mListener.onDismiss(closeArg);
			}}
		);
	}
	
	@Override
	public void jsOnClose(String closeArg) {
		Close(closeArg);
	}

	@Override
	public void jsCallAppMethod(String methodName, String argument) {
		// Forwarded only if JavaScript interaction was enabled by the latest launch.
		if(interactWithJavaScript && mListener != null)
			mListener.onJavaScriptCall(methodName, argument);
	}
	
}
