/*
 * Robolectric tests of the tracer's connect call. It sends the device ids, the activity code and
 * the vendor to a local server and passes the server's verdict to the event listener. With no
 * server running, only an HTTP log entry appears and the listener is not called. A third test pins
 * how the PUID is derived: from the Wi-Fi MAC when there is no device id, and from the device id
 * when there is one.
 */
package com.igaworks.AdPOPcornTracerSDK.cores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.oddm.android.utils.OddmUserToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;
import standin.TracerServer;

@RunWith(RobolectricTestRunner.class)
public class AdPOPcornTracerTest {
	private final List<String> results = new ArrayList<String>();
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		StandInServer.stopAll();
	}

	/**
	 * Shared by both connect tests. The listener turns each callback into "ok message code", so
	 * one string compares all three values.
	 */
	private void connect() {
		AdPOPcornTracer tracer = new AdPOPcornTracer("appkey1", "hashkey1", "vendor1", activity);
		tracer.setActivity(7);
		tracer.setLog(true);
		tracer.setEventListener((ok, message, code) -> results.add(ok + " " + message + " " + code));
		tracer.connect();
	}

	/** Runs the main looper until done holds, for at most 5 s. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void connectSendsDeviceIdsAndGivesServerVerdict() throws Exception {
		// The server is started with the same app key and hash key the tracer is built with.
		TracerServer.start("appkey1", "hashkey1");
		connect();
		await(() -> !results.isEmpty());
		// Exactly one callback, with ok true, message OK and code 1.
		assertEquals(Collections.singletonList("true OK 1"), results);
		Map<String, String> q = TracerServer.lastQuery;
		assertEquals(new ATGetPUID().getAESPuid(activity), q.get("puid"));
		assertEquals(OddmUserToken.getInstance(activity).getUserToken(), q.get("pudid"));
		assertEquals("7", q.get("activity"));
		assertEquals("vendor1", q.get("vendor"));
	}

	@Test
	public void serverDownIsOnlyLogged() throws Exception {
		// No server is started here, so the connection fails.
		connect();
		await(() -> !ShadowLog.getLogsForTag("ADPOPCORNHTTP_TAG").isEmpty());
		assertFalse(ShadowLog.getLogsForTag("ADPOPCORNHTTP_TAG").isEmpty());
		assertTrue(results.isEmpty());
	}

	@Test
	public void puidIsMd5OfImeiElseAesOfMac() throws Exception {
		ATGetPUID ids = new ATGetPUID();
		String mac = ((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		// Without a device id, both getters fall back to the AES form of the MAC.
		assertEquals(ATAESGetPuid.encrypt(mac), ids.getPUID(activity));
		assertEquals(ATAESGetPuid.encrypt(mac), ids.getAESPuid(activity));

		// Once a device id exists, getPUID takes its MD5 while getAESPuid encrypts it. "abc"
		// checks getMd5Value against the standard MD5 digest.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		assertEquals(ids.getMd5Value("356938035643809"), ids.getPUID(activity));
		assertEquals(ATAESGetPuid.encrypt("356938035643809"), ids.getAESPuid(activity));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", ids.getMd5Value("abc"));
	}
}
