// Stand-in of the Kakao SDK (not the real SDK): the answer to UserManagement.requestLogout.
package com.kakao;

public abstract class LogoutResponseCallback
{
	protected abstract void onSuccess(long userId);

	protected abstract void onFailure(APIErrorResult errorResult);
}
