/*
 * Exercises GofUtil's static helpers from the EngineSide base, which supplies gm and its activity.
 * The calls run in order: query-string parsing, the URI and JSON wrappers, the HMAC-SHA1 helper,
 * then package checks and launches. The last group runs against Robolectric's shadow package
 * manager and shadow activity.
 */
package com.dalritra.gof2d.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.dalritra.gof2d.EngineSide;

import java.math.BigInteger;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GofUtilTest extends EngineSide {
	@Test
	public void utilitiesTheEngineCalls() throws Exception {
		// Only two pairs survive this mix of a plain pair, an escaped value, a bare key, a value
		// holding a second '=' and an empty value, and b is one of them.
		HashMap<String, String> query = GofUtil.ab_parseURLQueryString("a=1&b=x%20y&c&d=1=2&e=");
		assertEquals(2, query.size());
		assertEquals("x y", query.get("b"));
		// a stray or cut percent escape drops only its pair
		assertEquals("{a=1}", GofUtil.ab_parseURLQueryString("a=1&b=5%&c=%e").toString());
		assertEquals("/p", GofUtil.newURI("http://h.example/p?q=1").getPath());
		JSONObject json = (JSONObject) GofUtil.jsonobject("{\"n\":3}");
		assertEquals(3, GofUtil.jsonget(json, "n"));
		// Malformed JSON comes back as null rather than as a thrown exception.
		assertNull(GofUtil.jsonobject("{bad"));
		// RFC 2202's HMAC-SHA1 test case 2
		byte[] mac = GofUtil.Sha1Mac("Jefe").doFinal("what do ya want for nothing?".getBytes());
		// %040x left-pads the unsigned BigInteger to 40 hex digits, so a digest that starts with
		// zero bytes still matches in full.
		assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", String.format("%040x", new BigInteger(1, mac)));

		Activity activity = gm.GetActivity();
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		// Only this package is registered, so the "none" check below must come back false.
		shadowOf(activity.getPackageManager()).installPackage(other);
		assertTrue(GofUtil.isPackageInstalled(activity, "com.example.other"));
		assertFalse(GofUtil.isPackageInstalled(activity, "com.example.none"));
		GofUtil.launchOtherApp(activity, "com.example.other", "Main");
		// The package and class name are expected to be joined with a dot: "com.example.other" and
		// "Main" give "com.example.other.Main".
		assertEquals("com.example.other.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		GofUtil.launchAppStore(activity, "com.example.other");
		assertEquals("market://details?id=com.example.other", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
