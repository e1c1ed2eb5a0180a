// Stand-in of the Kakao SDK (not the real SDK): builds a KakaoTalk link message as a
// kakaolink://send address whose query holds text, image (url, width, height) and button
// (button, with url for a web button or app for an app button).
package com.kakao;

import android.net.Uri;
import android.webkit.URLUtil;

public class KakaoTalkLinkMessageBuilder
{
	private final String appPackage;
	private final Uri.Builder link = new Uri.Builder().scheme("kakaolink").authority("send");
	private boolean empty = true;

	KakaoTalkLinkMessageBuilder(String appPackage)
	{
		this.appPackage = appPackage;
	}

	private KakaoTalkLinkMessageBuilder add(String key, String value)
	{
		link.appendQueryParameter(key, value);
		empty = false;
		return this;
	}

	public KakaoTalkLinkMessageBuilder addText(String text) throws KakaoParameterException
	{
		return add("text", text);
	}

	public KakaoTalkLinkMessageBuilder addImage(String url, int width, int height) throws KakaoParameterException
	{
		if(!URLUtil.isNetworkUrl(url) || width <= 70 || height <= 70)
		{
			throw new KakaoParameterException("image must be a web address larger than 70x70");
		}
		return add("image", url).add("width", Integer.toString(width)).add("height", Integer.toString(height));
	}

	public KakaoTalkLinkMessageBuilder addAppButton(String text) throws KakaoParameterException
	{
		return add("button", text).add("app", appPackage);
	}

	public KakaoTalkLinkMessageBuilder addWebButton(String text, String url) throws KakaoParameterException
	{
		if(!URLUtil.isNetworkUrl(url))
		{
			throw new KakaoParameterException("button address is not a web address: " + url);
		}
		return add("button", text).add("url", url);
	}

	public String build() throws KakaoParameterException
	{
		if(empty)
		{
			throw new KakaoParameterException("empty message");
		}
		return link.build().toString();
	}
}
