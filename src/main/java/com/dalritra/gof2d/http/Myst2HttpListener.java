/*
 * Forwards the asynchronous connection's callbacks, tagged with sender_key, to an IHttpListener
 * and, in JNI mode, to native methods. Received chunks build up in the connection's recvData
 * buffer, and on finish the whole body is delivered once, either as UTF-8 text or as bytes
 * depending on needToByteArray. Every callback takes _lock and does nothing once mDestroyed is
 * set. That happens on finish, on failure, or when the owning service calls onDestroyed. Finish
 * and failure also clear the service's request state so it can prepare another.
 */
package com.dalritra.gof2d.http;

import com.dalritra.gof2d.sys.MyLog;
import com.dalritra.gof2d.utils.GofStringUtil;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpResponse;

public class Myst2HttpListener implements Myst2AsyncHttp.IListener {
	/**
	 * Running byte count for the current request; Request resets it to zero, and it is reported as
	 * progress and passed with the byte-array result.
	 */
	int recvLen = 0;
	boolean mDestroyed = false;
	Object _lock = new Object();
	
	int sender_key;
	boolean needToByteArray;
	
	// 窓口として使われる Myst2HttpService
	Myst2HttpService caller;
	IHttpListener mListener;

	boolean jniMode;
	/**
	 * When true, per-chunk progress callbacks are suppressed and only the final outcome is
	 * reported; the first constructor always sets it.
	 */
	boolean ignoreRecvDataCallbackUntilFinish;

	public Myst2HttpListener(Myst2HttpService service, int sender_key_, boolean wantResultAsByteArray, IHttpListener listener_)
	{
		caller = service;
		sender_key = sender_key_;
		mListener = listener_;
		needToByteArray = wantResultAsByteArray;
		jniMode = false;
		ignoreRecvDataCallbackUntilFinish = true;
	}
	
	public Myst2HttpListener(Myst2HttpService service, int sender_key_, boolean wantResultAsByteArray, boolean ignoreRecvDataCallbackUntilFinish_, IHttpListener listener_)
	{
		caller = service;
		sender_key = sender_key_;
		mListener = listener_;
		needToByteArray = wantResultAsByteArray;
		jniMode = false;
		ignoreRecvDataCallbackUntilFinish = ignoreRecvDataCallbackUntilFinish_;
	}

	public void setJNIMode(boolean b)
	{
		jniMode = b;
	}
	
	public void onDestroyed()
	{
		synchronized(_lock) {
			caller = null;
			mDestroyed = true;
		}
	}
	
	@Override
	public void connectionDidReceiveResponse(Myst2AsyncHttp connection, HttpResponse response) {
		MyLog.log("DidReceiveResponse: key:" + sender_key + " statusCode:" + response.getStatusLine().getStatusCode());
		synchronized(_lock) {
			if (mDestroyed) return;
			if (mListener != null) mListener.httpDidReceiveResponse(sender_key, response.getStatusLine().getStatusCode(), response);
			if (jniMode) this.httpDidReceiveResponse(sender_key, response.getStatusLine().getStatusCode(), response);
		}
	}

	@Override
	public void connectionDidReceiveData(Myst2AsyncHttp connection, byte[] data, int len) {
	
		synchronized(_lock) {
			if (mDestroyed) return;
			// The chunk goes into the connection's own buffer, so the finished body is read back
			// from connection.recvData rather than kept in this listener.
			connection.recvData.write(data, 0, len);
			recvLen += len;
		
			if (!ignoreRecvDataCallbackUntilFinish) {
				if (mListener != null) mListener.httpDidReceiveData(sender_key, recvLen);
				if (jniMode) this.httpDidReceiveData(sender_key, recvLen);
			}
		}
	}

	@Override
	public void connectionDidFinishLoading(Myst2AsyncHttp connection)
	{
		synchronized(_lock) {
			if (mDestroyed) return;
			// caller is null for listeners made by the static request helpers, so only a
			// service-owned listener resets mReqPend and mRequest.
			if (caller != null) {
				caller.mReqPend = false;
				caller.mRequest = null;
			}

			// Set before delivering, so later data or failure callbacks for this connection are
			// dropped; Request clears it again before the service's next request.
			mDestroyed = true;

			try{
				ByteArrayOutputStream recvData = connection.recvData;

				if (mListener != null) {
					assert recvData.size() == recvLen;

					// In string mode the full buffer is decoded as UTF-8 and logged; in byte mode
					// the raw copy and recvLen are handed over.
					if (!needToByteArray) {
						String s = GofStringUtil.utf8string(recvData.toByteArray());
						MyLog.log("MYST2HTTP","connectionDidFinishLoading : "+s);
						mListener.httpDidFinishLoading(sender_key, s);
					}
					else {
						mListener.httpDidFinishLoading(sender_key, recvData.toByteArray(), recvLen);
					}
				}

				if (jniMode) {
					if (!needToByteArray) {
						String s = GofStringUtil.utf8string(recvData.toByteArray());
						this.httpDidFinishString(sender_key, s);
					} else {
						MyLog.log("RecvData=" + GofStringUtil.utf8string(recvData.toByteArray()));
						this.httpDidFinishArray(sender_key, recvData.toByteArray(), recvLen);
					}
				}
			}catch(Exception e){
				// An exception while decoding or delivering is reported through the error
				// callbacks instead, and the listener stays destroyed.
				String emsg = e.getMessage();
				MyLog.log("HTTP", emsg);
				if (mListener != null) mListener.httpDidFinishError(sender_key, emsg);
				if (jniMode) this.httpDidFinishError(sender_key, emsg);
			}
		}
	}
	
	@Override
	public void connectionDidFailWithError(Myst2AsyncHttp connection, Exception e) {
		e.printStackTrace();
		MyLog.log("DidFailWithError=" + e.getMessage());
		synchronized(_lock) {
			if (mDestroyed) return;
			if (caller != null) {
				caller.mReqPend = false;
				caller.mRequest = null;
			}
			mDestroyed = true;
			if (mListener != null) mListener.httpDidFailWithError(sender_key, e.getMessage());
			if (jniMode) this.httpDidFailWithError(sender_key, e.getMessage());
		}
	}


	// SSL検証に関する問い合わせ。Listenerと、JNIモードではネイティブ側の両方の結果を合わせる
	@Override
	public boolean noNeedToVerifySSLCerts() {
	
		synchronized(_lock) {
			// After destruction, both certificate queries answer true without consulting the
			// listener or the native side.
			if (mDestroyed) return true;
		
			boolean not_needed = true;

			if(mListener != null) not_needed = mListener.httpNoNeedToVerifySSLCerts(sender_key);
			// The answers are combined with AND, so checks are skipped only if every consulted
			// side agrees; for example, listener true and native false gives false. With no
			// listener and JNI off, the default true stands.
			if(jniMode) not_needed = not_needed && httpNoNeedToVerifySSLCerts(sender_key);

			return not_needed;
		}
	}

	@Override
	public boolean SSLCertFingerprintMatches(byte[] fingerprint_) {
		synchronized(_lock) {
			if (mDestroyed) return true;
		
			boolean matches = true;
		
			// Same combination: the fingerprint counts as matching only if the listener and, in
			// JNI mode, the native side both accept it.
			if(mListener != null) matches = mListener.httpSSLCertFingerprintMatches(sender_key, fingerprint_);
			if(jniMode) matches = matches && httpSSLCertFingerprintMatches(sender_key, fingerprint_);

			return matches;
		}
	}

	/**
	 * Native callbacks are reached only when jniMode is true, and each receives the same
	 * sender_key as the Java listener.
	 */
	private native void httpDidReceiveResponse(int key, int responseCode, Object response);
	private native void httpDidReceiveData(int key, int recvLen);
	private native void httpDidFinishArray(int key, byte[] result_as_data, int recvLen);
	private native void httpDidFinishString(int key, String result_as_str);
	private native void httpDidFinishError(int key, String emsg);
	private native void httpDidFailWithError(int key, String emsg);
	private native boolean httpNoNeedToVerifySSLCerts(int key);
	private native boolean httpSSLCertFingerprintMatches(int key, byte[] fingerprint_);
}
