package com.dalritra.gof2d.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.MotionEvent;

import com.dalritra.gof2d.main.GofManager;

/**
 * The game view: MyRenderer runs the native loop on the GL thread, and every touch goes to the
 * manager's GofTouch, whose queued events the renderer hands to native code each frame.
 */
public class MyGLSurfaceView extends FunterSurfaceView {
	private final GofManager mManager;
	private final MyRenderer mRenderer;

	public MyGLSurfaceView(Context context, GofManager mgr, boolean has_alpha) {
		super(context, has_alpha);
		mManager = mgr;
		// A translucent holder format lets what lies under the game show through its alpha.
		if (has_alpha) getHolder().setFormat(PixelFormat.TRANSLUCENT);
		mRenderer = new MyRenderer(mgr);
		// setRenderer starts the GL thread at once, so the renderer is built first.
		setRenderer(mRenderer);
	}

	public FunterSurfaceView.Renderer GetRenderer() {
		return mRenderer;
	}

	public void pauseTick() {
		mRenderer.pauseTick();
	}

	public void resumeTick() {
		mRenderer.resumeTick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mManager.getTouchManager().onTouchEvent(event);
	}
}
