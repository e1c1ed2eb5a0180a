/*
 * Gives the inquiry panel a pressed look by swapping its background between the owner's two
 * inquiry drawables as touches start and end.
 */
package com.fsn.cauly.mraview;

import android.view.MotionEvent;
import android.view.View;

class PanelTouchListener implements View.OnTouchListener {
    final OfferwallContentView owner;

    PanelTouchListener(OfferwallContentView owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // Down shows the pressed drawable, and up or cancel puts back the normal one, so the
        // pressed look never outlasts the gesture.
        if (action == MotionEvent.ACTION_DOWN)
        {
            view.setBackgroundDrawable(this.owner.inquiryPressedBackground);
        }
        else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
        {
            view.setBackgroundDrawable(this.owner.inquiryBackground);
        }
        // Returning false lets the view's own touch handling, including click detection, still
        // run.
        return false;
    }
}
