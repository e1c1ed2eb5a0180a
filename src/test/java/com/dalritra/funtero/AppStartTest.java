/*
 * Checks the launcher's start: with code 0 and a set server URL, the splash is expected to show a
 * ProgressBar and an animated background, then the game view is expected to hold a MyGLSurfaceView
 * and the engine to receive its start-up calls in a fixed order.
 */
package com.dalritra.funtero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalritra.gof2d.view.MyGLSurfaceView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;
import standin.StandInServer;
import standin.StartApp;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@After
	public void stopServers() {
		StandInServer.stopAll();
	}

	@Test
	public void launcherShowsSplashThenGameViewAndStartsEngine() throws Exception {
		GameServer.udcCode = 0;
		GameServer.serverUrl = "http://game.example:10020/";
		GameServer.start();
		StartApp app = StartApp.launch().runSplash();

		SplashActivity splash = app.splash.get();
		assertTrue(splash.findViewById(FunteroMain.getResId("id", "update_progressBar")) instanceof ProgressBar);
		ImageView bg = splash.findViewById(FunteroMain.getResId("id", "splash_bg"));
		// The splash background is expected to be an AnimationDrawable set as the view's
		// background, not its image.
		assertTrue(bg.getBackground() instanceof AnimationDrawable);

		app.showGame();
		ViewGroup frame = (ViewGroup) ((ViewGroup) app.activity().findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(frame.getChildAt(0) instanceof MyGLSurfaceView);
		app.awaitEngine("StartFramework(");
		app.hideGame();
		// runLoop lines are stripped so only the one-time start-up calls and their order are
		// compared; the server URL must reach the engine before InitJNI.
		assertEquals("setServerUrl(http://game.example:10020/)\nInitJNI()\nCacheJNI()\nStartFramework(800, 480, false)\n",
				app.engine().replaceAll("runLoop\\(.*\\)\n", ""));
	}
}
