package com.dalritra.gof2d.view;

import android.app.KeyguardManager;
import android.content.Context;

import com.dalritra.gof2d.main.GofManager;
import com.dalritra.gof2d.sys.IGofTouch;
import com.dalritra.gof2d.sys.MyLog;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws frames for FunterSurfaceView and hands queued touch input to the native loop once per
 * frame.
 */
class MyRenderer implements FunterSurfaceView.Renderer {
	public MyRenderer( GofManager in_mgr )
	{
		gofManager = in_mgr;
		gofTouch = gofManager.getTouchManager();
		skipDrawFrame = false;
		
		keyguardManager = (KeyguardManager)gofManager.GetActivity().getSystemService(Context.KEYGUARD_SERVICE);
	}
	
	private GofManager gofManager;
	private IGofTouch gofTouch;
	private boolean skipDrawFrame;
	private KeyguardManager keyguardManager;
	
	/**
	 * Taken under the touch lock so the flag changes in step with touch processing in onDrawFrame.
	 */
	public void pauseTick()
	{
		synchronized (gofTouch.getLock()) {
			skipDrawFrame = true;
		}
	}
	
	public void resumeTick()
	{
		synchronized (gofTouch.getLock()) {
			skipDrawFrame = false;
		}
	}
	
	/** Called when the surface is created or recreated. */
	@Override
	public void onSurfaceCreated(GL10 gl, FunterSurfaceView.EglConfigInfo eglConfigInfo )
	{
		MyLog.log("LIFE","[LIFECYCLE] MyRenderer.onSurfaceCreated");
	}

	/** Called when the surface changed size. */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		MyLog.log("LIFE","[LIFECYCLE] MyRenderer.onSurfaceChanged(w="+width+", h="+height+")");
		
		// While the keyguard restricts input, app view creation is skipped; it runs on a later
		// size change once unlocked.
		if( keyguardManager.inKeyguardRestrictedInputMode() ) {
			// 화면이 안켜진 상태임. 즉 대기 상태이므로 그냥 끝냄.
			MyLog.log("LIFE","[LIFECYCLE] MyRenderer. Screen has been locked. So wait!!");
		} else {
			gofManager.AppViewCreated(width, height);
			MyLog.log("LIFE","[LIFECYCLE] MyRenderer.onSurfaceChanged completed");		
		} 
	}

	/** Called to draw the current frame. */
	@Override
	public void onDrawFrame(GL10 gl)
	{
		int cnt;
		byte[] touchBuffer = null;
		// Touch events are drained even when drawing is paused, so they are consumed rather than
		// delivered later.
		synchronized (gofTouch.getLock()) {
			cnt = gofTouch.procTouchWithNoLock();	// 쓰레드로 돌때 사용하는 터치 이벤트 처리. 
			
			if( cnt > 0 ) touchBuffer = gofTouch.getTouchOutputBuffer(); // 컬백핸들러 때문에 치곡치곡 쌓인 이벤트들을 쓰레드 논으로 돌림
			
			// The return leaves the synchronized block, so the lock is released before any skipped
			// frame.
			if( skipDrawFrame ) return;
		}
		
		// the native side runs the frame (touch processing and drawing)
		runLoop(cnt,touchBuffer);
	}

	@Override
	public void onExit() {	}

	@Override
	public void logLastSwapDuration(long nanoTimeBeforeEglSwap, long nanoTimeAfterEglSwap) {
	}
	
	/****************************************************************************************
	 *	Private Functions.
	 ****************************************************************************/
	// JNI
	/** Called internally from onDrawFrame(). */
	private native void runLoop(int cnt, byte[] touchBuffer);
}
