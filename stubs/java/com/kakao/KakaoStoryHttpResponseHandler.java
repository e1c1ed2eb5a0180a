// Stand-in of the Kakao SDK (not the real SDK): the answer to KakaoStoryService's requests.
package com.kakao;

public abstract class KakaoStoryHttpResponseHandler<T>
{
	protected abstract void onHttpSuccess(T resultObj);

	protected abstract void onHttpSessionClosedFailure(APIErrorResult errorResult);

	protected abstract void onNotKakaoStoryUser();

	protected abstract void onFailure(APIErrorResult errorResult);
}
