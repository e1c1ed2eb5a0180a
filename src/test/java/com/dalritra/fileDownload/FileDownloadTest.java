/*
 * Runs the engine's file downloads on a started app through the MyFileDownloadManager singleton
 * and, in one test, a MyFileDownloadTask built directly. Each download's end reaches the engine
 * log as onComplete with the object set in startApp and a result code: 1 for done, 2 for a missing
 * file and 0 for giving up. Failed downloads raise the download error dialog; tapOk and awaitNext
 * wait for each new dialog, since each retry fails on its own thread. Servers are stopped and
 * restarted mid-test to make tries fail or succeed.
 */
package com.dalritra.fileDownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.dalritra.myst2_google.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.GameServer;
import standin.StandInServer;
import standin.StartApp;

/** The engine's file downloads through MyFileDownloadManager, on the started app. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadTest {
	/**
	 * The size query asks the game server for a file of that many bytes.
	 */
	static final String FILE = "http://game.example:10020/file?size=";
	StartApp app;
	MyFileDownloadManager mgr;

	@Before
	public void startApp() throws Exception {
		GameServer.start();
		app = StartApp.launch().runSplash().showGame();
		app.awaitEngine("StartFramework(");
		app.hideGame();
		mgr = MyFileDownloadManager.getInstance();
		// 77 comes back as the first value of every onComplete call in the engine log.
		mgr.setObject(77);
	}

	@After
	public void stopServers() {
		StandInServer.stopAll();
	}

	@Test
	public void downloadsFileOfGivenSizeAndReportsMissingFile() throws Exception {
		assertTrue(mgr.getFreeSpaceSize() > 3000);
		mgr.fileDownloadStart(FILE + 3000, "dl/data.bin", 3000);
		app.awaitEngine("onComplete(77, 1)");
		byte[] data = Files.readAllBytes(new File(app.activity().getFilesDir(), "dl/data.bin").toPath());
		assertEquals(3000, data.length);
		// Byte i of the file holds i cut to a byte: 2999 is 11 times 256 plus 183, so the byte
		// read is (byte) 183, that is -73.
		assertEquals((byte) 2999, data[2999]);

		mgr.fileDownloadStart("http://game.example:10020/missing.bin", "missing.bin", 10);
		app.awaitEngine("onComplete(77, 2)");

		StandInServer.stopAll();
		mgr.fileDownloadStart(FILE + 3000, "dl/data.bin", 3000);
		// With the servers stopped, the third download of the same path and size is still expected
		// to report 1, and the missing file is expected to leave nothing behind.
		app.awaitEngine("onComplete(77, 1)\nonComplete(77, 2)\nonComplete(77, 1)");
		assertFalse(new File(app.activity().getFilesDir(), "missing.bin").exists());
	}

	@Test
	public void errorDialogRetriesOnOkAndGivesUpAfterElevenTries() throws Exception {
		StandInServer.stopAll();
		mgr.fileDownloadStart(FILE + 700, "a.bin", 700);
		// First try fails: tap OK, wait for the retry's own failure dialog, restart the server,
		// and tap OK again so the next retry succeeds.
		AlertDialog dialog = tapOk(null);
		awaitNext(dialog);
		GameServer.start();
		dialog = tapOk(dialog);
		app.awaitEngine("onComplete(77, 1)");

		StandInServer.stopAll();
		mgr.fileDownloadStart(FILE + 700, "b.bin", 700);
		// Eleven dialogs are tapped with no give-up reported before any of them; only after the
		// last tap is onComplete 0 expected.
		for (int i = 0; i < 11; i++) {
			assertFalse(app.engine().contains("onComplete(77, 0)"));
			dialog = tapOk(dialog);
		}
		app.awaitEngine("onComplete(77, 0)");
	}

	/** The retry that the error dialog's OK starts downloads off the UI thread, as the first try does. */
	@Test
	public void retryDownloadsOffTheUiThread() throws Exception {
		StandInServer.stopAll();
		List<String> got = new CopyOnWriteArrayList<String>();
		// The task is built with its own listener so the test can see which thread calls isPaused;
		// a call on the main looper is recorded as an event and makes the result list differ.
		new MyFileDownloadTask(app.activity(), new MyFileDownloadTask.IListener() {
			public void onOneFileDownloadComplete(int idx) {}
			public void onFileDownloadResult(int result) { got.add("result " + result); }
			public boolean isPaused() {
				if (Looper.getMainLooper().isCurrentThread()) got.add("read on the UI thread");
				return false;
			}
		}, Arrays.asList(new FileAttribute(FILE + 700, "d.bin", 700))).start();
		AlertDialog dialog = tapOk(null);
		awaitNext(dialog);
		GameServer.start();
		tapOk(dialog);
		StartApp.idleUntil(() -> !got.isEmpty());
		// Only the final result may be recorded: no isPaused read on the UI thread during the
		// first try or the retry.
		assertEquals("[result 1]", got.toString());
	}

	@Test
	public void pausedDownloadWaitsUntilResumed() throws Exception {
		mgr.setPaused(true);
		mgr.fileDownloadStart(FILE + 700, "c.bin", 700);
		// After half a second paused nothing may have reached the engine; resuming must let the
		// same download finish.
		Thread.sleep(500);
		StartApp.idle();
		assertFalse(app.engine().contains("onComplete("));
		mgr.setPaused(false);
		app.awaitEngine("onComplete(77, 1)");
	}

	/** Waits for the dialog after previous: the retry, which runs on its own thread, has failed. */
	private static void awaitNext(AlertDialog previous) throws Exception {
		StartApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
	}

	/** Waits for the download error dialog after previous, checks its text and taps OK. */
	private AlertDialog tapOk(AlertDialog previous) throws Exception {
		StartApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.activity().getString(R.string.notice_download_err), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.idle();
		return dialog;
	}
}
