// Stand-in of the Kakao SDK (not the real SDK): the answer to UserManagement.requestUnlink.
package com.kakao;

public abstract class UnlinkResponseCallback
{
	protected abstract void onSuccess(long userId);

	protected abstract void onSessionClosedFailure(APIErrorResult errorResult);

	protected abstract void onFailure(APIErrorResult errorResult);
}
