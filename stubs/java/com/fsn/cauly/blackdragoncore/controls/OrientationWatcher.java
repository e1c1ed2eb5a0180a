package com.fsn.cauly.blackdragoncore.controls;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

/**
 * Stand-in of the Cauly SDK's orientation watcher (not the real SDK): an empty view that tells
 * its listener when the configuration (the orientation) changes.
 */
public class OrientationWatcher extends View {
	final OrientationListener listener;

	public OrientationWatcher(Context context, OrientationListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		listener.onLayoutChanged();
	}
}
