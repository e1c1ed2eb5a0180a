package com.fsn.cauly.mraview;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

class IconTouchListener implements View.OnTouchListener {
    final OfferwallContentView owner;

    IconTouchListener(OfferwallContentView owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        ImageView imageView = (ImageView)view;
        int action = motionEvent.getAction();
        // Down shows headerIconPressedBitmap, and up or cancel restores headerIconBitmap, so the pressed
        // image never stays after the gesture ends.
        if (action == MotionEvent.ACTION_DOWN)
        {
            imageView.setImageBitmap(this.owner.headerIconPressedBitmap);
        }
        else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
        {
            imageView.setImageBitmap(this.owner.headerIconBitmap);
        }

        // Returning false leaves the event unconsumed, so the click listener still fires.
        return false;
    }
}
