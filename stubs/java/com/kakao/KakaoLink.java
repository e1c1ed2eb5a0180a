// Stand-in of the Kakao SDK (not the real SDK): sends a KakaoTalk link message by handing its
// kakaolink: address to Android as a VIEW intent (KakaoTalk, where installed, takes it).
package com.kakao;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class KakaoLink
{
	private final Context context;

	private KakaoLink(Context context)
	{
		this.context = context;
	}

	public static KakaoLink getKakaoLink(Context context) throws KakaoParameterException
	{
		if(context == null)
		{
			throw new KakaoParameterException("no context");
		}
		Session.setContext(context);
		return new KakaoLink(context);
	}

	public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder()
	{
		return new KakaoTalkLinkMessageBuilder(context.getPackageName());
	}

	public void sendMessage(String linkContents, Context context) throws KakaoParameterException
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkContents));
		if(!(context instanceof Activity))
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try
		{
			context.startActivity(intent);
		}
		catch(ActivityNotFoundException e)
		{
			throw new KakaoParameterException("KakaoTalk is not installed");
		}
	}
}
