/*
 * Starts a back-and-forth sliding animation of a view by changing its left margin. run captures
 * the view's layout params and schedules the first MarginAnimatorStep on the content's handler.
 * From then on, each step moves the margin and schedules the next one itself.
 */
package com.fsn.cauly.mraview;

import android.view.View;
import android.widget.RelativeLayout;

class MarginAnimator implements Runnable {

    final NativeContent content;
    RelativeLayout.LayoutParams layoutParams;
    /**
     * Direction of the next step; MarginAnimatorStep reads it and flips it at each end of the
     * range.
     */
    boolean movingRight;
    View view;
    int leftMarginMin;
    int leftMarginMax;
    int delay;

    public MarginAnimator(NativeContent nativeContent, View view, int leftMarginMin, int leftMarginMax, int delay)
    {
        this.content = nativeContent;
        this.movingRight = true;
        this.view = view;
        this.leftMarginMin = leftMarginMin;
        this.leftMarginMax = leftMarginMax;
        this.delay = delay;
    }

    @Override
    public void run() {
        // Read once at start and then changed in place by every step, so the view must already
        // hold RelativeLayout.LayoutParams or this cast throws.
        this.layoutParams = (RelativeLayout.LayoutParams) this.view.getLayoutParams();
        // Only the first step is posted from here.
        this.content.handler.postDelayed(new MarginAnimatorStep(this), this.delay);
    }
}
