/*
 * Runnable wrapper whose run method calls the share popup's showPopup.
 */
package com.igaworks.adpopcorn.activity.popup;

class PopupShowTask implements Runnable {
    final ShareActivity popup;

    PopupShowTask(ShareActivity shareDialog) { this.popup = shareDialog; }

    @Override
    public void run() {
        this.popup.showPopup();
    }
}
