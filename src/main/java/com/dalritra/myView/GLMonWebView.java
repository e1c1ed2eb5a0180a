/*
 * Shows a queue of web pages one at a time in a WebView overlay inflated into a given root view,
 * moving to the next page whenever the close button or the back key is used. Both constructors
 * turn their input into a list of encoded URLs; loadUrl(int) then calls launchImpl, which binds
 * each view while its field is null and reuses it until Close tears the overlay down on the UI
 * thread. A per-URL hide-for-today mark is kept in SharedPreferences as the day's yyyyMMdd string,
 * and getLaunchidx skips marked URLs when picking the next page. Option bits in
 * GofWebViewSettings.Opt control JavaScript bridging, link handling, the cancelable loader and
 * whether the hide-for-today checkbox is offered.
 */
package com.dalritra.myView;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalritra.funtero.FunteroMain;
import com.dalritra.gof2d.http.GofJavaScriptBridge;
import com.dalritra.gof2d.http.GofWebViewSettings;
import com.dalritra.gof2d.http.IJavaScriptBridge;
import com.dalritra.gof2d.http.IWebViewListener;
import com.dalritra.gof2d.main.GofManager;
import com.dalritra.gof2d.sys.IBackButtonListener;
import com.dalritra.gof2d.sys.IFunterMain;
import com.dalritra.gof2d.sys.MyLog;
import com.dalritra.gof2d.utils.GofUtil;
import com.dalritra.util.FttIntegratedNoticeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Serves as the JavaScript bridge target: it is handed to GofJavaScriptBridge in launchImpl, so
 * page script can reach jsOnClose and jsCallAppMethod.
 */
public class GLMonWebView implements IJavaScriptBridge{
    /**
     * Name of the SharedPreferences file that maps each encoded URL to the yyyyMMdd day it was
     * hidden.
     */
    final String prefTag = "WebviewUrlInfo";
    GofWebViewSettings currentViewSetting = null; // 현재 보여지는 웹뷰의 옵션
    RelativeLayout myGroup = null; // 현재 뷰의 전체 레이아웃.
    /**
     * Container the overlay is added to; Close removes it from here.
     */
    ViewGroup root = null; 
    MyWebView wv = null;
    Activity ownerActivity = null;
    IFunterMain appMain = null;
    IWebViewListener mListener = null;
    /**
     * Recomputed on each launchImpl from Opt bit 0x1000; when false, jsCallAppMethod does nothing,
     * and if it is false when the WebView is set up, the bridge is not registered.
     */
    boolean interactWithJavaScript = true;

    ImageButton closeBtn = null;
    ImageButton notShown = null;
    TextView pagetxt = null;
    ImageView check_image = null;

    LinearLayout pageViewLayout = null;
    /**
     * Index of the page on screen; it indexes both urlList and, in notice mode, noticeInfos, which
     * are filled in the same order.
     */
    int curUrlIdx = 0;
    int urlNum = 0;

    ArrayList<FttIntegratedNoticeUtil.NoticeInfo> noticeInfos = null;
    /**
     * Last touch action seen; it is only logged.
     */
    int previousAction = -1;

    /**
     * Set only by the NoticeInfo constructor; it enables tap-to-open of the current notice's link.
     */
    boolean isIntegratedNotice = false;
    /**
     * Off-view start values, replaced by each ACTION_DOWN position and compared against the
     * ACTION_UP position.
     */
    float touchX = -100.0F;
    float touchY = -100.0F;
    ArrayList<String> urlList;

    public static GLMonWebView createMonWebView(Activity in_owner, ViewGroup root_view, IWebViewListener listener,  IFunterMain fm, GofWebViewSettings viewSetting, String[] urls, boolean isEncoded) {
        return new GLMonWebView(in_owner, root_view, listener, fm, viewSetting, urls, isEncoded);
    }

    public static GLMonWebView createMonWebView(Activity in_owner, ViewGroup root_view, IWebViewListener listener, IFunterMain fm, GofWebViewSettings viewSetting, ArrayList<FttIntegratedNoticeUtil.NoticeInfo> infos, boolean isEncoded) {
        return new GLMonWebView(in_owner, root_view, listener, fm, viewSetting, infos, isEncoded);
    }

    /**
     * Notice mode: takes each notice's url, encoding it with GofUtil.urlencode unless isEncoded
     * says it already is, and keeps a shallow copy of the notice list so links line up with
     * urlList by index.
     */
    public GLMonWebView(Activity in_owner, ViewGroup root_view, IWebViewListener listener, IFunterMain fm, GofWebViewSettings viewSetting, ArrayList<FttIntegratedNoticeUtil.NoticeInfo> infos, boolean isEncoded) {
        setValues(in_owner, root_view, listener, fm, viewSetting);
        urlList = new ArrayList<String>();
        if(isEncoded == true) {
            for(FttIntegratedNoticeUtil.NoticeInfo s : infos) {
                urlList.add(s.url);
            }
        } else {
            for(FttIntegratedNoticeUtil.NoticeInfo s : infos) {
                urlList.add(GofUtil.urlencode(s.url));
            }
        }
        urlNum = urlList.size();
        isIntegratedNotice = true;
        noticeInfos = new ArrayList<FttIntegratedNoticeUtil.NoticeInfo>(infos); // 복사본.
        MyLog.log("[Mon] GLMonWebView. url size = "+ urlList.size());
        for(int i = 0; i < urlList.size(); i++) {
            MyLog.log("[Mon] GLMonWebView. url " + i + " = " + urlList.get(i));
        }
    }
    /**
     * Plain mode: notice links are not used, and with isEncoded false each entry is encoded.
     */
    public GLMonWebView(Activity in_owner, ViewGroup root_view, IWebViewListener listener, IFunterMain fm, GofWebViewSettings viewSetting, String[] urls, boolean isEncoded) {
        setValues(in_owner, root_view, listener, fm, viewSetting);
        urlList = new ArrayList<String>();
        if(isEncoded == true) {
            // Wrapping Arrays.asList in a new ArrayList gives a separate, resizable list.
            urlList = new ArrayList<String>(Arrays.asList(urls));
        } else {
            for(String s : urls) {
                urlList.add(GofUtil.urlencode(s));
            }
        }
        urlNum = urlList.size();
        MyLog.log("[Mon] GLMonWebView. url size = "+ urlList.size());
        for(int i = 0; i < urlList.size(); i++) {
            MyLog.log("[Mon] GLMonWebView. url " + i + " = " + urlList.get(i));
        }
    }
    private void setValues(Activity in_owner, ViewGroup root_view, IWebViewListener listener, IFunterMain fm, GofWebViewSettings viewSetting) {
        currentViewSetting = viewSetting;
        ownerActivity = in_owner;
        mListener = listener;
        appMain = fm;
        root = root_view;
    }
    /**
     * urlIdx must be -1, which closes the view, or a valid index into urlList, since ArrayList.get
     * throws otherwise; stored URLs are already encoded, so true skips re-encoding.
     */
    public void loadUrl(int urlIdx) {
        if(urlIdx == -1) {
            Close(null);
        } else {
            curUrlIdx = urlIdx;
            MyLog.log("GLMultiWebview", "curUrlIdx = " + curUrlIdx + ", url = " + urlList.get(curUrlIdx));
            loadUrl(urlList.get(urlIdx), true);
        }
    }
    private void loadUrl(String url, boolean in_is_encoded)
    {
        String s_url = (in_is_encoded == false) ? GofUtil.urlencode(url) : url;
        launchImpl(s_url);
    }
    /**
     * Builds or reuses the overlay and loads the URL. Views are found through
     * ownerActivity.findViewById, so root must sit inside that activity's hierarchy.
     */
    private void launchImpl(String encoded_url) {
        final Activity activity = ownerActivity;

        final GofWebViewSettings view_setting = currentViewSetting;

        // A null setting leaves interaction on and makes every option bit below read as 0.
        interactWithJavaScript = (view_setting == null || (view_setting.Opt & 0x1000) == 0);

        final int view_opt = (view_setting == null) ? 0 : view_setting.Opt;
        final boolean notShownToday = (view_setting != null && 0x40000 == (view_setting.Opt & 0x40000));
        MyLog.log("launchImpl notShownToday = " + notShownToday);
        if( myGroup == null ) {
            int layoutId = FunteroMain.getResId("layout", "my_monwebview");
            // Inflated without a parent and then added to root, so the views inside become
            // reachable through ownerActivity.findViewById below.
            myGroup = (RelativeLayout) View.inflate(activity, layoutId, null);
            root.addView(myGroup);
        }

        // The WebView and its clients are set up only while wv is null, so view_opt and activity
        // captured here stay in force for later pages until Close clears wv.
        if( wv == null ) {
            int webViewId =  FunteroMain.getResId("id", "webview_mon");
            wv = (MyWebView)ownerActivity.findViewById(webViewId);

            wv.getSettings().setJavaScriptEnabled(true);
            wv.setVerticalScrollBarEnabled(true);
            wv.setHorizontalScrollBarEnabled(false);

            wv.getSettings().setDefaultTextEncodingName("EUC_KR");
            wv.getSettings().setSupportZoom(false);
            wv.getSettings().setUseWideViewPort(true);
            wv.getSettings().setBuiltInZoomControls(false);
            // Pages are fetched from the network rather than the cache, so changed pages appear on
            // the next load.
            wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            if(view_setting != null) wv.setBackgroundColor(view_setting.bgColor);

            wv.setVerticalScrollbarOverlay(true);
            wv.getSettings().setLoadWithOverviewMode(true);
            wv.requestFocus(View.FOCUS_DOWN);

            wv.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    MyLog.log("Webview touched1. event.getActionMasked() = "+ event.getActionMasked()+ ", event.getAction() = " + event.getAction()+ ", previous action = "+ previousAction);
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        touchX = event.getX();
                        touchY = event.getY();
                    }
                    // Any press or release, including extra fingers, gives the WebView focus so it
                    // keeps receiving input.
                    switch(event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_POINTER_UP:
                        case MotionEvent.ACTION_POINTER_DOWN:
                        case MotionEvent.ACTION_UP:
                            if(!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }

                    if(isIntegratedNotice && event.getAction() == MotionEvent.ACTION_UP) {
                        // a tap (not a drag) opens the notice's link
                        if(Math.abs(touchX - event.getX()) < 10 && Math.abs(touchY - event.getY()) < 10) {
                            MyLog.log("Webview touched4");
                            // A null or empty link leaves the tap to the page alone.
                            if(noticeInfos.get(curUrlIdx).link != null && !noticeInfos.get(curUrlIdx).link.equals("")) {
                                MyLog.log("Webview touched5");
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(noticeInfos.get(curUrlIdx).link));
                                ownerActivity.startActivity(i);
                            }
                        }
                    }
                    previousAction = event.getAction();
                    // Returning false lets the WebView still handle every touch, so scrolling and
                    // in-page clicks keep working.
                    return false;
                }
            });
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    MyLog.log("GLMultiWebView", "Webview loading URL: " + url);
                    super.onPageStarted(view, url, favicon);

                    // With Opt bit 0x10000 the loading indicator can be cancelled, and cancelling
                    // closes the whole view rather than just stopping the load.
                    boolean cancelable = ((view_opt & 0x10000) != 0 );

                    if( cancelable ) {
                        MyLog.log("GLMultiWebView", "Cancelable");
                        MyLoadingView.showIndicator(activity, false, true, new MyLoadingView.ICancelListener() {
                            public void onCanceled() {
                                MyLog.log("GLMultiWebView", "onCanceled");
                                Close(null);
                            }
                        });
                    } else {
                        MyLoadingView.showIndicator(activity, false, false, null);
                    }

                    if(mListener != null)
                        mListener.onPageLoadStart(url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true tells WebView not to load the URL itself. Bit 0x4000 blocks
                    // navigation outright, and bit 2 hands the URL to the external browser.
                    // Otherwise the listener's answer is returned unchanged, or false when there
                    // is no listener, so the WebView loads it.
                    boolean result = true;

                    if((view_opt & 0x4000) != 0) {
                        // loading blocked: result stays true
                    } else if((view_opt & 2) != 0) {
                        GofManager.getInstance().openUrlWithBrowser(url);
                    } else {
                        result =  (mListener != null ? mListener.onShouldStartLoad(url) : false);
                    }
                    return result;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Hidden both here and in onReceivedError, so the indicator shown in
                    // onPageStarted is cleared on either outcome.
                    MyLoadingView.hideIndicator();

                    if(mListener != null)
                        mListener.onPageLoadFinish(url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    MyLoadingView.hideIndicator();

                    MyLog.log("GLMultiWebView", "ERROR. code=" + errorCode + ", url=" + failingUrl + ", msg=" + description);
                    if(mListener != null)
                        mListener.onPageError(failingUrl, errorCode, description);
                }
            });


            // Returning false from each handler leaves alert, confirm and prompt dialogs to
            // WebView's default handling.
            wv.setWebChromeClient(new WebChromeClient(){
                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    return false;
                }

                @Override
                public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                    return false;
                }

                public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                    return false;
                }
            });

            wv.getSettings().setUseWideViewPort(true);
            wv.getSettings().setLoadWithOverviewMode(true);
            // Together with wide viewport and overview mode, the minimal initial scale starts the
            // page zoomed out to fit the view's width.
            wv.setInitialScale(1);

            if( interactWithJavaScript ) {
                // Exposes this object to page script under the name android. It is added only at
                // WebView setup, so a later change of bit 0x1000 only affects jsCallAppMethod.
                wv.addJavascriptInterface(new GofJavaScriptBridge(this), "android");
            }
        }

        // The close button moves to the next page rather than only closing; see OnProc_CloseBtn.
        if ( closeBtn == null ) {
            int closeBtnId =  FunteroMain.getResId("id", "btn_close_mon");
            closeBtn = (ImageButton)ownerActivity.findViewById(closeBtnId);

            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyLog.log("GLMultiWebView", "close button clicked");

                    OnProc_CloseBtn();
                }
            });
        }

        if ( notShown == null) {
            int notShownId =  FunteroMain.getResId("id", "btn_shown_check_mon");
            notShown = (ImageButton)ownerActivity.findViewById(notShownId);
            // With Opt bit 0x40000 the button is hidden and gets no listener, so check_image never
            // becomes visible and no URL is marked.
            if(notShownToday == true) {
                notShown.setVisibility(View.INVISIBLE);
            } else {
                notShown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyLog.log("GLMultiWebView", "notshown button clicked");
                        // Toggles the check mark; its visibility is the only record of the choice
                        // until the close button reads it.
                        if(check_image.getVisibility() == View.VISIBLE) {
                            check_image.setVisibility(View.INVISIBLE);
                        } else {
                            check_image.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
        if ( check_image == null ) {
            int check_imageId =  FunteroMain.getResId("id", "check_image_mon");
            check_image = (ImageView)ownerActivity.findViewById(check_imageId);
            // Starts unchecked each time the views are bound.
            check_image.setVisibility(View.INVISIBLE);
        }
        // Reinstalled for every page; the back key acts like the close button, and returning true
        // consumes the key.
        this.appMain.setBackButtonListener(new IBackButtonListener() {
            public boolean processBack() {
                OnProc_CloseBtn();
                return true;
            }
        });

        wv.loadUrl(encoded_url);
        MyLog.log("GLMultiWebView", "url: " + encoded_url);
    }
    /**
     * If checked, stores today's date for the current URL so isShow hides it until the day
     * changes. After the last page it closes. Otherwise getLaunchidx picks the next showable index
     * from curUrlIdx + 1: with 4 URLs, the view at index 1 and index 2 hidden today, index 3 is
     * loaded, and -1 closes.
     */
    private void OnProc_CloseBtn() {
        if(check_image.getVisibility() == View.VISIBLE) {
            final WebviewUrlInfo info = new WebviewUrlInfo(urlList.get(curUrlIdx)); //다음날 00시 00분부터 뜨게
            saveUrlInfo(info);
        }
        check_image.setVisibility(View.INVISIBLE);
        MyLog.log("[Mon] CloseBtn Clicked. curUrlIdx = " + curUrlIdx);
        if(curUrlIdx == urlList.size() - 1) {
            Close(null);
        } else {
            curUrlIdx = getLaunchidx(curUrlIdx + 1);
            if(curUrlIdx == -1) {
                Close(null);
            } else {
                loadUrl(curUrlIdx);
            }
        }
    }
    /**
     * Clears the back listener at once and again on the UI thread, then removes the overlay and
     * nulls the cached views so the next launchImpl inflates and binds them afresh. The close
     * button, back key and loader cancel all pass null as closeArg.
     */
    public void Close(String closeArg) {
        appMain.setBackButtonListener(null);

        ownerActivity.runOnUiThread(new Runnable() {
            public void run() {
                appMain.setBackButtonListener(null);

                root.removeView(myGroup);
                wv = null;
                myGroup = null;
                closeBtn = null;
                notShown = null;
                check_image = null;

                if (mListener != null) {
                    mListener.onDismiss(closeArg);
                }
            }
        });
    }
    /**
     * Called from page script; the page-supplied argument reaches onDismiss unchanged.
     */
    public void jsOnClose(String closeArg) {
        Close(closeArg);
    }

    /**
     * When a setting is present, noticeJump treats param as a page index and loads it. A
     * non-numeric param or a null methodName throws; the exception is swallowed and the call falls
     * through to the listener like any other method.
     */
    public void jsCallAppMethod(String methodName, String param) {
        if(interactWithJavaScript) {
            if(mListener != null) {
                try{
                    if(methodName.equals("noticeJump")&&currentViewSetting != null) {
                        loadUrl(Integer.valueOf(param).intValue());
                        return;
                    }
                }
                catch(Exception e){

                }
                mListener.onJavaScriptCall(methodName, param);
            }
        }
    }


    /**
     * The key is the encoded URL and the value is the day it was hidden; commit writes
     * synchronously, so the mark is stored before the next page is chosen.
     */
    private void saveUrlInfo(WebviewUrlInfo info) {
        SharedPreferences prefs = FunteroMain.getMainActivity().getSharedPreferences(
                 prefTag, FunteroMain.getMainActivity().MODE_PRIVATE);

        SharedPreferences.Editor edi = prefs.edit();
        edi.putString(info.getUrl(), info.getyyyymmdd());
        edi.commit(); //yyyymmdd가 차이가 나야 보이게 한다.


    }
    /**
     * Returns true when no mark exists (the default "-1") or when the mark is from another day, in
     * which case the stale entry is removed. It returns false only when the mark equals today's
     * string.
     */
    private boolean isShow(String inUrl) {
        SharedPreferences prefs = FunteroMain.getMainActivity().getSharedPreferences(
                prefTag, FunteroMain.getMainActivity().MODE_PRIVATE);
        String storeTime = prefs.getString(inUrl, "-1");
        MyLog.log("[Mon] isShow inUrl = " + inUrl);
        boolean result = true;
        if(!storeTime.equals("-1")) {
            String now = getNowTimeString();
            MyLog.log("[Mon] isShow storeTime = " + storeTime);
            MyLog.log("[Mon] isShow now = " + now);
            if(!now.equals(storeTime)){ //지금 날짜와 다르면
                removeUrlInfo(inUrl, prefs.edit()); //지운다.
            }
            else {
                result = false;
            }
        }
        return result;
    }
    /**
     * Returns the index to show next, or -1 when there is none. With Opt bit 0x40000 no marks are
     * checked and the index wraps by modulo. Otherwise it scans forward from pinidx and returns
     * the first URL that isShow accepts, so a start at or past the end gives -1; stale marks met
     * on the way are deleted by isShow.
     */
    public int getLaunchidx(int pinidx) { //한번에 들어오는 url이 0부터 순서대로 들어온다고 가정.
        int inidx = pinidx;
        if(urlList.size() == 0) {
            MyLog.log("[GLMonWebview] urlList.size() == 0");
            inidx = -1;
        } else if(currentViewSetting != null && 0x40000 == (currentViewSetting.Opt & 0x40000)) {
            //urlList.size() = 10, inidx = 11
            inidx = pinidx % urlList.size();
        } else {
            if(inidx < urlList.size()) {
                while(inidx != urlList.size()) {
                    if(isShow(urlList.get(inidx))) {
                        return inidx;
                    }
                    ++inidx;
                }
                inidx = -1;
            } else {
                inidx = -1;
            }
        }
        return inidx;
    }
    private void removeUrlInfo(String inUrl, SharedPreferences.Editor edit) {
        edit.remove(inUrl).commit();
    }

    /**
     * Holds the mark written by saveUrlInfo. Its date is taken once at construction, and only url
     * and yyyyMMdd are persisted.
     */
    class WebviewUrlInfo{
        private String url;
        private int notShown;
        private String yyyymmdd;
        public WebviewUrlInfo(String inUrl) {
            url = inUrl;
            notShown = 1;
            yyyymmdd = getNowTimeString();
        }
        public String getUrl() {
            return url;
        }
        public void setUrl(String url) {
            this.url = url;
        }
        public int getNotShown() {
            return notShown;
        }
        public void setNotShown(int notShown) {
            this.notShown = notShown;
        }
        public String getyyyymmdd() {
            return yyyymmdd;
        }
        public void setyyyymmdd(String yyyymmdd) {
            this.yyyymmdd = yyyymmdd;
        }
    }
    /**
     * Formats the current moment as eight digits for year, month and day in the device's default
     * time zone, so a hide-for-today mark stops matching at local midnight.
     */
    private String getNowTimeString() {
        SimpleDateFormat format = new SimpleDateFormat ( "yyyyMMdd");
        Date date = new Date();
        return format.format(date);
    }
}
