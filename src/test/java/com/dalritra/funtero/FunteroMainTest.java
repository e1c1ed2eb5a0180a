/*
 * Checks what FunteroMain gives the engine: the app environment, clipboard copying, tracker
 * sessions, the push token, the device id, the notice web view and activity result handlers. The
 * class extends EngineSide and uses its gm bridge, app, calls log and service lookup, so every
 * test starts with the app and engine already running. uuid computes the id the app is expected to
 * derive from a given ANDROID_ID or IMEI.
 */
package com.dalritra.funtero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;

import com.dalritra.gcm.GcmManager;
import com.dalritra.gof2d.EngineSide;
import com.dalritra.gof2d.sys.IActivityResultHandler;
import com.dalritra.gof2d.sys.IFunterMain;
import com.igaworks.IgawCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StartApp;

@RunWith(RobolectricTestRunner.class)
public class FunteroMainTest extends EngineSide {
	private static String uuid(String of) {
		// A name-based UUID from the given bytes with its dashes removed, so 32 hex characters.
		return UUID.nameUUIDFromBytes(of.getBytes()).toString().replace("-", "");
	}

	@Test
	public void appIdentityAndEnvironment() throws Exception {
		gm.GetAppBridge().requestAppEnv();
		// requestAppEnv is expected to answer with a single setAppEnv call holding the app's name,
		// package names and version values.
		assertEquals("setAppEnv(Myst2, com.dalritra.myst2_google, com.dalritra.myst2_google, abcd1234, 1.0.0, 12)\n", calls());

		FunteroMain.CopyToClipboard("ID-42");
		ClipboardManager clip = service(Context.CLIPBOARD_SERVICE);
		assertEquals("ID-42", clip.getPrimaryClip().getItemAt(0).getText());
		// Copying is also expected to show this fixed toast text.
		assertEquals("클립 보드에 복사하였습니다.", ShadowToast.getTextOfLatestToast());

		// the tracker's sessions follow the main activity's resume and pause
		int open = IgawCommon.getOpenSessions();
		// Pausing the main activity closes one tracker session and resuming opens it again.
		app.main.pause();
		assertEquals(open - 1, IgawCommon.getOpenSessions());
		app.main.resume();
		assertEquals(open, IgawCommon.getOpenSessions());
	}

	@Test
	public void pushTokenReachesTheEngine() throws Exception {
		IFunterMain main = gm.GetAppBridge();
		// registered at the start: the engine asks for it
		StartApp.idleUntil(() -> main.getDeviceToken().startsWith("standin-"));
		String first = main.getDeviceToken();
		// a new registration while the engine runs is told to it
		Context context = app.activity().getApplicationContext();
		// Both stored registrations are cleared so startGCM has to register afresh and hand out a
		// new token.
		context.getSharedPreferences("GcmManager", Context.MODE_PRIVATE).edit().clear().commit();
		context.getSharedPreferences("standin.gcm", Context.MODE_PRIVATE).edit().clear().commit();
		GcmManager.getInstance().startGCM();
		app.awaitEngine("changedDeviceToken()");
		assertNotEquals(first, main.getDeviceToken());
	}

	/** The device's ANDROID_ID and IMEI, and the id the engine gets from them. */
	private String deviceId(String androidId, String imei) {
		Context context = app.activity().getApplicationContext();
		// ANDROID_ID and IMEI are set on the device before each read, so each call sees only the
		// pair given.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
		shadowOf((TelephonyManager) service(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
		return FunteroMain.getDeviceUUID();
	}

	@Test
	public void deviceIdFromUserIdElseAndroidIdElseImei() throws Exception {
		assertEquals(uuid("0123456789abcdef"), deviceId("0123456789abcdef", "356938035643809"));
		// the known bad ANDROID_ID: the IMEI, else a new random id marked with '!'
		assertEquals(uuid("356938035643809"), deviceId("9774d56d682e549c", "356938035643809"));
		String random = deviceId("9774d56d682e549c", null);
		assertTrue(random.matches("![0-9a-f]{32}"));
		assertNotEquals(random, FunteroMain.getDeviceUUID());

		// A saved user id wins over both device values and is returned as is, not hashed.
		FunteroMain.SaveUserID("user-7");
		assertEquals("user-7", FunteroMain.LoadUserID());
		assertEquals("user-7", FunteroMain.getDeviceUUID());
	}

	/** The notice list that the engine asks for unencoded is encoded once, each time it is shown. */
	@Test
	public void noticeListIsEncodedOnceEachTime() throws Exception {
		// Two passes, keys 40 and 41, check the URL is encoded once each time: ':' becomes %3A and
		// '/' becomes %2F, and a second encoding would turn '%' into %25.
		for (int key = 40; key < 42; key++) {
			gm.createCustomViewJNI("", key, "", false, 0x40000, 0, 0, 800, 480, 0xff000000);
			app.awaitEngine("GotWebViewJNI(" + key);
			WebView wv = app.activity().findViewById(FunteroMain.getResId("id", "webview_mon"));
			assertEquals("http://notice.example%3A10015%2Fn1.html", shadowOf(wv).getLastLoadedUrl());
			View close = app.activity().findViewById(FunteroMain.getResId("id", "btn_close_mon"));
			// Close is clicked twice and the next pass must still open the view with the same URL.
			close.performClick();
			close.performClick();
			StartApp.idle();
		}
	}

	@Test
	public void activityResultsGoToTheirHandlers() throws Exception {
		List<String> got = new ArrayList<String>();
		IActivityResultHandler handler = (request, result, data) -> got.add(request + ":" + result + ":" + data.getStringExtra("v"));
		Activity main = app.activity();
		// Request 3001 goes out through startActivityForResult and comes back through the shadow's
		// receiveResult; RESULT_OK arrives as -1.
		gm.GetAppBridge().startActivityForResult(3001, handler, new Intent("com.example.PICK"));
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(3001, request.requestCode);
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("v", "a"));
		gm.GetAppBridge().addActivityResultHandler(3002, handler);
		app.main.get().onActivityResult(3002, 5, new Intent().putExtra("v", "b"));
		// After removal, result 6 for 3002 is expected to reach no handler, so only two entries
		// are recorded.
		gm.GetAppBridge().removeActivityResultHandler(3002);
		app.main.get().onActivityResult(3002, 6, new Intent().putExtra("v", "c"));
		assertEquals("[3001:-1:a, 3002:5:b]", got.toString());
	}
}
