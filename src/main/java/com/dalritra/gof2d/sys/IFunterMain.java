/*
 * Contract the engine uses on the hosting activity. It covers app metadata getters, custom WebView
 * creation and teardown, and platform-service launches. It also covers activity-result routing, GL
 * surface size changes, WebView GUI setup and back-key control. The activity-result methods key
 * each IActivityResultHandler by request code, so adding, starting and removing a handler all use
 * the same code. Back-key handling is split between enableDisableBackButton, which switches the
 * key on or off, and setBackButtonListener, which supplies the IBackButtonListener.
 */
package com.dalritra.gof2d.sys;

import android.content.Intent;
import android.view.ViewGroup;

import com.dalritra.gof2d.http.IJavaScriptBridge;
import com.dalritra.gof2d.http.IWebViewListener;

public interface IFunterMain {

    void requestAppEnv();

    /***
     * アプリのバージョンを設定
     * @param version
     */
    void setAppVersion(int version);

    /***
     * カスタムWebViewの生成要求
     */
    void createCustomView(String viewId,
                          IWebViewListener listener,
                          int callbackKey,
                          String[] uris,
                          boolean uriIsEncoded,
                          int viewOpt,
                          int viewSx,
                          int viewSy,
                          int viewEx,
                          int viewEy,
                          int bgColor);

    /***
     * カスタムWebViewの破棄
     * @param webviewObject
     */
    void closeCustomWebObject(Object webviewObject);


    String getStoreVersion();

    /***
     * プラットフォームサービス呼び出し
     * @param outHandler
     * @param parameterKey
     * @param argument
     */
    void launchPlatformService(long outHandler, String parameterKey, String argument);

    String getBundleId();

    String getAppId();


    String getDeviceToken();


    String getProductId();


    /**
     * 戻り値を処理するリスナを追加
     * @param requestCode
     * @param handler
     */
    void addActivityResultHandler(int requestCode, IActivityResultHandler handler);

    /**
     * アプリのActivity起動
     * @param requestCode
     * @param handler
     * @param intent
     */
    void startActivityForResult(int requestCode, IActivityResultHandler handler, Intent intent);

    /**
     * 戻り値を処理するリスナを除去
     * @param requestCode
     */
    void removeActivityResultHandler(int requestCode);

    // webview用
    ViewGroup onViewGUISetup(int parentId,
                             IJavaScriptBridge javaScriptBridge);

    /**
     * GLサーフェスのサイズ変更時に呼び出し
     * @param width
     * @param height
     */
    void onGLSurfaceChanged(int width, int height);


    /**
     * バックキーの有効/無効を設定
     * @param enable
     */
    void enableDisableBackButton(boolean enable);


    /**
     * バックキーリスナを設定
     * @param listener
     */
    void setBackButtonListener(IBackButtonListener listener);

}
