package com.fsn.cauly.mraview;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in of the Cauly SDK's detail cancel button touch handler (not the real SDK): the pressed
 * background while touched.
 */
class CancelTouchListener implements View.OnTouchListener {
	final OfferwallDetailView owner;

	CancelTouchListener(OfferwallDetailView owner) {
		this.owner = owner;
	}

	Drawable normal() {
		return owner.cancelBackground;
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		int action = e.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			v.setBackgroundDrawable(owner.pressedBackground);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			v.setBackgroundDrawable(normal());
		}
		return false;
	}
}
