/*
 * Relays the events of one asynchronous HTTP request from GofAsyncHttp to an IHttpListener and,
 * when JNI mode is on, also to the native methods at the end, tagging each event with sender_key.
 * Data chunks accumulate in the connection's recvData and in recvLen. At finish the whole buffer
 * is delivered once, either as a UTF-8 string or as a byte array, depending on needToByteArray.
 * Every callback takes _lock and checks mDestroyed; finish, failure and onDestroyed set it, so
 * later events are dropped. GofHttpService resets mDestroyed and recvLen before each Request, so
 * one listener can serve successive requests.
 */
package com.dalritra.gof2d.http;

import com.dalritra.gof2d.sys.MyLog;
import com.dalritra.gof2d.utils.GofStringUtil;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpResponse;

public class GofHttpListener implements GofAsyncHttp.IListener {

	/**
	 * Passed back unchanged in every callback, so receivers can tell which request an event
	 * belongs to.
	 */
	int											sender_key;
	/**
	 * The owning service, or null for one-off static requests; finish and failure clear its
	 * pending state through it, and onDestroyed nulls it.
	 */
	GofHttpService								caller;
	IHttpListener								mListener;
	/**
	 * When true, chunks are buffered silently and only the finish callback reports; the
	 * four-argument constructor sets true.
	 */
	boolean										ignoreRecvDataCallbackUntilFinish;
	/// <summary>
	/// データの受取を文字列としてこないで、バイト配列としてくる場合はtrue。
	/// </summary>
	boolean										needToByteArray;
	/**
	 * When true, every event also goes to the native methods, in addition to mListener if set.
	 */
	boolean										jniMode;

	/**
	 * Cumulative byte count of the current request's chunks.
	 */
	int											recvLen = 0;
	/**
	 * Once true, every callback and SSL query is ignored.
	 */
	boolean										mDestroyed = false;
	
	/**
	 * Serializes callbacks with onDestroyed and with each other.
	 */
	Object _lock = new Object();

	public GofHttpListener(GofHttpService			caller_, 
							   int							sender_key_, 
							   boolean						wantResultAsByteArray,
							   IHttpListener				listener_) {
		caller = caller_;
		sender_key = sender_key_;
		mListener = listener_;
		needToByteArray = wantResultAsByteArray;
		jniMode = false;
		ignoreRecvDataCallbackUntilFinish = true;
	}
	public GofHttpListener(GofHttpService			caller_, 
								  int							sender_key_, 
								  boolean						wantResultAsByteArray,
								  boolean						ignoreRecvDataCallbackUntilFinish_,
								  IHttpListener					listener_) {
		caller = caller_;
		sender_key = sender_key_;
		mListener = listener_;
		needToByteArray = wantResultAsByteArray;
		jniMode = false;
		ignoreRecvDataCallbackUntilFinish = ignoreRecvDataCallbackUntilFinish_;
}

	/**
	 * Read at each event, so changing it mid-request changes which later events reach native code.
	 */
	public void setJNIMode(boolean b) { jniMode = b; }
	
	/// <summary>
	/// デストラクタ的使用。以降のコールバックは無視される。
	/// </summary>
	public void onDestroyed() {
		// Dropping caller means a later finish or failure cannot touch the released service's
		// fields.
		synchronized (_lock) {
			caller = null;
			mDestroyed = true;
		}
	}

	/// <summary>
	/// 応答受信時のコールベック。
	/// </summary>
	@Override
	public void connectionDidReceiveResponse(GofAsyncHttp connection, HttpResponse response) {
		MyLog.log("DidReceiveResponse: key:" + sender_key
						+ " statusCode:" + response.getStatusLine().getStatusCode()
						);
		synchronized (_lock) {
			if (mDestroyed == false) {
				if (mListener != null) mListener.httpDidReceiveResponse(sender_key, response.getStatusLine().getStatusCode(), response);
				if (jniMode) {
					httpDidReceiveResponse(sender_key, response.getStatusLine().getStatusCode(), response);
				}
			}
		}
	}

	/// <summary>
	/// データ受信コールバック。
	/// 複数回呼び出され、受信したデータをrecvDataに足していく。
	/// </summary>
	@Override
	public void connectionDidReceiveData(GofAsyncHttp connection, byte[] data_, int len_) {
		synchronized (_lock) {
			if (mDestroyed == false) {
				// Buffers into the connection rather than this object, so the finish callback
				// reads the full body from the same connection.
				connection.recvData.write(data_, 0, len_);
				recvLen += len_;
				// Progress carries the running total: chunks of 100 and then 50 bytes report 100,
				// then 150.
				if (ignoreRecvDataCallbackUntilFinish == false) {
					if (mListener != null) mListener.httpDidReceiveData(sender_key, recvLen);
					if (jniMode) {
						httpDidReceiveData(sender_key, recvLen);
					}
				}
			}
		}
	}

	/// <summary>
	/// ダウンロード完了コールバック。
	/// recvDataを、設定に応じて文字列またはbyte配列として渡す。
	/// </summary>
	@Override
	public void connectionDidFinishLoading(GofAsyncHttp connection) {
		synchronized (_lock) {
			if (mDestroyed == false) {
				if (caller != null) {
					// Clearing these lets the owning service Prepare and Request again.
					caller.mReqPend = false;
					caller.mRequest = null;
				}
				// Set before delivery, so any later callback, including a failure, is ignored; at
				// most one terminal event reaches receivers.
				mDestroyed = true;
				try {
					ByteArrayOutputStream recvData = connection.recvData;

					if (mListener != null) {
						assert(recvData.size() == recvLen);
						if (needToByteArray == false) {
							// Each receiver decodes the buffer separately; the JNI branch below
							// decodes it again.
							String val = GofStringUtil.utf8string(recvData.toByteArray());
							MyLog.log("GOFHTTP", "connectionDidFinishLoading : " + val);
							mListener.httpDidFinishLoading(sender_key, val);
						}
						else {
							byte[] val = recvData.toByteArray();
							mListener.httpDidFinishLoading(sender_key, val, recvLen);
						}
					}
					if (jniMode) {
						if (needToByteArray == false) {
							String val = GofStringUtil.utf8string(recvData.toByteArray());
							httpDidFinishString(sender_key, val);
						}
						else {
							MyLog.log("RecvData=" + GofStringUtil.utf8string(recvData.toByteArray()));
							httpDidFinishArray(sender_key, recvData.toByteArray(), recvLen);
						}
					}
				} catch (Exception e) {
					// An exception thrown while decoding, or by a receiver, is reported as a
					// finish error rather than as a failure; mDestroyed stays true.
					String emsg = e.getMessage();
					MyLog.log("HTTP", emsg);
					if (mListener != null) mListener.httpDidFinishError(sender_key, emsg);
					if (jniMode) { httpDidFinishError(sender_key, emsg); }
				}
			}
		}
	}

	/// <summary>
	/// 途中落ちてくる場合ときのコールバック。
	/// </summary>
	@Override
	public void connectionDidFailWithError(GofAsyncHttp connection, Exception error) {
		error.printStackTrace();
		MyLog.log("DidFailWithError=" + error.getMessage());
		synchronized (_lock) {
			if (mDestroyed == false) {
				if (caller != null) {
					caller.mReqPend = false;
					caller.mRequest = null;
				}
				mDestroyed = true;
				if (mListener != null) mListener.httpDidFailWithError(sender_key, error.getMessage());
				if (jniMode) {
					httpDidFailWithError(sender_key, error.getMessage());
				}
			}
		}
	}

	@Override
	public boolean noNeedToVerifySSLCerts() {
		// Starts false, so a destroyed listener, or one with no receiver, asks for verification.
		boolean result = false;
		synchronized (_lock) {
			// With both receivers present, the result is true only if both answer true; for
			// example, listener true and native false gives false. Native code is not asked once
			// the listener says false.
			if (mDestroyed == false && (mListener != null || jniMode)) {
				result = true;
				if (mListener != null) result = mListener.httpNoNeedToVerifySSLCerts(sender_key);
				if (jniMode) {
					if (result == true) {
						if (httpNoNeedToVerifySSLCerts(sender_key) == true) {
							result = true;
						} else {
							result = false;
						}
					}
				}
			}
		}
		return result;
	}
	
	@Override
	public boolean SSLCertFingerprintMatches(byte[] fingerprint_) {
		// Starts true, so with no receiver, or once destroyed, this reports a match; otherwise
		// both receivers must agree, as in noNeedToVerifySSLCerts.
		boolean result = true;
		synchronized (_lock) { 
			if (mDestroyed == false) {
				if (mListener != null) result = mListener.httpSSLCertFingerprintMatches(sender_key, fingerprint_);
				if (jniMode) {
					if (result == true) {
						if (httpSSLCertFingerprintMatches(sender_key, fingerprint_) == true) {
							result = true;
						} else {
							result = false;
						}
					}
				}
			}
		}
		return result;
	}

	
	// ---------------------------------------  JNI callbacks ------------------------------------------------

	private native void httpDidReceiveResponse(int senderKey, int iStatusCode, Object response);
	/**
	 * Implemented in native code and called only when jniMode is true, with the same sender_key
	 * and values the Java listener receives.
	 */
	private native void httpDidReceiveData(int senderKey, int recvLen);

	private native void httpDidFinishString(int senderKey, String val);
	private native void httpDidFinishArray(int senderKey, byte[] val, int recvLen);
	private native void httpDidFinishError(int senderKey, String val);

	private native void httpDidFailWithError(int senderKey, String message);

	private native boolean httpNoNeedToVerifySSLCerts(int senderKey);
	private native boolean httpSSLCertFingerprintMatches(int senderKey, byte[] fingerprint);
}
