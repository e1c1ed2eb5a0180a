/*
 * Builds Apache HttpClient GET or POST requests and runs them asynchronously through GofAsyncHttp,
 * or synchronously for simple GETs. An instance holds one GofHttpListener, a default method flag
 * and a map of common headers. Prepare builds the request and copies those headers, SetHeader and
 * SetBody adjust it, and Request starts it. Only one request may be prepared or pending at a time,
 * and the listener clears mReqPend and mRequest when it finishes or fails. Static methods start
 * one-off requests with a fresh listener whose caller is null, run blocking GETs that return text,
 * and read the MIME type and other headers from a response passed as Object. A static map of MIME
 * types to flag bits decides which content types count as text.
 */
package com.dalritra.gof2d.http;

import com.dalritra.gof2d.sys.GofError;
import com.dalritra.gof2d.sys.MyLog;
import com.dalritra.gof2d.utils.GofStringUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GofHttpService {
	/**
	 * Bit flags in which bit 0 marks binary; MIME_TYPE_BINARYJSON (0x07) sets the binary bit as
	 * well as the XML and JSON bits.
	 */
	public static final int			MIME_TYPE_MASK_BINARY = 0x01;
	public static final int			MIME_TYPE_XML = 0x02;
	public static final int			MIME_TYPE_JSON = 0x04;
	public static final int			MIME_TYPE_BINARYJSON = 0x07;

	/**
	 * Public, static and shared by all callers; seeded with three types and extended by
	 * addMimeType.
	 */
	public static HashMap<String, Integer> mMimeTypeMap = new HashMap<String, Integer>();
	static {
		mMimeTypeMap.put("application/xml", MIME_TYPE_XML);
		mMimeTypeMap.put("application/json", MIME_TYPE_JSON);
		mMimeTypeMap.put("application/x-chjson", MIME_TYPE_BINARYJSON);
	}
	/**
	 * Default result form for the static request methods only; instances use their listener's
	 * needToByteArray.
	 */
	private static boolean wantResultAsByteArray = false;

	public static GofHttpService CreateInstance(int key, boolean jni_mode, boolean wantResultAsByteArray_default_is_false) {
		return new GofHttpService(key, jni_mode, wantResultAsByteArray_default_is_false);
	}
	public static GofHttpService CreateInstance(int key, IHttpListener listener, boolean wantResultAsByteArray_default_is_false) {
		return new GofHttpService(key, listener, wantResultAsByteArray_default_is_false);
	}

	/**
	 * Method used by the Prepare overloads without is_post and by RequestWithUri(uri, bool).
	 */
	boolean mMethodIsPost = false;
	/**
	 * True from Request until the listener reports finish or failure.
	 */
	boolean mReqPend = false;

	/**
	 * Non-null from Prepare until the request ends, Cancel or Release; Prepare refuses to run
	 * while it is set.
	 */
	HttpUriRequest mRequest;
	GofHttpListener mListener;
	HashMap<String, String> mCommonHeader = new HashMap<String, String>();

	public GofHttpService(int key, IHttpListener listener, boolean wantResultAsByteArray_default_is_false) {
		init(key, false, listener, wantResultAsByteArray_default_is_false);
	}
	public GofHttpService(int key, boolean jni_mode, boolean wantResultAsByteArray_default_is_false) {
		init(key, jni_mode, null, wantResultAsByteArray_default_is_false);
	}

	private void init(int key, boolean jni_mode, IHttpListener listener, boolean wantResultAsByteArray_default_is_false) {
		MyLog.log("Http.init");

		mRequest = null;

		// The listener keeps this service, so completion can clear mReqPend and mRequest.
		mListener = new GofHttpListener(this, key, wantResultAsByteArray_default_is_false, listener);
		mListener.setJNIMode(jni_mode);
	}

	/**
	 * Afterwards mListener is null: Prepare reports AlreadyDestroyed, and SetResultAsByteArray,
	 * IsResultAsByteArray and Request must not be called.
	 */
	public void Release() {
		if (mRequest != null) {
			mRequest.abort();
			mRequest = null;
		}
		if (mListener != null) {
			mListener.onDestroyed();
			mListener = null;
		}
	}

	/**
	 * Unlike Release, keeps the listener, so the instance can Prepare again; mReqPend is not
	 * touched here.
	 */
	public void Cancel() {
		if (mRequest != null) {
			mRequest.abort();
			mRequest = null;
		}
	}

	public void SetResultAsByteArray(boolean b) {
		mListener.needToByteArray = b;
	}

	public boolean IsResultAsByteArray() {
		return mListener.needToByteArray;
	}

	/// <summary>
	/// true = post, false = get
	/// </summary>
	/// <param name='in_is_post_method'>
	/// If set to <c>true</c> in_is_post_method.
	/// </param>
	public void SetHttpMethod(boolean in_is_post_method) {
		mMethodIsPost = in_is_post_method;
	}

	/**
	 * An existing name is not overwritten: returns false and keeps the old value, so remove it
	 * first to change it.
	 */
	public boolean AddCommonHeader(String name, String value_) {
		if (mCommonHeader.containsKey(name)) {
			return false;
		}
		mCommonHeader.put(name, value_);
		return true;
	}

	public boolean RemoveFromCommonHeader(String name) {
		if (mCommonHeader.containsKey(name) == false) {
			return false;
		}
		mCommonHeader.remove(name);
		return true;
	}

	public void ResetCommonHeader() {
		mCommonHeader.clear();
	}
	
	public String GetCommonHeader(String name) {
		if (mCommonHeader.containsKey(name)) return mCommonHeader.get(name);
		return null;
	}

	public boolean IsExistAtCommonHeader(String name) {
		return mCommonHeader.containsKey(name);
	}

	/// <summary>
	/// 個別ヘッダーのセット。
	/// </summary>
	/// <param name='name'>
	/// ヘッダ名.
	/// </param>
	/// <param name='value>
	/// ヘッダ値.
	/// </param>
	public void SetHeader(String name, String value) {
		// Valid only after Prepare; applies to the current request alone, while common headers are
		// re-applied at each Prepare.
		assert mRequest != null;
		mRequest.setHeader(name, value);
	}
	/**
	 * Both arrays are decoded as UTF-8 before setting.
	 */
	public void SetHeader(byte[] ba_name, byte[] ba_value) {
		assert mRequest != null;
		String name = GofStringUtil.utf8string(ba_name);
		String value = GofStringUtil.utf8string(ba_value);
		mRequest.setHeader(name, value);
	}

	/// <summary>
	/// 外から直接boyyの差し込み。
	/// まずPOSTのみの用意。
	/// </summary>
	/// <param name='body'>
	/// バイト配列化されたボディ.
	/// </param>
	public void SetBody(byte[] body) {
		// Only for a prepared POST, since the cast throws on a GET; replaces any body given to
		// Prepare.
		assert mRequest instanceof HttpPost;
		HttpPost p = (HttpPost) mRequest;
		p.setEntity(new ByteArrayEntity(body));
	}

	/// <summary>
	/// Prepare with commonHeader. mMethodIsPost, postBody are null.
	/// </summary>
	/// <param name='uri'>
	/// String uri.
	/// </param>
	public boolean Prepare(String uri) {
		// Uses the method from SetHttpMethod and always adds common headers.
		return Prepare(uri, mMethodIsPost, null, true);
	}
	public boolean Prepare(byte[] ba_uri) {
		String uri = GofStringUtil.utf8string(ba_uri);
		return Prepare(uri, mMethodIsPost, null, true);
	}

	/// <summary>
	/// Prepare with commonHeader. postBody is null.
	/// </summary>
	/// <param name='uri'>
	/// String uri.
	/// </param>
	/// <param name='is_post'>
	/// If set to <c>true</c> is_post.
	/// </param>
	public boolean Prepare(String uri, boolean is_post) {
		return Prepare(uri, is_post, null, true);
	}
	public boolean Prepare(byte[] ba_uri, boolean is_post) {
		String uri = GofStringUtil.utf8string(ba_uri);
		return Prepare(uri, is_post, null, true);
	}

	/// <summary>
	/// Prepare with commonHeader.
	/// </summary>
	/// <param name='uri'>
	/// String uri.
	/// </param>
	/// <param name='is_post'>
	/// If set to <c>true</c> is_post.
	/// </param>
	/// <param name='postBody'>
	/// Post body.
	/// </param>
	public boolean Prepare(String uri, boolean is_post, byte[] postBody) {
		return Prepare(uri, is_post, postBody, true);
	}
	public boolean Prepare(byte[] ba_uri, boolean is_post, byte[] postBody) {
		String uri = GofStringUtil.utf8string(ba_uri);
		return Prepare(uri, is_post, postBody, true);
	}
	
	public boolean Prepare(String uri, boolean is_post, byte[] postBody, boolean with_common_header) {
		MyLog.log("Http.Prepare uri=" + uri + ", is_post=" + is_post);
		// Destroyed is checked before already prepared, and each sets GofError and returns false;
		// a pending request counts as prepared because mRequest stays set until it ends.
		if (mListener == null || mRequest != null) {
			if (mListener == null) {
				GofError.SetError(GofError.HTTP, "GofHttpService:AlreadyDestroyed");
				return false;
			}
			if (mRequest != null) {
				GofError.SetError(GofError.HTTP, "GofHttpService:ReqPend");
				return false;
			}
		}

		if (is_post == true) {
			HttpPost p = new HttpPost(uri);
			// Set before the common headers, and setHeader overwrites, so a common Content-Type
			// header replaces this form type.
			p.setHeader("Content-Type", "application/x-www-form-urlencoded");
			if (postBody != null) p.setEntity(new ByteArrayEntity(postBody));
			mRequest = p;
		} else {
			mRequest = new HttpGet(uri);
		}
		
		// Copied into this request only; later changes to the map affect the next Prepare, not
		// this one.
		if (with_common_header == true && mCommonHeader.isEmpty() == false) {
			Iterator<String> it = mCommonHeader.keySet().iterator();
			while (it.hasNext()) {
				String skey = it.next();
				mRequest.setHeader(skey, mCommonHeader.get(skey));
			}
		}
		return true;
	}

	public boolean Request() {
		return Request(null);
	}

	/// <summary>
	/// リクエストを行う。
	/// bodyも後から投げられる。
	/// </summary>
	/// <param name='body'>
	/// このhttpServiceがPostだった場合の後から投げるPostBody.
	/// </param>
	public boolean Request(byte[] body) {
		MyLog.log("Http.RequestCall");
		if (mRequest == null) {
			GofError.SetError(GofError.HTTP, "GofHttpService:Must Prepare");
			return false;
		}
		// Stops a second Request on a request that is already running, since mRequest stays set
		// while it is pending.
		if (mReqPend == true) {
			GofError.SetError(GofError.HTTP, "GofHttpService:ReqPend");
			return false;
		}

		mReqPend = true;
		// A body given for a GET is ignored.
		if (body != null && mRequest instanceof HttpPost) {
			SetBody(body);
		}

		mListener.mDestroyed = false;	// the listener serves each request of this instance
		// Restarts the byte count, so progress and the finish length cover only this request.
		mListener.recvLen = 0;
		new GofAsyncHttp(mRequest, mListener);
		return true;
	}

	/// <summary>
	/// uriの設定と共にリクエストを行う。
	/// </summary>
	/// <param name='uri'>
	/// URI.
	/// </param>
	/// <param name='with_common_header_>If set to <c>true</c> the common headers are added.
	/// </param>
	public boolean RequestWithUri(String uri, boolean with_common_header_) {
		// On failure, Prepare has already set GofError.
		if (Prepare(uri, mMethodIsPost, null, with_common_header_) == false) {
			return false;
		}
		// Calls Request without a body, so the body chosen at Prepare is kept.
		return this.Request();
	}
	/**
	 * Uses the given is_post rather than mMethodIsPost.
	 */
	public boolean RequestWithUri(byte[] ba_uri, boolean is_post, byte[] postBody, boolean with_common_header_) {
		String uri = GofStringUtil.utf8string(ba_uri);
		return RequestWithUri(uri, is_post, postBody, with_common_header_);
	}

	public boolean RequestWithUri(String uri, boolean is_post, byte[] postBody , boolean with_common_header_) {
		if (Prepare(uri, is_post, postBody, with_common_header_) == false) {
			return false;
		}
		return this.Request();
	}
	
	/// <summary>
	/// MIMEタイプを登録する。既に登録済みのキーは変更しない。
	/// </summary>
	public static void addMimeType(String key, int type_value) {
		if (mMimeTypeMap.containsKey(key) == false) {
			mMimeTypeMap.put(key, type_value);
		}
	}
	
	/// <summary>
	/// 受け取りを文字列として受け取るか、バイト配列として受け取るかの指定。
	/// </summary>
	public static void setResultAsByteArray(boolean b) {
		wantResultAsByteArray = b;
	}
	
	public static boolean isResultAsByteArray() {
		return wantResultAsByteArray;
	}
	
	public static void doJniRequest(int	sender_key,
  							URI					uri,
  							boolean				is_post_method,
  							HashMap<String, String>	header,
  							byte[]				body) {
		// A null listener makes doRequest turn on JNI mode.
		doRequest(sender_key, uri, is_post_method, header, body, null);
		
	}
	/**
	 * Uses no instance: caller is null, so no pending state is tracked and the request cannot be
	 * aborted through this class.
	 */
	public static void doRequest(  
							int							sender_key,
							URI							uri,
							boolean						is_post_method,
							HashMap<String, String>		header,
							byte[]						body,
							IHttpListener				delegate_) {
		HttpUriRequest req;
		if (is_post_method == true) {
			HttpPost p = new HttpPost(uri);
			p.setHeader("Content-Type", "application/x-www-form-urlencoded");
			if (body != null) p.setEntity(new ByteArrayEntity(body));
			req = p;
		} else {
			req = new HttpGet(uri);
		}

		// A null header map means no extra headers.
		if (header != null) {
			Iterator<String> it = header.keySet().iterator();
			while (it.hasNext()) {
			    String key = it.next();
			    String value = header.get(key);
			    req.setHeader(key, value);
			}
		}

		// Reads the static wantResultAsByteArray at call time.
		GofHttpListener delegate = new GofHttpListener(null, sender_key, wantResultAsByteArray, delegate_);
		delegate.setJNIMode(delegate_ == null);	// doJniRequest
		new GofAsyncHttp(req, delegate);
	}

	/**
	 * Blocks until done and returns the response's toString, not the body. With the prefix it
	 * gives "1" plus the text on a response, "2" on a null response, and "2" plus the message on
	 * an exception; without the prefix an exception yields its message alone.
	 */
	public static String syncRequestWithGet(String uri, boolean hasIntPrefix_suc_as_1_err_as2) {
		String result = "";
		HttpUriRequest req = new HttpGet(uri);
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse responseGet = client.execute(req);
			if (responseGet != null) {
				if (hasIntPrefix_suc_as_1_err_as2) result = "1";
				result += responseGet.toString();
			} else {
				if (hasIntPrefix_suc_as_1_err_as2) result = "2";
			}
		} catch (Exception e) {
			if (hasIntPrefix_suc_as_1_err_as2) result = "2";
			result += e.getMessage();
		}
		return result;
	}

	public static String syncRequestEntityWithGet(String uri, boolean hasIntPrefix_suc_as_1_err_as_2) {
		String result = "";
		HttpUriRequest req = new HttpGet(uri);
		HttpClient client = new DefaultHttpClient();
		// Preset to "2", so a null response or entity returns "2" and an exception appends its
		// message to it; only success switches the prefix to "1" before the body. Without the
		// prefix, a null entity returns "".
		if (hasIntPrefix_suc_as_1_err_as_2) result = "2";
		try {
			HttpResponse responseGet = client.execute(req);
			if (responseGet != null) {
				HttpEntity resEntityGet = responseGet.getEntity();
				if (resEntityGet != null) {
					if (hasIntPrefix_suc_as_1_err_as_2) result = "1";
					result += EntityUtils.toString(resEntityGet);
				}
			}
		} catch (Exception e) {
			result += e.getMessage();
		}
		return result;
	}
	
	public static boolean asyncRequestWithGetJNI(int sender_key, String uri) {
		return asyncRequestWithGetImpl(sender_key, uri, null, true);
	}
	public static boolean asyncRequestWithGet(int sender_key, String uri, IHttpListener delegate_) {
		return asyncRequestWithGetImpl(sender_key, uri, delegate_, false);
	}
	private static boolean asyncRequestWithGetImpl(int sender_key, String uri, IHttpListener delegate_, boolean jni_mode) {
		// Also catches errors raised while building the request, such as a malformed uri, and
		// records them in GofError.
		try {
			HttpUriRequest req = new HttpGet(uri);
			GofHttpListener delegate = new GofHttpListener(null, sender_key, wantResultAsByteArray, delegate_);
			delegate.setJNIMode(jni_mode);

			new GofAsyncHttp(req, delegate);

		} catch (Exception e) {
			GofError.SetError(GofError.HTTP, e.getMessage());
			return false;
		}
		return true;
	}
	
	public static boolean isTextMIME(Object resObj) {
		String mime = getMIMEType(resObj);
		if (mime == null) return false;
		// Text if the type starts with "text/", or is registered with the binary bit clear:
		// "application/json" maps to 4, and 4 & 1 = 0, so it is text; "application/x-chjson" maps
		// to 7, and 7 & 1 = 1, so it is not. Unregistered non-text types count as binary.
		return ((mime.substring(0, 5).equals("text/") == true) || (mMimeTypeMap.containsKey(mime) == true && (mMimeTypeMap.get(mime) & MIME_TYPE_MASK_BINARY) == 0));
	}

	public static boolean isEqualMIME(Object resObj, int type_value) {
		String mime = getMIMEType(resObj);
		// Compares the registered flags exactly: "application/x-chjson" matches 7 but not
		// MIME_TYPE_JSON (4).
		if (mime != null && mMimeTypeMap.containsKey(mime) == true && mMimeTypeMap.get(mime) == type_value) return true;
		return false;
	}

	public static String getMIMEType(Object resObj) {
		assert resObj instanceof HttpResponse;
		HttpResponse r = (HttpResponse) resObj;
		Header contentType = r.getFirstHeader("Content-Type");
		if (contentType == null) return null;
		MyLog.log("name=" + contentType.getName() + ", value=" + contentType.getValue());
		// Parameters after ';' are dropped, so "application/json; charset=utf-8" gives
		// "application/json".
		return contentType.getValue().split(";")[0].trim();
	}
	
	public static String getValueFromHeader(Object resObj, String key) {
		assert resObj instanceof HttpResponse;
		HttpResponse r = (HttpResponse) resObj;
		Header h = r.getFirstHeader(key);
		// A missing header gives "" rather than null, unlike getMIMEType.
		return (h != null) ? h.getValue().split(";")[0].trim() : "";
	}
	
	public static String getHostName(String uri) {
		String s = "";
        try {
            URI u = new URI(uri);
            // An unparsable uri leaves "", while getHost may return null for a uri without a host.
            s = u.getHost();
        } catch (Exception e) {
        	
        }
        return s;
	}
}
