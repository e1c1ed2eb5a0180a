// Stand-in of the Kakao SDK (not the real SDK): the Kakao account of this device and its session.
// Signing in is a tap in the app's login activity; who is signed in and signed up is kept in
// SharedPreferences, so it outlasts the process. Until a Context reaches the stand-in in this
// process (the login activity, or a KakaoTalk link), no session is open.
package com.kakao;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;

public class Session
{
	static final String KEY_USER = "user";
	static final String KEY_OPEN = "open";
	static final String KEY_SIGNUP = "signup";

	private static Context context = null;

	/** Signs this device's Kakao account in (the account is made on the first sign-in). */
	public static void open(Context ctx)
	{
		setContext(ctx);
		SharedPreferences prefs = prefs();
		SharedPreferences.Editor editor = prefs.edit().putBoolean(KEY_OPEN, true);
		if(prefs.getLong(KEY_USER, 0) == 0)
		{
			editor.putLong(KEY_USER, 1 + new Random().nextInt(Integer.MAX_VALUE));
		}
		editor.commit();
	}

	static void setContext(Context ctx)
	{
		context = ctx.getApplicationContext();
	}

	static Context getContext()
	{
		return context;
	}

	/** The stored state, or null while no Context has reached the stand-in. */
	static SharedPreferences prefs()
	{
		return context == null ? null : context.getSharedPreferences("kakao_sdk_standin", Context.MODE_PRIVATE);
	}

	static boolean isOpen()
	{
		return context != null && prefs().getBoolean(KEY_OPEN, false);
	}

	/** Answers reach the caller on the main thread, as the SDK's network answers would. */
	static void post(Runnable answer)
	{
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
