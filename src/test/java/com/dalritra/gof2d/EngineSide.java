package com.dalritra.gof2d;

import android.app.Activity;

import com.dalritra.gof2d.main.GofManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;

import standin.GameServer;
import standin.StandInServer;
import standin.StartApp;

/**
 * Test base: the app started under Robolectric up to a running engine, with the engine log emptied,
 * so that a test can act as the engine and read what reaches the engine stand-in.
 */
public abstract class EngineSide {
	protected StartApp app;
	protected GofManager gm;

	@Before
	public void startApp() throws Exception {
		GameServer.start();
		app = StartApp.launch().runSplash();
		// The hook runs after the splash and before showGame(), so the engine starts on the device
		// the test prepared.
		device(app.activity());
		app.showGame().awaitEngine("StartFramework(");
		gm = GofManager.getInstance();
		// The log is emptied, so calls() holds only what the test itself caused.
		Files.write(app.engineLog, new byte[0]);
	}

	/** The device as the test wants it, before the engine starts. */
	protected void device(Activity activity) {
	}

	@After
	public void stopApp() {
		app.hideGame();
		StandInServer.stopAll();
	}

	/**
	 * The cast is unchecked. The caller's target type picks T, and a wrong type fails only where
	 * the result is used.
	 */
	@SuppressWarnings("unchecked")
	protected <T> T service(String name) {
		return (T) gm.GetActivity().getSystemService(name);
	}

	/** A file in the documents dir. */
	protected File doc(String name) {
		return new File(gm.GetActivity().getFilesDir(), name);
	}

	/** The calls that reached the engine since the start, frames left out. */
	protected String calls() throws Exception {
		// runLoop lines come once a frame, so they are dropped to keep the expected strings
		// stable.
		return app.engine().replaceAll("runLoop\\(.*\\)\n", "");
	}
}
