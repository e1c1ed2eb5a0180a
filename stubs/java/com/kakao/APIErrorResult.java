// Stand-in of the Kakao SDK (not the real SDK): the error a request of the stand-in answers with.
package com.kakao;

public class APIErrorResult
{
	private final int errorCode;
	private final String errorMessage;

	APIErrorResult(int errorCode, String errorMessage)
	{
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCodeInt()
	{
		return errorCode;
	}

	@Override
	public String toString()
	{
		return "APIErrorResult{errorCode=" + errorCode + ", errorMessage=" + errorMessage + "}";
	}
}
