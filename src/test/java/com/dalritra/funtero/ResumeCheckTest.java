/*
 * Tests that resuming the game after a pause runs the update check again only when the pause was
 * long enough, and holds the resume while the check runs. Each test runs the splash into the game
 * with server code 0, waits for the first frame and pauses, so SuspendFramework( is already in the
 * engine log before any resume. A long pause is simulated by moving SplashDialog.mPauseTime back
 * ten minutes. Whether the engine resumed is read from the log as a ResumeFramework( call.
 */
package com.dalritra.funtero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.GameServer;
import standin.StandInServer;
import standin.StartApp;

/** The update check again when the game comes back from a real pause. */
@RunWith(RobolectricTestRunner.class)
public class ResumeCheckTest {
	StartApp app;

	@Before
	public void startGame() throws Exception {
		// Reset before the server starts, so a code left over from another test cannot turn the
		// check into a notice.
		GameServer.udcCode = 0;
		GameServer.start();
		app = StartApp.launch().runSplash().showGame();
		app.awaitEngine("runLoop(");
		app.main.pause();
		// Every test relies on this precondition: the engine is suspended before any resume is
		// tried.
		assertTrue(app.engine().contains("SuspendFramework("));
	}

	@After
	public void stop() {
		app.hideGame();
		StandInServer.stopAll();
		GameServer.udcCode = 0;
	}

	boolean resumed() throws Exception {
		// Reads the whole log, so this turns true on the first ResumeFramework( call and then
		// stays true.
		return app.engine().contains("ResumeFramework(");
	}

	/** Resumes the game after a pause of ten minutes; the splash dialog asks the server again. */
	Dialog resumeAfterLongPause() throws Exception {
		// Moving the recorded pause time 10 * 60 * 1000 = 600000 ms into the past makes the resume
		// see a ten-minute pause without waiting for one.
		SplashDialog.mPauseTime -= 10 * 60 * 1000;
		app.main.resume();
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof SplashDialog && dlg.isShowing());
		assertTrue(dlg.findViewById(FunteroMain.getResId("id", "progressBar1")) instanceof ProgressBar);
		// While the check runs, the resume is held back from the engine.
		assertFalse(resumed());
		return dlg;
	}

	AlertDialog awaitAlert() throws Exception {
		// The alert appears only once the server's answer has been handled, so the loopers are
		// idled until one exists.
		StartApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void longPauseAsksServerAgainThenResumes() throws Exception {
		Dialog dlg = resumeAfterLongPause();
		// With code 0 the splash closes by itself, and only then does the engine get its resume.
		StartApp.idleUntil(() -> !dlg.isShowing());
		assertTrue(resumed());
	}

	@Test
	public void shortPauseResumesAtOnce() throws Exception {
		// mPauseTime is left as the pause set it, so the pause counts as short: the engine resumes
		// and no dialog is created.
		app.main.resume();
		assertTrue(resumed());
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void otherCodeAfterLongPauseShowsNewVersionAndCloses() throws Exception {
		// After a long pause, code 2 shows the fixed new-version text, and confirming finishes the
		// activity without a resume.
		GameServer.udcCode = 2;
		resumeAfterLongPause();
		AlertDialog alert = awaitAlert();
		assertEquals("A new version is available. Please update the app.", shadowOf(alert).getMessage());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.idle();
		assertTrue(app.activity().isFinishing());
		assertFalse(resumed());
	}

	@Test
	public void failedCheckAfterLongPauseOffersRetry() throws Exception {
		// With every server stopped, the connection fails and the alert offers a retry, with Quit
		// as the other choice.
		StandInServer.stopAll();
		resumeAfterLongPause();
		AlertDialog alert = awaitAlert();
		assertEquals("The update check failed. Please try again later.", shadowOf(alert).getMessage());
		assertEquals("Quit", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		// The server is restarted before the retry is tapped, so the second check succeeds and the
		// game resumes instead of closing.
		GameServer.start();
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// resumed() throws a checked exception, which the lambda cannot pass on, so the exception
		// is wrapped.
		StartApp.idleUntil(() -> {
			try {
				return resumed();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertFalse(app.activity().isFinishing());
	}

	@Test
	public void keyguardHoldsResumeUntilUnlock() throws Exception {
		KeyguardManager km = (KeyguardManager) app.activity().getSystemService(Context.KEYGUARD_SERVICE);
		// While the keyguard reports restricted input, the resume is held. It goes through only on
		// the user-present broadcast sent after unlocking.
		shadowOf(km).setinRestrictedInputMode(true);
		app.main.resume();
		StartApp.idle();
		assertFalse(resumed());
		shadowOf(km).setinRestrictedInputMode(false);
		app.activity().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		StartApp.idle();
		assertTrue(resumed());
	}
}
