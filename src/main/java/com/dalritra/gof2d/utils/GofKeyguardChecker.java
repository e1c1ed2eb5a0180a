package com.dalritra.gof2d.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Holds a resume while the keyguard is up: InKeyguard registers an unlock receiver on the activity,
 * hands it to the listener (which unregisters it when a pause comes first) and calls onResumeReally
 * once the user unlocks.
 */
public class GofKeyguardChecker {
	public interface IListener {
		void onRegisterUnlockReceiver(BroadcastReceiver receiver);
		void onResumeReally();
	}

	/**
	 * False when the screen is not locked, and the caller resumes at once; true means it waits for
	 * onResumeReally.
	 */
	public static boolean InKeyguard(final Activity activity, final IListener listener) {
		KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
		if (!km.inKeyguardRestrictedInputMode())
			return false;

		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Unregisters first, so one unlock calls onResumeReally only once.
				activity.unregisterReceiver(this);
				listener.onResumeReally();
			}
		};
		activity.registerReceiver(receiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
		listener.onRegisterUnlockReceiver(receiver);
		return true;
	}
}
