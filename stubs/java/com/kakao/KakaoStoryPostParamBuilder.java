// Stand-in of the Kakao SDK (not the real SDK): the parameters of a KakaoStory post.
package com.kakao;

import android.os.Bundle;
import android.webkit.URLUtil;

public class KakaoStoryPostParamBuilder
{
	public enum PERMISSION
	{
		PUBLIC
	}

	private final Bundle params = new Bundle();

	public KakaoStoryPostParamBuilder(PERMISSION permission)
	{
		params.putString("permission", permission.name());
	}

	public KakaoStoryPostParamBuilder setImageURL(String url)
	{
		params.putString("image", url);
		return this;
	}

	public KakaoStoryPostParamBuilder setContent(String content)
	{
		params.putString("content", content);
		return this;
	}

	/** A post needs an image at a web address. */
	public Bundle build() throws KakaoParameterException
	{
		if(!URLUtil.isNetworkUrl(params.getString("image")))
		{
			throw new KakaoParameterException("no image at a web address: " + params.getString("image"));
		}
		return params;
	}
}
