/*
 * Sends HTTP GET or POST requests through Myst2AsyncHttp, either through an instance that holds
 * one request at a time or through static helpers that need no instance. An instance keeps one
 * Myst2HttpListener for its life. Prepare builds mRequest and copies in the common headers, and
 * Request hands it off. The listener clears mRequest and mReqPend on finish or failure, which lets
 * the next Prepare through. Release aborts and detaches the listener, after which Prepare refuses.
 * The static helpers also do blocking GETs and read MIME types and header values from a response.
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

public class Myst2HttpService {

	/**
	 * Bit flags: bit 0 marks a binary encoding, so BINARYJSON is 0x5, JSON with the binary bit
	 * set, and a type counts as text only while that bit is clear.
	 */
	public static final int MIME_TYPE_MASK_BINARY = 0x1;
	public static final int MIME_TYPE_XML = 0x2;
	public static final int MIME_TYPE_JSON = 0x4;

	public static final int MIME_TYPE_BINARYJSON = MIME_TYPE_MASK_BINARY|MIME_TYPE_JSON;

	/**
	 * Keyed by a Content-Type value with its parameters removed; addMimeType only adds unseen
	 * keys, so these three entries cannot be replaced.
	 */
	static public HashMap<String, Integer> mMimeTypeMap;
	
	
	static{
		mMimeTypeMap = new HashMap<String, Integer>();

		mMimeTypeMap.put("application/xml", MIME_TYPE_XML);
		mMimeTypeMap.put("application/json", MIME_TYPE_JSON);

		mMimeTypeMap.put("application/x-chjson", MIME_TYPE_BINARYJSON);

	}
	
	/**
	 * Read only by the static request helpers; instances take their own flag when constructed.
	 */
	static private boolean wantResultAsByteArray = false;
	
	// 窓口として使われるHttpService
	public static Myst2HttpService CreateInstance(int key, boolean jni_mode, boolean wantResultAsByteArray_default_is_false) {
		return new Myst2HttpService(key, jni_mode, wantResultAsByteArray_default_is_false);
	}

	public static Myst2HttpService CreateInstance(int key, IHttpListener listener, boolean wantResultAsByteArray_default_is_false) {
		return new Myst2HttpService(key, listener, wantResultAsByteArray_default_is_false);
	}

	boolean mMethodIsPost = false;

	Myst2HttpListener mListener;
	HttpUriRequest mRequest;
	/**
	 * Set by Request and cleared by the listener when the request ends; Prepare refuses while
	 * mRequest is set, and Request refuses while this is true.
	 */
	boolean mReqPend = false;

	/**
	 * One value per header name, copied into each request Prepare builds when with_common_header
	 * is true.
	 */
	HashMap<String, String> mCommonHeader = new HashMap<String, String>();


	// CreateInstance 用コンストラクタ
	public Myst2HttpService(int key, IHttpListener listener, boolean wantResultAsByteArray_default_is_false)
	{
		init(key, false, listener, wantResultAsByteArray_default_is_false);
	}

	public Myst2HttpService(int key, boolean jni_mode, boolean wantResultAsByteArray_default_is_false)
	{
		init(key, jni_mode, null, wantResultAsByteArray_default_is_false);
	}

	private void init(int key, boolean jni_mode, IHttpListener listener, boolean wantResultAsByteArray_default_is_false) {
		MyLog.log("Http.init");
		mRequest = null;
		// The listener holds this service so it can clear mRequest and mReqPend when the request
		// ends.
		mListener = new Myst2HttpListener(this, key, wantResultAsByteArray_default_is_false, listener);
		mListener.setJNIMode(jni_mode);
	}

	public void Release() {
		if (mRequest != null) {
			// Aborting first and then marking the listener destroyed means callbacks that arrive
			// afterwards are dropped.
			mRequest.abort();
			mRequest = null;
		}

		if (mListener != null) {
			mListener.onDestroyed();
			mListener = null;
		}
	}

	public void Cancel() {
		if (mRequest != null) {
			// Unlike Release, the listener stays attached, so the instance can still be used.
			mRequest.abort();
			mRequest = null;
		}
	}

	public void SetResultAsByteArray(boolean b)
	{
		// Writes through to the shared listener, so it also changes how a request already in
		// flight is delivered, since finish reads this flag.
		mListener.needToByteArray = b;
	}

	public boolean IsResultAsByteArray()
	{
		return mListener.needToByteArray;
	}


	public void SetHttpMethod(boolean in_is_post_method)
	{
		mMethodIsPost = in_is_post_method;
	}

	public boolean AddCommonHeader(String name, String value)
	{
		boolean success = true;

		// An existing name keeps its old value and false is returned; to change a value, remove
		// the name first.
		if (mCommonHeader.containsKey(name)) {
			success = false;
		} else {
			mCommonHeader.put(name, value);
		}

		return success;
	}

	public boolean RemoveFromCommonHeader(String name)
	{
		boolean success = true;

		if (!mCommonHeader.containsKey(name)) {
			success = false;
		} else {
			mCommonHeader.remove(name);
		}

		return success;
	}

	public void ResetCommonHeader()
	{
		mCommonHeader.clear();
	}

	public String GetCommonHeader(String name)
	{
		String value = null;

		if (mCommonHeader.containsKey(name)) {
			value = mCommonHeader.get(name);
		}

		return value;
	}

	public boolean IsExistAtCommonHeader(String name)
	{
		return mCommonHeader.containsKey(name);
	}

	public void SetHeader(String name, String value)
	{
		assert mRequest != null;

		// Applies only to the currently prepared request, unlike common headers, and needs Prepare
		// to have run first.
		mRequest.setHeader(name, value);
	}

	public void SetHeader(byte[] ba_name, byte[] ba_value)
	{
		assert mRequest != null;

		String name = GofStringUtil.utf8string(ba_name);
		String value = GofStringUtil.utf8string(ba_value);

		mRequest.setHeader(name, value);
	}

	public void SetBody(byte[] ba)
	{
		// Only valid for a prepared POST; with assertions off, any other request fails at the cast
		// with ClassCastException.
		assert mRequest instanceof HttpPost;

		HttpPost p = (HttpPost)mRequest;

		p.setEntity(new ByteArrayEntity(ba));

	}

	public boolean Prepare(String uri)
	{
		// The short overloads decode byte URIs as UTF-8, include common headers, and without
		// is_post use the method chosen by SetHttpMethod.
		return Prepare(uri, mMethodIsPost, null, true);
	}

	public boolean Prepare(byte[] ba_uri)
	{
		String uri = GofStringUtil.utf8string(ba_uri);

		return Prepare(uri, mMethodIsPost, null, true);
	}

	public boolean Prepare(String uri, boolean is_post)
	{
		return Prepare(uri, is_post, null, true);
	}

	public boolean Prepare(byte[] ba_uri, boolean is_post)
	{
		String uri = GofStringUtil.utf8string(ba_uri);

		return Prepare(uri, is_post, null, true);
	}

	public boolean Prepare(byte[] ba_uri, boolean is_post, byte[] ba_body)
	{
		String uri = GofStringUtil.utf8string(ba_uri);

		return Prepare(uri, is_post, ba_body, true);
	}

	public boolean Prepare(String uri, boolean is_post, byte[] ba_body)
	{
		return Prepare(uri, is_post, ba_body, true);
	}


	public boolean Prepare(String uri, boolean is_post, byte[] ba_body, boolean with_common_header) {
		MyLog.log("Http.Prepare uri=" + uri + ", is_post=" + is_post);
		// Refuses once released or while a request is prepared or pending, records the reason in
		// GofError and returns false.
		if(mListener == null || mRequest != null) {
			if (mListener == null){
				GofError.SetError(GofError.HTTP, "Myst2HttpService:AlreadyDestroyed");
				return false;
			}
			
			if (mRequest != null){
				GofError.SetError(GofError.HTTP, "Myst2HttpService:ReqPend");
				return false;
			}
		}

		if (is_post) {
			HttpPost post = new HttpPost(uri);
			// Common headers are set after this, so a common Content-Type replaces this default,
			// as does SetHeader after Prepare.
			post.setHeader("Content-Type", "application/x-www-form-urlencoded");

			// POSTの場合のBodyはI/F引数にて指定できる機能とする
			if (ba_body != null) {
				post.setEntity(new ByteArrayEntity(ba_body));
			}

			mRequest = post;
		} else {
			mRequest = new HttpGet(uri);
		}

		// Prepareが行われるたびにcommon_headerを見て、毎回メンバ変数のリクエストに追加していくこととする。
		if (with_common_header) {
			if (!mCommonHeader.isEmpty()) {
				// HashMap iteration, so the order in which common headers are applied is
				// unspecified.
				Iterator<String> it = mCommonHeader.keySet().iterator();

				while(it.hasNext()) {
					String skey = it.next();
					mRequest.setHeader(skey, mCommonHeader.get(skey));
				}
			}
		}

		return true;
	}


	public boolean Request()
	{
		return Request(null);
	}


	public boolean Request(byte[] ba_body)
	{
		MyLog.log("Http.RequestCall");

		boolean success = true;

		if (mRequest == null){
			GofError.SetError(GofError.HTTP, "Myst2HttpService:Must Prepare");
			success = false;
		}else if (mReqPend){
			GofError.SetError(GofError.HTTP, "Myst2HttpService:ReqPend");
			success = false;
		}else{
			mReqPend = true;

			// POST以外の場合、bodyは無視される
			if (ba_body != null) {
				if (mRequest instanceof HttpPost) SetBody(ba_body);
			}

			// The previous request's finish or failure set mDestroyed, so it is cleared here or
			// the shared listener would ignore every callback.
			mListener.mDestroyed = false;	// the listener serves each request of this instance
			mListener.recvLen = 0;
			// The prepared request and the shared listener are handed to Myst2AsyncHttp; no
			// reference to that object is kept.
			new Myst2AsyncHttp(mRequest, mListener);
		}

		return success;
	}

	public boolean RequestWithUri(String uri, boolean with_common_header_)
	{
		// Uses the method set by SetHttpMethod and sends no body.
		if (!Prepare(uri, mMethodIsPost, null, with_common_header_)){
			// Prepare phase failed
			return false;
		}

		return Request();
	}

	public boolean RequestWithUri(byte[] ba_uri, boolean is_post, byte[] ba_body, boolean with_common_header_)
	{
		String uri = GofStringUtil.utf8string(ba_uri);
		return RequestWithUri(uri, is_post, ba_body, with_common_header_);
	}

	public boolean RequestWithUri(String uri, boolean is_post, byte[] ba_body, boolean with_common_header_)
	{
		if (!Prepare(uri, is_post, ba_body, with_common_header_)){
			// Prepare phase failed
			return false;
		}

		return Request();
	}


	static public void addMimeType(String key, int type_value)
	{
		if (!mMimeTypeMap.containsKey(key)) {
			mMimeTypeMap.put(key, type_value);
		}
	}

	// StaticFunction
	static public void setResultAsByteArray(boolean b)
	{
		wantResultAsByteArray = b;
	}

	static public boolean isResultAsByteArray()
	{
		return wantResultAsByteArray;
	}


	static public void doJniRequest(int sender_key, URI uri, boolean is_post_method, HashMap<String, String> header, byte[] body)
	{
		// A null listener makes doRequest switch JNI mode on, so results go only to the native
		// callbacks.
		doRequest(sender_key, uri, is_post_method, header, body, null);
	}

	static public void doRequest(int sender_key, URI uri, boolean is_post_method, HashMap<String, String> header, byte[] body, IHttpListener delegate_)
	{
		HttpUriRequest req;

		if (is_post_method) {
			HttpPost post = new HttpPost(uri);
			post.setHeader("Content-Type", "application/x-www-form-urlencoded");

			if (body != null) post.setEntity(new ByteArrayEntity(body));

			req = post;
		} else {
			req = new HttpGet(uri);
		}

		if (header != null)
		{
			Iterator<String> i = header.keySet().iterator();

			while(i.hasNext()) {
				String key = i.next();
				String value = header.get(key);

				req.setHeader(key, value);
			}
		}


		// Each call gets a fresh listener with no service, so its outcome never touches instance
		// state.
		Myst2HttpListener delegate = new Myst2HttpListener(null, sender_key, wantResultAsByteArray, delegate_);
		delegate.setJNIMode(delegate_ == null);	// doJniRequest
		new Myst2AsyncHttp(req, delegate);
	}

	/**
	 * Blocking GET on a new DefaultHttpClient. With the prefix flag, a response gives "1" followed
	 * by the response object's toString, and an exception gives "2" plus its message, e.g.
	 * "2timeout".
	 */
	static public String syncRequestWithGet(String uri, boolean hasIntPrefix_suc_as_1_err_as2)
	{

		String result = "";
		HttpUriRequest req = new HttpGet(uri);
		HttpClient client = new DefaultHttpClient();

		try
		{
			HttpResponse responseGet = client.execute(req);

			if (responseGet != null){
				if (hasIntPrefix_suc_as_1_err_as2) result = "1";

				result += responseGet.toString();
			} else {
				if (hasIntPrefix_suc_as_1_err_as2) result = "2";
			}
		}catch(Exception e){
			if (hasIntPrefix_suc_as_1_err_as2) result = "2";

			result += e.getMessage();
		}

		return result;
	}

	static public String syncRequestEntityWithGet(String uri, boolean hasIntPrefix_suc_as_1_err_as_2)
	{
		String result = "";
		HttpUriRequest req = new HttpGet(uri);
		HttpClient client = new DefaultHttpClient();

		// Preset to "2" so a null response, a missing entity or an exception all keep the error
		// prefix; only a readable entity switches it to "1".
		if (hasIntPrefix_suc_as_1_err_as_2) result = "2";

		try{
			HttpResponse responseGet = client.execute(req);

			if (responseGet != null){
				HttpEntity resEntityGet = responseGet.getEntity();

				if (resEntityGet != null) {
					if (hasIntPrefix_suc_as_1_err_as_2) result = "1";

					result += EntityUtils.toString(resEntityGet);
				}
			}
		}catch(Exception e){
			result += e.getMessage();
		}

		return result;
	}

	static public boolean asyncRequestWithGetJNI(int sender_key, String uri)
	{
		return asyncRequestWithGetImpl(sender_key, uri, null, true);
	}

	// Myst2HttpServiceのインスタンスを介さずに行う非同期GET
	static public boolean asyncRequestWithGet(int sender_key, String uri, IHttpListener delegate_)
	{
		return asyncRequestWithGetImpl(sender_key, uri, delegate_, false);
	}

	static private boolean asyncRequestWithGetImpl(int sender_key, String uri, IHttpListener delegate_, boolean jni_mode)
	{
		boolean success = true;

		// An invalid URI string makes HttpGet throw, which is recorded in GofError and reported as
		// false.
		try{
			HttpUriRequest req = new HttpGet(uri);
			Myst2HttpListener delegate = new Myst2HttpListener(null, sender_key, wantResultAsByteArray, delegate_);

			delegate.setJNIMode(jni_mode);

			new Myst2AsyncHttp(req, delegate);
		}catch(Exception e){
			GofError.SetError(GofError.HTTP, e.getMessage());
			success = false;
		}

		return success;
	}

	static public boolean isTextMIME(Object resObj)
	{
		String mime = getMIMEType(resObj);

		return (mime == null)
				? false
				: mime.startsWith("text/") ||
				(mMimeTypeMap.containsKey(mime) && (((mMimeTypeMap.get(mime)) & MIME_TYPE_MASK_BINARY)==0));
	}

	static public boolean isEqualMIME(Object resObj, int type_value)
	{
		String mime = getMIMEType(resObj);

		return (mime == null)
				? false
				: (mMimeTypeMap.containsKey(mime) && ((mMimeTypeMap.get(mime)) == type_value));
	}

	static public String getMIMEType(Object resObj)
	{
		assert(resObj instanceof HttpResponse);
		HttpResponse r = (HttpResponse)resObj;

		Header h = r.getFirstHeader("Content-Type");
		if (h == null) return null;

		MyLog.log("name=" + h.getName() + ", value=" + h.getValue());

		// Only the first header is read, and parameters after the first ';' are dropped:
		// "text/html; charset=UTF-8" becomes "text/html".
		return h.getValue().split(";")[0].trim();
	}

	static public String getValueFromHeader(Object resObj, String key)
	{
		assert(resObj instanceof HttpResponse);
		HttpResponse r = (HttpResponse)resObj;

		Header h = r.getFirstHeader(key);

		// A missing header gives "" here, whereas getMIMEType gives null.
		return (h != null) ? h.getValue().split(";")[0].trim() : "";
	}

	static public String getHostName(String uri)
	{
		String s = "";

		try {
			URI u = new URI(uri);
			// An unparsable URI leaves "", while a parsable URI without a host yields null from
			// getHost.
			s = u.getHost();
		} catch(Exception e){
			// uri is invalid
		}

		return s;
	}

}
