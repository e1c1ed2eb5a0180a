package com.dalritra.gof2d.http;

/**
 * Results of a GofHttpService request, on the main thread; response is the HttpResponse.
 */
public interface IHttpListener {
	/**
	 * Every callback carries the sender_key of the request it belongs to, so one listener can
	 * serve several requests.
	 */
	void httpDidReceiveResponse(int sender_key, int statusCode, Object response);
	void httpDidReceiveData(int sender_key, int recvLen);
	void httpDidFinishLoading(int sender_key, String data);
	void httpDidFinishLoading(int sender_key, byte[] data, int len);
	void httpDidFinishError(int sender_key, String emsg);
	void httpDidFailWithError(int sender_key, String emsg);
	boolean httpNoNeedToVerifySSLCerts(int sender_key);
	boolean httpSSLCertFingerprintMatches(int sender_key, byte[] fingerprint);
}
