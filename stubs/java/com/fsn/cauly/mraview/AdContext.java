package com.fsn.cauly.mraview;

import android.content.Context;
import android.view.View;

import com.fsn.cauly.BDAdProxy;

import java.util.concurrent.Executor;

/**
 * Stand-in of the Cauly SDK's per-ad context (not the real SDK): what one ad runs with, and the
 * way its views' events reach the core.
 */
public class AdContext {
	/** Content events beside the offerwall's own 107 (open) and 108 (closed). */
	public static final int LOADED = 1, FAILED = 2, CLOSED = 3, CLICKED = 4;

	public Context context;
	public Executor executor;
	public BDAdProxy core;
	public View container;
	public String appCode, title;
	public Object adSize, source, placementCode;
	public ScaleMode scaleMode;
	public boolean blocked, expanded, isReward, isExpanded;

	public AdContext(Context context) {
		this.context = context;
	}

	public void notifyEvent(int what, int arg, String msg) {
		if (core != null) {
			core.onContentEvent(what, arg, msg);
		}
	}

	public View getContainer() {
		return container;
	}
}
