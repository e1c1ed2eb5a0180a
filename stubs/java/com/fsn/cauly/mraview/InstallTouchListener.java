package com.fsn.cauly.mraview;

import android.graphics.drawable.Drawable;

/**
 * Stand-in of the Cauly SDK's detail action button touch handler (not the real SDK).
 */
class InstallTouchListener extends CancelTouchListener {
	InstallTouchListener(OfferwallDetailView owner) {
		super(owner);
	}

	@Override
	Drawable normal() {
		return owner.installBackground;
	}
}
