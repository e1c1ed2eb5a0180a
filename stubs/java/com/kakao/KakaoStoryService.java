// Stand-in of the Kakao SDK (not the real SDK): posts to KakaoStory by handing a
// storylink://posting address (query: permission, image, content) to Android as a VIEW intent.
// It needs an open session and a signed-up user; with no app on the device to take the post,
// the user is not a KakaoStory user.
package com.kakao;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class KakaoStoryService
{
	public static void requestPost(final KakaoStoryHttpResponseHandler<Void> handler, final Bundle parameters)
	{
		Session.post(new Runnable() {
			@Override
			public void run()
			{
				if(!Session.isOpen())
				{
					handler.onHttpSessionClosedFailure(UserManagement.sessionClosed());
					return;
				}
				if(!Session.prefs().contains(Session.KEY_SIGNUP))
				{
					handler.onFailure(new APIErrorResult(UserManagement.ERROR_NOT_SIGNED_UP, "not signed up"));
					return;
				}
				Uri.Builder post = new Uri.Builder().scheme("storylink").authority("posting");
				for(String key : parameters.keySet())
				{
					post.appendQueryParameter(key, parameters.getString(key));
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, post.build()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try
				{
					Session.getContext().startActivity(intent);
				}
				catch(ActivityNotFoundException e)
				{
					handler.onNotKakaoStoryUser();
					return;
				}
				handler.onHttpSuccess(null);
			}
		});
	}
}
