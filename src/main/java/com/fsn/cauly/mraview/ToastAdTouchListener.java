/*
 * Toggles the panel on each touch-down of the handle view: collapses it if expanded, expands it
 * otherwise. Returning false leaves the event unconsumed.
 */
package com.fsn.cauly.mraview;

import android.view.MotionEvent;
import android.view.View;

class ToastAdTouchListener implements View.OnTouchListener {
    final ToastAd toastAd;

    ToastAdTouchListener(ToastAd toastAd) {
        this.toastAd = toastAd;
    }


    @Override
    public boolean onTouch(View v, MotionEvent e) {

        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            if (toastAd.expanded) {
                toastAd.collapse();
            } else {
                toastAd.expand();
            }
        }

        return false;
    }
}
