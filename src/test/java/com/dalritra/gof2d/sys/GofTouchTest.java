package com.dalritra.gof2d.sys;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import com.dalritra.gof2d.EngineSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GofTouchTest extends EngineSide {
	private static final int DOWN = MotionEvent.ACTION_DOWN, MOVE = MotionEvent.ACTION_MOVE, UP = MotionEvent.ACTION_UP;
	/**
	 * 0x100 puts pointer index 1 in the action's pointer-index bits.
	 */
	private static final int DOWN_1 = MotionEvent.ACTION_POINTER_DOWN | 0x100, UP_1 = MotionEvent.ACTION_POINTER_UP | 0x100, CANCEL = MotionEvent.ACTION_CANCEL;

	/** Dispatches a touch at event time t to the game view: pointer i at (xy[2i], xy[2i+1]). */
	private void touch(long t, int action, int... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		gm.GetGLSurface().dispatchTouchEvent(MotionEvent.obtain(0, t, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Waits for a frame that hands the engine these events: count, then per event session, kind, x, y, last x, last y. */
	private void frame(String events) throws Exception {
		// The count goes in decimal ahead of the hex, and only a prefix is matched, so a string
		// may stop after the events of interest.
		app.awaitEngine("runLoop(" + Integer.parseInt(events.substring(0, 2), 16) + ", " + events);
	}

	@Test
	public void touchesReachTheEngineInFrames() throws Exception {
		touch(1000, DOWN, 100, 200);
		// "00" is the session and "01" a down; x and y are four hex digits each, low byte first,
		// so 100, 200 becomes 6400 c800. A first event has last 0, 0.
		frame("01" + "0001" + "6400c800" + "00000000");
		touch(1030, MOVE, 300, 200);
		// A move is 04, with the last place 100, 200.
		frame("01" + "0004" + "2c01c800" + "6400c800");
		touch(1040, UP, 300, 200);
		frame("01" + "0002" + "2c01c800" + "2c01c800");
	}

	@Test
	public void moveThrottleMultiTouchAndHook() throws Exception {
		GofTouch touches = (GofTouch) gm.getTouchManager();
		synchronized (touches.getLock()) { // all in one frame
			touch(1000, DOWN, 10, 20);
			touch(1010, MOVE, 11, 20); // under 18 ms after the last event
			touch(1030, MOVE, 12, 20);
			touch(1060, MOVE, 12, 20); // same place
			touch(1070, DOWN_1, 12, 20, 50, 60);
		}
		// Three events: the 1010 move (too soon) and the 1060 move (no change) are dropped, and
		// the 1030 move carries last 10, 20.
		frame("03" + "00010a001400" + "00000000" + "00040c001400" + "0a001400" + "010132003c00" + "00000000");
		touch(1100, UP_1, 12, 20, 50, 60);
		touch(1110, UP, 12, 20);
		// off from the next frame: a second finger is ignored
		gm.enableMultiTouch(false);
		frame("02");
		synchronized (touches.getLock()) {
			touch(2000, DOWN, 10, 20);
			touch(2010, DOWN_1, 10, 20, 50, 60);
		}
		frame("01" + "0001" + "0a001400");
		touch(2020, UP, 10, 20);
		gm.enableMultiTouch(true);

		gm.setTouchHookCB(5, 6);
		touch(3000, DOWN, 7, 8);
		gm.setTouchHookCB(0, 0);
		touch(3100, UP, 7, 8);
		// While hooked, the down goes to hookCB with both last values at Integer.MIN_VALUE; the up
		// after unhooking is not hooked.
		assertEquals("regTouchHookCB(5, 6)\nhookCB(0, 1, 7, 8, -2147483648, -2147483648)\nregTouchHookCB(0, 0)\n", calls());
	}

	@Test
	public void cancelledGestureAndFingersKeptOverAClear() throws Exception {
		touch(1000, DOWN, 10, 20);
		frame("01" + "0001");
		touch(1010, CANCEL, 10, 20);
		// A cancel is kind 10, with zeros for every place.
		frame("01" + "0010" + "00000000" + "00000000");
		touch(1020, DOWN, 30, 40);
		// After the cancel a new finger gets session 00 again.
		frame("01" + "00011e002800");
		touch(1030, UP, 30, 40);
		frame("01" + "0002");
		// two fingers down, sessions cleared, the second lifted and another put down in its place
		GofTouch touches = (GofTouch) gm.getTouchManager();
		synchronized (touches.getLock()) {
			touch(2000, DOWN, 10, 20);
			touch(2010, DOWN_1, 10, 20, 50, 60);
			touches.clearSessions();
			touch(2020, UP_1, 10, 20, 50, 60);
			touch(2030, DOWN_1, 10, 20, 70, 80);
			touch(2040, UP_1, 10, 20, 70, 80);
		}
		// Events before the clear are dropped. The new finger takes session 01 with the lifted
		// finger's 50, 60 as its last place.
		frame("02" + "010146005000" + "32003c00" + "010246005000" + "46005000");
	}
}
