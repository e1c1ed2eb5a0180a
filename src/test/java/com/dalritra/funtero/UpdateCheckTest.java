package com.dalritra.funtero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.GameServer;
import standin.StandInServer;
import standin.StartApp;

/** The splash's answers to the update check's Code, and to a check that fails. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	@After
	public void stopServers() {
		StandInServer.stopAll();
		// udcCode is static and shared by all tests, so it is reset after each one.
		GameServer.udcCode = 0;
	}

	/** The splash shows a dialog with this message and button; the tap closes the app. */
	static void closesAfterDialog(String message, String button) throws Exception {
		StartApp app = StartApp.launch().startSplash();
		StartApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dlg).getMessage());
		// Code 1 answers with "OK" and code 2 with "Update". A failed check also uses "OK".
		assertEquals(button, dlg.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The splash runs on after the tap, so the activity can reach finishing.
		app.runSplash();
		assertTrue(app.activity().isFinishing());
	}

	@Test
	public void code1ShowsServerMessageAndCloses() throws Exception {
		GameServer.udcCode = 1;
		GameServer.udcMsg = "Server maintenance until 6:00";
		GameServer.start();
		closesAfterDialog("Server maintenance until 6:00", "OK");
	}

	@Test
	public void code2ShowsUpdateNoticeAndCloses() throws Exception {
		GameServer.udcCode = 2;
		GameServer.udcMsg = "Version 1.1 is out";
		GameServer.start();
		closesAfterDialog("Version 1.1 is out", "Update");
	}

	@Test
	public void refusedConnectionShowsUpdateErrorAndCloses() throws Exception {
		// No server is started here, so the check's connection is refused.
		closesAfterDialog("The update check failed. Please try again later.", "OK");
	}

	/** An answer that is not the check's JSON (a maintenance page) fails the check the same way. */
	@Test
	public void unreadableAnswerShowsUpdateErrorAndCloses() throws Exception {
		GameServer.start();
		// This gives the check's path an HTML page with status 200, so the failure comes from the
		// content and not from the status.
		StandInServer.route(10030, "/1/updatechecker.aspx", ex -> StandInServer.reply(ex, 200, "text/html", "<html>Service unavailable</html>"));
		closesAfterDialog("The update check failed. Please try again later.", "OK");
	}
}
