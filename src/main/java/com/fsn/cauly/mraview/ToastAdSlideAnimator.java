/*
 * One frame of the panel slide, reposted every 10 ms on animHandler while ToastAd.stepsLeft is
 * positive. Each frame moves topMargin by progressPos, subtracting when downward is true. When the
 * steps run out it sets topMargin to targetTop, which absorbs the remainder dropped by the integer
 * division in animate.
 */
package com.fsn.cauly.mraview;

import android.widget.FrameLayout;

class ToastAdSlideAnimator implements Runnable {
    final ToastAd toastAd;
    final boolean downward;
    final int progressPos;

    ToastAdSlideAnimator(ToastAd toastAd, boolean downward, int progressPos) {
        this.toastAd = toastAd;
        this.downward = downward;
        this.progressPos = progressPos;
    }


    @Override
    public void run() {
        if (toastAd.stepsLeft > 0) {
            toastAd.stepsLeft--;
            FrameLayout.LayoutParams params
                    = (FrameLayout.LayoutParams) toastAd.adView.getLayoutParams();
            params.topMargin
                    = (downward) ? (params.topMargin - progressPos)
                    : (params.topMargin + progressPos);

            toastAd.adView.setLayoutParams(params);
            toastAd.animHandler.postDelayed(this, 10);
        } else {
            // 최종 위치에 정확히 밀착
            FrameLayout.LayoutParams params
                    = (FrameLayout.LayoutParams) toastAd.adView.getLayoutParams();
            params.topMargin = toastAd.targetTop;
            toastAd.adView.setLayoutParams(params);
        }
    }
}
