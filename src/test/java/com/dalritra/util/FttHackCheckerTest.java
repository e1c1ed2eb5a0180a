/*
 * Checks FttHackChecker's installed and running scans against Robolectric shadows. install()
 * registers a package, and run() replaces the running process list with a single process. The
 * tests check the default list first, then a list added by the engine.
 */
package com.dalritra.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.dalritra.gof2d.EngineSide;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FttHackCheckerTest extends EngineSide {
	private void install(String name) {
		PackageInfo p = new PackageInfo();
		p.packageName = name;
		shadowOf(gm.GetActivity().getPackageManager()).installPackage(p);
	}

	private void run(String name) {
		ActivityManager am = service(Context.ACTIVITY_SERVICE);
		// setProcesses replaces the whole list, so after each run() only that one process appears
		// to be running.
		shadowOf(am).setProcesses(Collections.singletonList(new ActivityManager.RunningAppProcessInfo(name, 1234, null)));
	}

	@Test
	public void findsListedCheatToolInstalledOrRunning() {
		// Clears any added list so the defaults apply.
		FttHackChecker.resetHackPrograms();
		assertFalse(FttHackChecker.hasInstalledHack());
		assertFalse(FttHackChecker.hasOnRunningHack());
		install("com.cih.gamecih2");
		assertTrue(FttHackChecker.hasInstalledHack());
		run("cn.maocai.gamekiller");
		assertTrue(FttHackChecker.hasOnRunningHack());
	}

	@Test
	public void engineListReplacesTheDefaultsUntilEmptied() {
		install("com.cih.gamecih");
		run("com.cih.gamecih");
		FttHackChecker.resetHackPrograms();
		FttHackChecker.addHackPrograms("com.example.speeder");
		// Once a name is added, only that name is looked for, so the default-listed gamecih goes
		// unseen even though it is installed and running.
		assertFalse(FttHackChecker.hasInstalledHack());
		assertFalse(FttHackChecker.hasOnRunningHack());
		install("com.example.speeder");
		assertTrue(FttHackChecker.hasInstalledHack());
		FttHackChecker.resetHackPrograms();
		// Resetting empties the added list, the defaults apply again, and the running gamecih is
		// found.
		assertTrue(FttHackChecker.hasOnRunningHack());
	}
}
