/*
 * Forwards WebView callbacks to native code, passing the callback_key given at construction with
 * each call. Load start, load finish, dismissal and JavaScript calls pass straight through.
 * onShouldStartLoad first checks the manager's intent list and the mail and phone schemes, and
 * only then asks native code. Page errors are only logged.
 */
package com.dalritra.gof2d.sys;

import com.dalritra.gof2d.http.IWebViewListener;
import com.dalritra.gof2d.main.GofManager;
import com.dalritra.gof2d.utils.GofUtil;

/**
 * WebViewからのコールバックをJNIを通じてC/C++側の実装へ渡すためのラッパ
 */
class GofWebViewJNIListener implements IWebViewListener {
    // ネイティブ側のコールバック識別キー
    int callback_key;
    /**
     * Starts false and is never reset, so one listener forwards at most one dismissal.
     */
    boolean dismissed;

    public GofWebViewJNIListener(int handle) {
        callback_key = handle;
        dismissed = false;
        MyLog.log("WEBVIEW", "Callback Key registered. value=" + handle);
    }

    @Override
    public void onPageLoadStart(String url) {
        pageLoadStart(callback_key, url);
    }

    @Override
    public void onPageLoadFinish(String url) {
        pageLoadFinish(callback_key, url);
    }

    @Override
    public boolean onPageError(String url, int errorcode, String message) {
        // The native pageError is not called here; the error is logged and true is returned.
        MyLog.log("WEBVIEW", "TODO.onPageError : " + url + ", ecode=" + errorcode + ", emsg=");
        return true;
    }

    @Override
    public boolean onShouldStartLoad(String url) {
        // まず先にIntentリストと一致するかを確認
        if (GofManager.getInstance().checkWebViewUserIntentList(url)) return true;

        // メールと電話はここで処理
        final String mailtoLower = "mailto:";
        // The prefix checks are case-sensitive, so only all-lowercase or all-uppercase schemes are
        // handled here. A mixed-case scheme such as "Mailto:" falls through to native code, where
        // a nonzero result becomes true.
        final String mailtoUpper = "MAILTO:";
        final String telLower = "tel:";
        final String telUpper = "TEL:";
        // Only the scheme at the start counts, so a page whose query holds "tel:" still loads.
        if (url.startsWith(mailtoLower) || url.startsWith(mailtoUpper)) {
            // メール送信
            GofUtil.SendMail(GofManager.getInstance().GetActivity(), url);
            return true;
        } else if (url.startsWith(telLower) || url.startsWith(telUpper)) {
            GofUtil.MakeCall(GofManager.getInstance().GetActivity(), url);
            return true;
        }

        // それ以外はネイティブ側で判定
        return (shouldStartLoad(callback_key, url) != 0);
    }

    @Override
    public void onDismiss(String dismiss_value) {
        // 二重に通知しないようにフラグで制御
        if (!dismissed) {
            dismissed = true;
            dismiss(callback_key, dismiss_value);
        }
    }

    @Override
    public int onJavaScriptCall(String functionName, String arg) {
        return javaScriptCall(callback_key, functionName, arg);
    }

    private native void pageLoadStart(int callback_key, String url);

    private native void pageLoadFinish(int callback_key, String url);

    private native int pageError(int callback_key, String url, int errorcode, String errorMessage);

    private native int shouldStartLoad(int callback_key, String url);

    private native void dismiss(int callback_key, String dismiss_value);

    private native int javaScriptCall(int callback_key, String functionName, String arg);
}
