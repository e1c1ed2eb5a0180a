/*
 * Exposes two JavaScript-callable methods to a WebView page, and each dismisses the dialog passed
 * to the constructor.
 */
package com.fsn.cauly.blackdragoncore.webbridge;

import android.app.Dialog;
import android.webkit.JavascriptInterface;

public class SimpleWebBridge {
    Dialog dialog;

    public SimpleWebBridge(Dialog dialog) {
        this.dialog = dialog;
    }

    @JavascriptInterface
    public void appFinish() {
        dialog.dismiss();
    }

    @JavascriptInterface
    public void dismiss() {
        dialog.dismiss();
    }
}
