/*
 * Checks three GofManager base behaviours against EngineSide's cumulative engine call log: HD
 * suppression by device model, nested suspend and resume, and errors passed through GofError.
 */
package com.dalritra.gof2d.sys;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.res.Resources;

import com.dalritra.gof2d.EngineSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class GofManagerBaseTest extends EngineSide {
	/** A device whose FL_suppressHDDevices lists two models. */
	public static class ListedDevice extends Activity {
		@Override
		public Resources getResources() {
			Resources res = super.getResources();
			return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
				@Override
				public String getString(int id) {
					// Only the FL_suppressHDDevices string is replaced; every other id falls
					// through to the real resources.
					return id == res.getIdentifier("FL_suppressHDDevices", "string", getPackageName()) ? "SHV-E100;Hd-7" : res.getString(id);
				}
			};
		}
	}

	@Test
	public void hdIsSuppressedOnListedModels() {
		// The running activity lists no models, so nothing is suppressed.
		assertFalse(gm.checkHDSuppress());
		Activity running = gm.gof_activity;
		gm.gof_activity = Robolectric.buildActivity(ListedDevice.class).get();
		// "HD-7" matches the listed "Hd-7" regardless of case, but "HD-70" does not, so only whole
		// list items match.
		ShadowBuild.setModel("HD-7");
		assertTrue(gm.checkHDSuppress());
		ShadowBuild.setModel("HD-70");
		assertFalse(gm.checkHDSuppress());
		// The running activity is put back so later calls see it again.
		gm.gof_activity = running;
	}

	@Test
	public void nestedSuspendsResumeOnTheLastResume() throws Exception {
		// Only the first suspend is reported, and resume is reported only once the last open
		// suspend is resumed. calls() keeps earlier lines, so the second check repeats the first.
		gm.suspend(false);
		gm.suspend(true);
		gm.resume(true);
		assertEquals("SuspendFramework(1)\n", calls());
		gm.resume(false);
		assertEquals("SuspendFramework(1)\nResumeFramework(1, 0, 0)\n", calls());
	}

	@Test
	public void errorsReachTheEngineAndAreReadOnce() throws Exception {
		while (!GofError.GetErrorAny().isEmpty()) ;
		GofError.SetError(GofError.HTTP, "timeout");
		GofError.SetError(GofError.HTTP, "refused");
		GofError.SetError(GofError.FILE, "no file");
		// Each SetError is passed on at once, HTTP as type 7 and FILE as type 4.
		assertEquals("OnError(7, timeout)\nOnError(7, refused)\nOnError(4, no file)\n", calls());
		// the first unread message of a type stays until read
		assertEquals("timeout", GofError.GetLastError(GofError.HTTP));
		assertEquals("", GofError.GetLastError(GofError.HTTP));
		assertEquals("no file", GofError.GetErrorAny());
		assertEquals("", GofError.GetErrorAny());
	}
}
