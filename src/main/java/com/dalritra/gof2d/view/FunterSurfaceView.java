/*
 * Two threads meet in the GLThread monitor. UI-thread callbacks write the surface, size, pause and
 * exit flags and then notify, while the GL thread waits on those flags, owns every EGL object and
 * renders outside the lock. setRenderer must run before any surface callback and before onPause or
 * onResume, all of which dereference mGLThread. surfaceDestroyed blocks the UI thread until the GL
 * thread has dropped its window surface, unless that wait is interrupted.
 */
package com.dalritra.gof2d.view;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.opengles.GL10;

/**
 * A SurfaceView that runs its Renderer on its own GL thread over an OpenGL ES 2 EGL context, like
 * GLSurfaceView: onSurfaceCreated once the context exists, onSurfaceChanged on each new surface or
 * size, then onDrawFrame continuously, at most one frame per 16 ms. The renderer gets no GL10
 * object (null); it calls GLES20 directly.
 */
public class FunterSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EglConfigInfo eglConfigInfo);
		void onSurfaceChanged(GL10 gl, int width, int height);
		void onDrawFrame(GL10 gl);
		void onExit();
		void logLastSwapDuration(long nanoTimeBeforeEglSwap, long nanoTimeAfterEglSwap);
	}

	/** The EGL config the surface was made with. */
	public static class EglConfigInfo {
		public final EGLConfig config;

		EglConfigInfo(EGLConfig in_config) {
			config = in_config;
		}
	}

	/**
	 * At 16 ms per frame, the loop tops out at 62.5 frames per second.
	 */
	private static final long FRAME_NANOS = 16000000L;

	private final boolean mHasAlpha;
	/**
	 * The GL thread reads this when it parks: true keeps the context across a pause while a
	 * surface still exists.
	 */
	private boolean mPreserveEGLContextOnPause = false;
	private GLThread mGLThread = null;

	public FunterSurfaceView(Context context, boolean has_alpha) {
		super(context);
		mHasAlpha = has_alpha;
		getHolder().addCallback(this);
	}

	public void setRenderer(Renderer renderer) {
		mGLThread = new GLThread(renderer);
		mGLThread.start();
	}

	public void setPreserveEGLContextOnPause(boolean preserve) {
		mPreserveEGLContextOnPause = preserve;
	}

	public void onPause() {
		mGLThread.setPaused(true);
	}

	public void onResume() {
		mGLThread.setPaused(false);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Passing the current size means this call alone raises no size change; surfaceChanged
		// supplies the real size.
		mGLThread.setSurface(true, mGLThread.width, mGLThread.height);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		mGLThread.setSurface(true, w, h);
	}

	/** Returns once the GL thread no longer draws on the surface. */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		synchronized (mGLThread) {
			mGLThread.setSurface(false, mGLThread.width, mGLThread.height);
			// Waits until the GL thread releases its surface, and stops early if that thread has
			// died or this wait is interrupted.
			while (mGLThread.eglSurface != EGL14.EGL_NO_SURFACE && mGLThread.isAlive()) {
				try {
					mGLThread.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		synchronized (mGLThread) {
			// The GL thread sees exit at its next locked check and leaves the loop, releasing the
			// surface and context before calling onExit.
			mGLThread.exit = true;
			mGLThread.notifyAll();
		}
		super.onDetachedFromWindow();
	}

	private class GLThread extends Thread {
		final Renderer renderer;
		boolean hasSurface = false;
		boolean paused = false;
		boolean sizeChanged = false;
		boolean exit = false;
		int width = 0;
		int height = 0;
		EGLDisplay display = EGL14.EGL_NO_DISPLAY;
		EGLConfig config = null;
		EGLContext context = EGL14.EGL_NO_CONTEXT;
		EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

		GLThread(Renderer in_renderer) {
			super("FunterGLThread");
			renderer = in_renderer;
		}

		synchronized void setSurface(boolean has_surface, int w, int h) {
			// The |= keeps a change pending until the GL thread consumes it. For example, going
			// from 0×0 to 1080×1920 sets it, and a repeat of 1080×1920 leaves it as it was.
			sizeChanged |= (w != width || h != height);
			hasSurface = has_surface;
			width = w;
			height = h;
			notifyAll();
		}

		synchronized void setPaused(boolean is_paused) {
			paused = is_paused;
			notifyAll();
		}

		@Override
		public void run() {
			long lastFrame = 0;
			while (true) {
				boolean changed;
				synchronized (this) {
					// The thread parks while there is no surface, while it is paused, or while
					// either size is zero. Each pass frees the window surface, frees the context
					// too unless it is preserved with a surface present, and then wakes any
					// waiting surfaceDestroyed.
					while (!exit && (!hasSurface || paused || width == 0 || height == 0)) {
						releaseSurface(!mPreserveEGLContextOnPause || !hasSurface);
						notifyAll();
						try {
							wait();
						} catch (InterruptedException e) {
							// An interrupt is treated as a request to exit.
							exit = true;
						}
					}
					if (exit) break;
					changed = sizeChanged;
					sizeChanged = false;
				}

				if (context == EGL14.EGL_NO_CONTEXT) {
					createContext();
					// A new context shares nothing with the old one, so the renderer must rebuild
					// its GL objects.
					renderer.onSurfaceCreated(null, new EglConfigInfo(config));
				}
				if (eglSurface == EGL14.EGL_NO_SURFACE) {
					eglSurface = EGL14.eglCreateWindowSurface(display, config, getHolder(), new int[] { EGL14.EGL_NONE }, 0);
					EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context);
					// A fresh surface always gets an onSurfaceChanged, even when its size is
					// unchanged.
					changed = true;
				}
				if (changed) renderer.onSurfaceChanged(null, width, height);

				// For example, a frame that began 10 ms ago gives wait = 6,000,000 ns, so sleep(6,
				// 0); a late frame skips the sleep.
				long wait = lastFrame + FRAME_NANOS - System.nanoTime();
				if (wait > 0) {
					try {
						Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
					} catch (InterruptedException e) {
						break;
					}
				}
				// The next deadline is taken before drawing, so draw and swap time count toward
				// the 16 ms.
				lastFrame = System.nanoTime();
				renderer.onDrawFrame(null);
				long before = System.nanoTime();
				EGL14.eglSwapBuffers(display, eglSurface);
				renderer.logLastSwapDuration(before, System.nanoTime());
			}
			synchronized (this) {
				releaseSurface(true);
				notifyAll();
			}
			renderer.onExit();
		}

		private void createContext() {
			display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
			int[] version = new int[2];
			EGL14.eglInitialize(display, version, 0, version, 1);
			int[] attribs = {
				EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
				EGL14.EGL_ALPHA_SIZE, mHasAlpha ? 8 : 0, EGL14.EGL_DEPTH_SIZE, 16,
				EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE };
			EGLConfig[] configs = new EGLConfig[1];
			int[] count = new int[1];
			// Only the first matching config is taken: 8-bit RGB, alpha of 8 or 0 depending on
			// has_alpha, 16-bit depth, and ES 2.
			EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0);
			config = configs[0];
			context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT,
					new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE }, 0);
		}

		private void releaseSurface(boolean with_context) {
			if (eglSurface != EGL14.EGL_NO_SURFACE) {
				// The context is unbound before the surface is destroyed, so neither stays current
				// on this thread.
				EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
				EGL14.eglDestroySurface(display, eglSurface);
				eglSurface = EGL14.EGL_NO_SURFACE;
			}
			if (with_context && context != EGL14.EGL_NO_CONTEXT) {
				EGL14.eglDestroyContext(display, context);
				context = EGL14.EGL_NO_CONTEXT;
			}
		}
	}
}
