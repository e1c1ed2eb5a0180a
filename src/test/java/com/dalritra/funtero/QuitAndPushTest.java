/*
 * Covers the quit dialog that back opens, dialogs built from bitmaps, back listeners, engine
 * shutdown, push intents and askQuitApp. start sets GameServer to code 0 with a 94-pixel-wide
 * banner, launches with the given intent, waits for the engine and clears recorded started
 * activities, so later getNextStartedActivity checks see only what the test caused. back waits
 * until the dialog image has a bitmap because the banner arrives after the dialog is shown. close
 * runs the main activity through pause, stop and destroy and returns the engine log.
 */
package com.dalritra.funtero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.dalritra.gof2d.main.GofManager;
import com.dalritra.myView.MyImageDialog;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.GameServer;
import standin.StandInServer;
import standin.StartApp;

@RunWith(RobolectricTestRunner.class)
public class QuitAndPushTest {
	@After
	public void stopServers() {
		StandInServer.stopAll();
	}

	private static StartApp start(Intent push) throws Exception {
		GameServer.udcCode = 0;
		GameServer.bannerW = 94;
		GameServer.start();
		StartApp app = StartApp.launch(push).runSplash().showGame();
		app.awaitEngine("StartFramework(");
		app.hideGame();
		shadowOf(app.activity()).clearNextStartedActivities();
		return app;
	}

	/** Presses back and waits until the quit dialog's image has a bitmap. */
	private static Dialog back(StartApp app) throws Exception {
		app.activity().onBackPressed();
		Dialog dlg = ShadowDialog.getLatestDialog();
		// The banner image loads after the dialog appears, so the dialog is only returned once its
		// background is a BitmapDrawable.
		StartApp.idleUntil(() -> view(dlg, "browse_image").getBackground() instanceof BitmapDrawable);
		return dlg;
	}

	private static View view(Dialog dlg, String id) {
		return dlg.findViewById(FunteroMain.getResId("id", id));
	}

	private static Bitmap image(Dialog dlg) {
		return ((BitmapDrawable) view(dlg, "browse_image").getBackground()).getBitmap();
	}

	private static String close(StartApp app) throws Exception {
		// Pause, stop and destroy in that order, as the activity lifecycle runs them, and the log
		// afterwards is expected to end with destroyApp then ReleaseJNI.
		app.main.pause().stop().destroy();
		return app.engine();
	}

	private static Intent push(int cmd, String data) {
		// gofpush marks the intent as a push; fttcmd picks what happens (4 queues a message for
		// the engine, 3 opens the data in a browser) and fttdata carries the text.
		return new Intent().putExtra("gofpush", true).putExtra("fttcmd", cmd).putExtra("fttdata", data);
	}

	@Test
	public void backShowsServerBannerBrowseOpensPageQuitClosesApp() throws Exception {
		StartApp app = start(new Intent());
		Dialog dlg = back(app);
		assertTrue(app.engine().contains("procBackButtonNative()"));
		// A width of 94 matches bannerW, so the image came from the server.
		assertEquals(94, image(dlg).getWidth());

		view(dlg, "browse_button").performClick();
		assertEquals(GameServer.pageUrl, shadowOf(app.activity()).getNextStartedActivity().getDataString());
		assertFalse(app.activity().isFinishing());
		view(dlg, "quit_button").performClick();
		assertTrue(app.activity().isFinishing());
	}

	@Test
	public void serverDownShowsQuitDefaultBrowseFallsBackCloseOnlyDismisses() throws Exception {
		StartApp app = start(new Intent());
		StandInServer.stopAll();
		Dialog dlg = back(app);
		// With the servers down the dialog falls back to the quit_default drawable, compared by
		// width.
		Bitmap quitDefault = BitmapFactory.decodeResource(app.activity().getResources(), FunteroMain.getResId("drawable", "quit_default"));
		assertEquals(quitDefault.getWidth(), image(dlg).getWidth());

		view(dlg, "browse_button").performClick();
		// Browse is expected to open this fixed page when no server page was received.
		assertEquals("http://endingpopup.example:10005/Service/KR.aspx?ssn=34&market=12",
				shadowOf(app.activity()).getNextStartedActivity().getDataString());
		// The right upper close only dismisses the dialog; the activity stays open.
		view(dlg, "upper_close_button_right").performClick();
		assertFalse(dlg.isShowing());
		assertFalse(app.activity().isFinishing());
	}

	/** The go button of a dialog built from bitmaps: first in the row under the image. */
	private static View goButton(Dialog dlg) {
		// The dialog's whole view is the content's first child; its second child is the button
		// row, and the go button is first in it.
		ViewGroup whole = (ViewGroup) ((ViewGroup) dlg.findViewById(android.R.id.content)).getChildAt(0);
		return ((ViewGroup) whole.getChildAt(1)).getChildAt(0);
	}

	@Test
	public void dialogFromBitmapsShowsInItsAreaAndBrowsesOnlyToAGivenPage() throws Exception {
		StartApp app = start(new Intent());
		Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		Dialog dlg = new MyImageDialog(app.activity(), b, b, b, b, new Rect(0, 0, 300, 200), GameServer.pageUrl, true, null);
		dlg.show();
		assertTrue(dlg.isShowing());
		// The go button's row is expected to be as wide as the 300-pixel area given.
		assertEquals(300, ((View) goButton(dlg).getParent().getParent()).getLayoutParams().width);
		goButton(dlg).performClick();
		assertEquals(GameServer.pageUrl, shadowOf(app.activity()).getNextStartedActivity().getDataString());

		// With an empty page, go is expected to start no activity.
		dlg = new MyImageDialog(app.activity(), b, b, b, b, null, new String(""), true, null);
		dlg.show();
		goButton(dlg).performClick();
		assertNull(shadowOf(app.activity()).getNextStartedActivity());
	}

	@Test
	public void backListenerTakesKeyBeforeEngineAndDialog() throws Exception {
		StartApp app = start(new Intent());
		// A listener that returns true takes the key: the engine never sees procBackButtonNative
		// and no dialog opens.
		FunteroMain.mInstance.setBackButtonListener(() -> true);
		app.activity().onBackPressed();
		assertFalse(app.engine().contains("procBackButtonNative"));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void threeStartsBannerInFirstOnlyEachClosesCleanly() throws Exception {
		StartApp app = start(new Intent());
		back(app);
		// The banner kept from the first run is expected to remain after it closes and to be gone
		// after the next start, which never pressed back.
		File kept = new File(app.activity().getFilesDir(), "quit01.png");
		assertTrue(close(app).endsWith("destroyApp()\nReleaseJNI()\n"));
		assertTrue(kept.exists());

		assertTrue(close(start(new Intent())).endsWith("destroyApp()\nReleaseJNI()\n"));
		assertFalse(kept.exists());
		assertTrue(close(start(new Intent())).endsWith("destroyApp()\nReleaseJNI()\n"));
	}

	@Test
	public void bannerKeptFromLastRunShowsFromCache() throws Exception {
		StartApp app = start(new Intent());
		back(app);
		close(app);
		app = start(new Intent());
		// The width is changed only after the second start, and the dialog still shows 94, so the
		// banner is taken from what the first run kept.
		GameServer.bannerW = 30;
		assertEquals(94, image(back(app)).getWidth());
	}

	@Test
	public void pushesReachEngineInOrderBrowserOrNothing() throws Exception {
		StartApp app = start(push(4, "first"));
		// Each queued push raises the engine's count: 1 after the launch intent, 2 after the new
		// intent; messages then pop in arrival order and an empty queue gives an empty string.
		app.awaitEngine("NotifyGCMExist(1)");
		app.main.newIntent(push(4, "second"));
		app.awaitEngine("NotifyGCMExist(2)");
		GofManager engine = GofManager.getInstance();
		assertEquals("first", engine.PopPushMessage());
		assertEquals("second", engine.PopPushMessage());
		assertEquals("", engine.PopPushMessage());

		// Command 3 opens its data in a browser; a push marked false neither opens anything nor
		// queues a message.
		app.main.newIntent(push(3, "http://game.example/event"));
		assertEquals("http://game.example/event", shadowOf(app.activity()).getNextStartedActivity().getDataString());
		app.main.newIntent(push(4, "third").putExtra("gofpush", false));
		assertNull(shadowOf(app.activity()).getNextStartedActivity());
		assertEquals("", engine.PopPushMessage());
		assertFalse(app.engine().contains("NotifyGCMExist(3)"));
	}

	@Test
	public void askQuitAppShowsOkAndCancelOkCloses() throws Exception {
		StartApp app = start(new Intent());
		// Cancel leaves the app running; OK makes the activity finish.
		GofManager.getInstance().askQuitApp("Quit", "Leave the game?");
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Cancel", dlg.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StartApp.idle();
		assertFalse(app.activity().isFinishing());

		GofManager.getInstance().askQuitApp("Quit", "Leave the game?");
		dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("OK", dlg.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.idle();
		assertTrue(app.activity().isFinishing());
	}
}
