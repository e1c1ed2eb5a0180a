package com.dalritra.cpaHandler;

import android.app.Activity;
import android.content.Context;

import com.igaworks.IgawCommon;

/**
 * Reports the app's start and its sessions (an activity's resume to its pause) to the AdBrix
 * tracker.
 */
public class AddBrixPopconHdr {
	public static void Init(Activity activity) {
		IgawCommon.startApplication(activity);
	}

	/**
	 * Pair each StartSession, made on an activity's resume, with an EndSession on its pause.
	 */
	public static void StartSession(Context context) {
		IgawCommon.startSession(context);
	}

	public static void EndSession() {
		IgawCommon.endSession();
	}
}
