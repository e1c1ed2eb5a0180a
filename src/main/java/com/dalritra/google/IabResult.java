package com.dalritra.google;

/**
 * The outcome of a billing call: the billing service's response code (0 is success) or one of
 * IabHelper's own codes, with a message for the log.
 */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() { return mResponse; }
	/**
	 * Only response 0 counts as success; every other code, IabHelper's own included, is a failure.
	 */
	public boolean isSuccess() { return mResponse == 0; }
	public boolean isFailure() { return !isSuccess(); }

	/**
	 * For the log: the message with the code appended, for example "Purchase failed (response 7)".
	 */
	@Override
	public String toString() { return mMessage + " (response " + mResponse + ")"; }
}
