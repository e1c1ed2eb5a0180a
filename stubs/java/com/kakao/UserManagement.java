// Stand-in of the Kakao SDK (not the real SDK): sign-up, unlink, profile and logout of the
// signed-in account, answered from the state Session keeps on this device.
package com.kakao;

import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.Map;

/**
 * No request here leaves the device, whereas the real Kakao SDK sends sign-up, unlink, profile and
 * logout requests to Kakao's API servers and answers from their replies.
 */
public class UserManagement
{
	static final int ERROR_NOT_SIGNED_UP = -101;
	static final int ERROR_ALREADY_SIGNED_UP = -102;
	static final int ERROR_SESSION_CLOSED = -401;

	static APIErrorResult sessionClosed()
	{
		return new APIErrorResult(ERROR_SESSION_CLOSED, "session closed");
	}

	public static void requestLogout(final LogoutResponseCallback callback)
	{
		Session.post(new Runnable() {
			@Override
			public void run()
			{
				if(!Session.isOpen())
				{
					callback.onFailure(sessionClosed());
					return;
				}
				SharedPreferences prefs = Session.prefs();
				prefs.edit().putBoolean(Session.KEY_OPEN, false).commit();
				callback.onSuccess(prefs.getLong(Session.KEY_USER, 0));
			}
		});
	}

	public static void requestSignup(final SignupResponseCallback callback, final Map<String, String> properties)
	{
		Session.post(new Runnable() {
			@Override
			public void run()
			{
				if(!Session.isOpen())
				{
					callback.onSessionClosedFailure(sessionClosed());
					return;
				}
				SharedPreferences prefs = Session.prefs();
				if(prefs.contains(Session.KEY_SIGNUP))
				{
					callback.onFailure(new APIErrorResult(ERROR_ALREADY_SIGNED_UP, "already signed up"));
					return;
				}
				prefs.edit().putString(Session.KEY_SIGNUP, new JSONObject(properties).toString()).commit();
				callback.onSuccess(prefs.getLong(Session.KEY_USER, 0));
			}
		});
	}

	public static void requestUnlink(final UnlinkResponseCallback callback)
	{
		Session.post(new Runnable() {
			@Override
			public void run()
			{
				if(!Session.isOpen())
				{
					callback.onSessionClosedFailure(sessionClosed());
					return;
				}
				SharedPreferences prefs = Session.prefs();
				if(!prefs.contains(Session.KEY_SIGNUP))
				{
					callback.onFailure(new APIErrorResult(ERROR_NOT_SIGNED_UP, "not signed up"));
					return;
				}
				prefs.edit().remove(Session.KEY_SIGNUP).commit();
				callback.onSuccess(prefs.getLong(Session.KEY_USER, 0));
			}
		});
	}

	public static void requestMe(final MeResponseCallback callback)
	{
		Session.post(new Runnable() {
			@Override
			public void run()
			{
				if(!Session.isOpen())
				{
					callback.onSessionClosedFailure(sessionClosed());
					return;
				}
				SharedPreferences prefs = Session.prefs();
				String signup = prefs.getString(Session.KEY_SIGNUP, null);
				if(signup == null)
				{
					callback.onNotSignedUp();
					return;
				}
				callback.onSuccess(new UserProfile(prefs.getLong(Session.KEY_USER, 0), signup));
			}
		});
	}
}
