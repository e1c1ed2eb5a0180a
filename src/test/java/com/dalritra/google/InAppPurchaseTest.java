/*
 * Drives GoogleActivity's IAP_ methods as the engine would, then compares the engine calls that
 * result with exact text. Before each test, GameServer is started and the app runs through its
 * splash into the game. The test waits for the engine's StartFramework( call, hides the game,
 * takes the GoogleActivity instance and notes the current length of the engine log. BillingService
 * static calls set up what the purchase page grants and what is already owned, and getPurchases
 * shows what remains. Each purchase page is built with Robolectric from the intent the store sent,
 * and its result is handed back through the shadow activity.
 */
package com.dalritra.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.vending.billing.BillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.GameServer;
import standin.StandInServer;
import standin.StartApp;

/** The engine's in-app purchase calls on the started app, over the billing service's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {
	private StartApp app;
	private GoogleActivity store;
	/**
	 * Length of the engine log at the end of setup; calls() starts reading from here, so calls
	 * made during start-up never show in the assertions.
	 */
	private int since;

	@Before
	public void startApp() throws Exception {
		// A static value that would otherwise carry over from the previous test, so it is set
		// before the server starts.
		GameServer.udcCode = 0;
		GameServer.start();
		app = StartApp.launch().runSplash().showGame();
		// The store is taken, and since is recorded, only after the engine has logged
		// StartFramework(, so start-up calls fall before since.
		app.awaitEngine("StartFramework(");
		app.hideGame();
		store = GoogleActivity.GetInstance();
		since = app.engine().length();
	}

	@After
	public void stopServers() {
		StandInServer.stopAll();
	}

	/** What reached the engine since the start, frames aside. */
	private String calls() throws Exception {
		// .* does not cross a newline, so each runLoop(...) line is removed on its own and only
		// the store events remain.
		return app.engine().substring(since).replaceAll("runLoop\\(.*\\)\n", "");
	}

	private void initStore() {
		store.IAP_InitStore();
		// Lets the store's setup work run before the test calls anything else on the store.
		StartApp.idle();
	}

	/** The purchase page that the flow started, run, and its result handed back as a device would. */
	private void returnFromPurchasePage() {
		ShadowActivity.IntentForResult buy = shadowOf(store).getNextStartedActivityForResult();
		// The purchase flow must start its page for a result with request code 2012.
		assertEquals(2012, buy.requestCode);
		// The page decides its own result from the intent it received, for example paid after
		// BillingService.payNextPurchase(); receiveResult then passes that result to the store's
		// onActivityResult.
		Activity page = Robolectric.buildActivity(BillingService.PurchasePage.class, buy.intent).create().get();
		shadowOf(store).receiveResult(buy.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
	}

	private void answerAgreeDialog(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The question is built from the item name and price given to IAP_Purchase: "Gems" and
		// 1100.
		assertEquals("Do you want to buy 'Gems' for 1100?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		StartApp.idle();
	}

	@Test
	public void agreeDialogAnsweredNoReportsCancel() throws Exception {
		initStore();
		store.IAP_Purchase(true, "t1", "gem10", "Gems", 1100);
		answerAgreeDialog(DialogInterface.BUTTON_NEGATIVE);
		// Declining reports event 4 alone, with no event 1 before it.
		assertEquals("setStoreKitEvent(4)\n", calls());
	}

	@Test
	public void agreedPurchaseLeftUnpaidReportsStartThenCancel() throws Exception {
		initStore();
		store.IAP_Purchase(true, "t2", "gem10", "Gems", 1100);
		answerAgreeDialog(DialogInterface.BUTTON_POSITIVE);
		// The second purchase adds no event and starts no extra page, so returnFromPurchasePage
		// answers t2's page, which returns unpaid and reports 4 after 1.
		store.IAP_Purchase("t2b", "gem10"); // ignored while the purchase page is open
		returnFromPurchasePage();
		assertEquals("setStoreKitEvent(1)\nsetStoreKitEvent(4)\n", calls());
	}

	@Test
	public void grantedPurchaseIsVerifiedThenConsumed() throws Exception {
		initStore();
		BillingService.payNextPurchase();
		store.IAP_Purchase("t3", "gem10");
		returnFromPurchasePage();
		String[] paid = BillingService.getPurchases().get(0);
		// The transaction id passed to IAP_Purchase comes back as the purchase's developerPayload.
		assertTrue(paid[0].contains("\"productId\":\"gem10\"") && paid[0].contains("\"developerPayload\":\"t3\""));
		// Order: the start event, then the purchase data and signature for verification, then
		// event 3.
		assertEquals("setStoreKitEvent(1)\ngotVerifyInfo(" + paid[0] + ", " + paid[1] + ")\nsetStoreKitEvent(3)\n", calls());

		store.IAP_Consume(paid[0], paid[1]);
		StartApp.idle();
		assertTrue(BillingService.getPurchases().isEmpty());
		// Consuming removes the purchase from the billing service and adds no engine call, so the
		// log is unchanged.
		assertEquals("setStoreKitEvent(1)\ngotVerifyInfo(" + paid[0] + ", " + paid[1] + ")\nsetStoreKitEvent(3)\n", calls());
	}

	@Test
	public void purchaseOwnedAtSetupIsKeptConsumedAndHandedToEngine() throws Exception {
		// A purchase owned before setup is consumed by initStore but is not reported to the engine
		// until asked for.
		String[] owned = BillingService.addOwnedPurchase("gem10", "t4");
		initStore();
		assertTrue(BillingService.getPurchases().isEmpty());
		assertEquals("", calls());

		assertTrue(store.IAP_ExistUnprocessedTransaction());
		String calls = calls();
		// Four records are kept under the keys tid-, sd-, sig- and proid- followed by the
		// transaction id; their order is not fixed, so each is checked with contains.
		assertEquals(4, calls.split("\n").length);
		for (String record : new String[] { "tid-t4, t4", "sd-t4, " + owned[0], "sig-t4, " + owned[1], "proid-t4, gem10" })
			assertTrue(calls.contains("RetrieveIapUnprocessedTransaction(" + record + ")\n"));

		store.IAP_RemoveUnprocessedTransaction("t4");
		assertFalse(store.IAP_ExistUnprocessedTransaction());
		// Removing by transaction id clears every key of that record and sends no further calls.
		assertEquals(calls, calls());
	}

	@Test
	public void paymentPageResultsReportVerifyFailureOrCancel() throws Exception {
		// Request code 2100 takes a separate path that needs no store setup: RESULT_CODE "100"
		// gives gotTTPVerifyInfo with the order number and then 3, "200" gives 5, and a cancel
		// with no intent gives 4.
		store.onActivityResult(2100, Activity.RESULT_OK, new Intent().putExtra("RESULT_CODE", "100").putExtra("ORDER_NO", "o1"));
		store.onActivityResult(2100, Activity.RESULT_OK, new Intent().putExtra("RESULT_CODE", "200").putExtra("ORDER_NO", "o2"));
		store.onActivityResult(2100, Activity.RESULT_CANCELED, null);
		assertEquals("gotTTPVerifyInfo(o1)\nsetStoreKitEvent(3)\nsetStoreKitEvent(5)\nsetStoreKitEvent(4)\n", calls());
	}

	@Test
	public void goDownloadStoreOpensStorePageOfPackage() {
		store.goDownloadStore("com.example.other");
		Intent page = shadowOf(store).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("market://details?id=com.example.other", page.getDataString());
	}

	@Test
	public void beforeSetupPurchasesReportServiceErrorAndConsumeDoesNothing() throws Exception {
		store.IAP_Purchase(false, "t5", "gem10", "Gems", 1100);
		store.IAP_Purchase("t5", "gem10");
		store.IAP_Consume("{\"productId\":\"gem10\",\"purchaseToken\":\"x\"}", "s");
		StartApp.idle();
		// Before setup, the two purchase calls produce these two 1032 reports between them, and
		// the consume adds nothing.
		assertEquals("setStoreKitEvent(1032)\nsetStoreKitEventWithMsg(1032, The purchase service is not available. : 1032)\n", calls());
	}

	@Test
	public void badPurchaseDataAndFailedConsumeReportFailure() throws Exception {
		initStore();
		store.IAP_Purchase("t6", "gem10");
		ShadowActivity.IntentForResult buy = shadowOf(store).getNextStartedActivityForResult();
		// A result whose purchase data is not JSON fails with code 5; consuming a token the
		// billing service does not own gives the same line, hence failed appears twice.
		shadowOf(store).receiveResult(buy.intent, Activity.RESULT_OK, new Intent().putExtra(BillingService.EXTRA_PURCHASE_DATA, "not json"));
		store.IAP_Consume("{\"productId\":\"gem10\",\"purchaseToken\":\"not-owned\"}", "s");
		StartApp.idle();
		String failed = "setStoreKitEventWithMsg(5, The purchase failed. : 5)\n";
		assertEquals("setStoreKitEvent(1)\n" + failed + failed, calls());
	}

	@Test
	public void partialUnprocessedRecordIsDropped() throws Exception {
		// Only the tid- key is written, leaving the record incomplete.
		store.getSharedPreferences("fttiap", 0).edit().putString("tid-t7", "t7").commit();
		assertFalse(store.IAP_ExistUnprocessedTransaction());
		// The check drops the partial record, which empties the whole fttiap preferences file, and
		// tells the engine nothing.
		assertTrue(store.getSharedPreferences("fttiap", 0).getAll().isEmpty());
		assertEquals("", calls());
	}
}
