package com.fsn.cauly.blackdragoncore.utils;

import android.content.Context;
import android.widget.ScrollView;

/**
 * Stand-in of the Cauly SDK's observed scroll view (not the real SDK): tells its listener to show
 * when the end is in sight (or nothing scrolls), else to hide.
 */
public class ObservableScrollView extends ScrollView {
	VisibilityListener listener;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public void setScrollViewListener(VisibilityListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		update();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		update();
	}

	void update() {
		if (listener != null && canScrollVertically(1)) {
			listener.onHide();
		} else if (listener != null) {
			listener.onShow();
		}
	}
}
