// Stand-in of the Kakao SDK (not the real SDK): thrown when a link message or story post can't be built or sent.
package com.kakao;

public class KakaoParameterException extends Exception
{
	KakaoParameterException(String message)
	{
		super(message);
	}
}
