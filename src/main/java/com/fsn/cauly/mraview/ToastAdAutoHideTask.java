/*
 * Runnable that attachView posts after autoHideSeconds. If the panel is still in the content view,
 * it slides it to the position where only its 40-unit edge shows: expand for top position,
 * collapse for bottom, skipping the call when expanded already matches. It returns early when
 * adContext or its context is null.
 */
package com.fsn.cauly.mraview;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

class ToastAdAutoHideTask implements Runnable {
    final ToastAd toastAd;

    ToastAdAutoHideTask(ToastAd adInstance) {
        this.toastAd = adInstance;
    }

    @Override
    public void run() {
        // A null adContext gives a null activity, and the checks below return.
        Activity activity = toastAd.adContext == null ? null : (Activity) toastAd.adContext.context;

        if (toastAd.adContext == null || toastAd.adContext.context == null || activity == null) {
            return;
        }

        ViewGroup root = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);

        if (root == null) {
            root = (FrameLayout) toastAd.getRootView().findViewById(android.R.id.content);
        }

        if (root != null) {
            // Checks containerId so a panel already removed by onStop is left alone.
            if (root.findViewById(toastAd.containerId) != null) {
                if (toastAd.topPosition) {
                    if (toastAd.expanded == false) {
                        toastAd.expand();
                    }
                } else {
                    if (toastAd.expanded == true) {
                        toastAd.collapse();
                    }
                }
            }
        }
    }

}
