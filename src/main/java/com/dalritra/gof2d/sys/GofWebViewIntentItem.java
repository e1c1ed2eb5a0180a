/*
 * Holds one intent command string, its value and the IWebViewListener tied to them, all set once
 * by the package-private constructor.
 */
package com.dalritra.gof2d.sys;

import com.dalritra.gof2d.http.IWebViewListener;

/**
 * インテントコマンドに対応する構築情報を識別するクラス
 */
class GofWebViewIntentItem {
    IWebViewListener listener;
    String intentCmd;
    String value;

    GofWebViewIntentItem(String cmd, String val, IWebViewListener l) {
        intentCmd = cmd;
        value = val;
        listener = l;
    }

}
