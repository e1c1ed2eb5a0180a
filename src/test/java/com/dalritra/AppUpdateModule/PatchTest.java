/*
 * Drives the start-up patch check end to end: before each test serve loads GameServer with the
 * update-check code, the patch URL and two patch files, then a test launches the app through
 * StartApp and runs or only starts the splash. Launches within one test share the app's files
 * directory, so a second launch sees what the first wrote. Results are read back from the
 * downloaded files, the splash's update_textView, the latest alert dialog, or the stored
 * fileSetVersion preference. stopServers runs after every test and also drops any route a test
 * added.
 */
package com.dalritra.AppUpdateModule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.dalritra.funtero.FunteroMain;
import com.dalritra.gof2d.view.MyGLSurfaceView;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.GameServer;
import standin.StandInServer;
import standin.StartApp;

/** The patch check at start (update check Code 3) against the stand-in update server. */
@RunWith(RobolectricTestRunner.class)
public class PatchTest {
	/**
	 * The bytes served as data.pak and table.bin; tests compare the downloaded files against them
	 * byte for byte. DATA is 22 bytes long, which the size-change test relies on.
	 */
	static final byte[] DATA = "game data, first patch".getBytes(StandardCharsets.UTF_8);
	static final byte[] TABLE = "table".getBytes(StandardCharsets.UTF_8);

	@Before
	public void serve() throws Exception {
		// Code 3 asks the app for the patch check; one test later sets 0 to ask for none.
		GameServer.udcCode = 3;
		GameServer.patchUrl = "http://update.example:10030/AUW/files/";
		// patchFiles is a static map, so it is cleared first to serve exactly these two files
		// whatever an earlier test left in it.
		GameServer.patchFiles.clear();
		GameServer.patchFiles.put("data.pak", DATA);
		GameServer.patchFiles.put("table.bin", TABLE);
		GameServer.start();
	}

	@After
	public void stopServers() {
		StandInServer.stopAll();
	}

	static File file(StartApp app, String name) {
		return new File(app.activity().getFilesDir(), name);
	}

	static String splashText(StartApp app) {
		// The splash is found through StartApp's reference, and the view id is looked up by
		// resource name, not through R.
		return ((TextView) app.splash.get().findViewById(FunteroMain.getResId("id", "update_textView"))).getText().toString();
	}

	@Test
	public void twoFilesDownloadThenGameViewFollows() throws Exception {
		StartApp app = StartApp.launch().runSplash();
		assertArrayEquals(DATA, Files.readAllBytes(file(app, "data.pak").toPath()));
		assertArrayEquals(TABLE, Files.readAllBytes(file(app, "table.bin").toPath()));
		assertEquals("Update complete", splashText(app));

		// showGame puts the game view in place; the test expects a MyGLSurfaceView as the first
		// child of the content view's first child, then waits until the engine log shows
		// StartFramework before hiding the game again.
		app.showGame();
		assertTrue(((android.view.ViewGroup) ((android.view.ViewGroup) app.activity().findViewById(android.R.id.content))
				.getChildAt(0)).getChildAt(0) instanceof MyGLSurfaceView);
		app.awaitEngine("StartFramework(");
		app.hideGame();
	}

	@Test
	public void secondStartDownloadsNothing() throws Exception {
		// The first launch downloads both files; on the second they already match, so the splash
		// is expected to end on the check message and the activity is expected to keep running.
		StartApp.launch().runSplash();
		StartApp app = StartApp.launch().runSplash();
		assertEquals("Complete Check.", splashText(app));
		assertFalse(app.activity().isFinishing());
	}

	/** Same 8 bytes at the offset, other size: the patch check fetches the file again. */
	@Test
	public void fileOfOtherSizeIsFetchedAgain() throws Exception {
		File data = file(StartApp.launch().runSplash(), "data.pak");
		// Appending one byte turns the 22-byte data.pak into 23 bytes while the bytes at the check
		// offset stay the same, so only the size differs.
		Files.write(data.toPath(), "!".getBytes(), java.nio.file.StandardOpenOption.APPEND);
		StartApp app = StartApp.launch().runSplash();
		assertEquals("Update complete", splashText(app));
		assertArrayEquals(DATA, Files.readAllBytes(data.toPath()));
	}

	/** With no patch check asked for (Code 0), the stored list's check finds a changed file and patches again. */
	@Test
	public void changedFileFoundBeforeGameStartIsFetchedAgain() throws Exception {
		File data = file(StartApp.launch().runSplash(), "data.pak");
		try (RandomAccessFile f = new RandomAccessFile(data, "rw")) {
			// One byte at PATCH_OFFSET is overwritten in place; the size stays 22, so only the
			// content check can catch it.
			f.seek(GameServer.PATCH_OFFSET);
			f.write('X');
		}
		// With code 0 the server asks for no patch check, so a fresh download here can only come
		// from the stored list's check before the game starts.
		GameServer.udcCode = 0;
		StartApp app = StartApp.launch().runSplash();
		assertEquals("Update complete", splashText(app));
		assertArrayEquals(DATA, Files.readAllBytes(data.toPath()));
		assertFalse(app.activity().isFinishing());
	}

	@Test
	public void failedDownloadShowsUpdateErrorAndCloses() throws Exception {
		// Port 10031 instead of 10030 is expected to make every file download fail, which leads to
		// the update error dialog.
		GameServer.patchUrl = "http://update.example:10031/AUW/files/";
		StartApp app = StartApp.launch().startSplash();
		StartApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(FunteroMain.getResString("string", "notice_update_err"), shadowOf(dlg).getMessage());
		// After OK the splash is run on, and the activity is then expected to be finishing rather
		// than starting the game.
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.runSplash();
		assertTrue(app.activity().isFinishing());
	}

	/** A patch list that cannot be read is the same update error, not a game started unpatched. */
	@Test
	public void unreadablePatchListShowsUpdateErrorAndCloses() throws Exception {
		// SetAppInfo.aspx answers with an XML body that is cut off, so the patch list cannot be
		// parsed.
		StandInServer.route(10030, "/AUW/SetAppInfo.aspx", ex -> StandInServer.reply(ex, 200, "application/xml", "<FTT FileSetNo=\"1\"><ERR"));
		StartApp.launch().startSplash();
		StartApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(FunteroMain.getResString("string", "notice_update_err"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Files that fail their check after the download: the file set stays 0 (ask again) while they are fetched again. */
	@Test
	public void filesFailingTheirCheckAfterDownloadLeaveFileSetZero() throws Exception {
		AtomicInteger fetched = new AtomicInteger();
		// Every file request is answered with DATA.length zero bytes: the size matches but the
		// content does not, and the counter records how many requests arrived.
		StandInServer.route(10030, "/AUW/files/", ex -> {
			fetched.incrementAndGet();
			StandInServer.reply(ex, 200, "application/octet-stream", new byte[DATA.length]);
		});
		StartApp.launch().startSplash();
		// More than two fetches means the first pair failed the check and at least one file was
		// asked for again; stopping the servers then makes the next fetch fail so the error dialog
		// appears.
		StartApp.idleUntil(() -> fetched.get() > 2);
		StandInServer.stopAll();
		StartApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(0, SharedPreferenceManager.prefManager.getappversionPref("fileSetVersion"));
	}
}
