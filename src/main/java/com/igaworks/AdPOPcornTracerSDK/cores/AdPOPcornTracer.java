/*
 * Sends one signed tracking request per connect call and reports the server's parsed answer to a
 * listener. The constructor fills a static ATParameter and Context. connect gathers the encrypted
 * PUID, a user token and the device model, signs them with HmacMD5, Base64-encodes the query and
 * starts a daemon HttpThread. The thread posts either the response body or the exception to
 * threadHandler. On success the handler parses the reply with ATParserModel and forwards the
 * result, message and code to the listener set by setEventListener; errors are only logged.
 * Because context and param are static, a second instance overwrites the first one's keys.
 */
package com.igaworks.AdPOPcornTracerSDK.cores;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.igaworks.AdPOPcornTracerSDK.interfaces.IAdPOPcornTracer;
import com.igaworks.AdPOPcornTracerSDK.interfaces.IAdPOPcornTracerListener;
import com.oddm.android.utils.OddmUserToken;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * 
 * Library 전체 프로세스 관리 클래스
 */

public class AdPOPcornTracer implements IAdPOPcornTracer, IAdPOPcornTracerListener {
	private static final String CURRENT_VERSION = "1.3.3a";
	
	/**
	 * Static, so it is shared by every instance; connect and ToastLog read it.
	 */
	private static Context context;
	private static ATLogger adv_Log = new ATLogger();
	private static ATGetPUID adv_getPUID = new ATGetPUID();
	private static ATParameter param = new ATParameter();
	
	IAdPOPcornTracerListener eventCallback = null;
	
	final static private String CALL_MOBILE_SERVICE_URL = "http://ads.tracer.example/AdPOPcorn/2/Api/Mobile/mobileservice.svc/MobileTracerEncode?querystring=";
	
	final static private String ADPOPCORNHTTP_TAG = "ADPOPCORNHTTP_TAG";


	// Http 메시지 핸들러
	final static int GET_ERROR_DES = 0;
	/**
	 * Values for Message.what that tell threadHandler whether obj holds a response body or an
	 * exception.
	 */
	final static int GET_SUCCESS_DES = 1;

	public AdPOPcornTracer(String appkey, String hashkey, String vendor, Context ctx) {
		context = ctx;		
				
		param.setAppkey(appkey);
		param.setVendor(vendor);
		param.setHashKey(hashkey);		
	}

	
	
	// 서버 응답을 파싱하여 결과를 리스너로 전달한다.
	private void callbackActivateAdPOPcorn(String httpResponse) {
		// Any failure in parsing or in the listener call is caught and logged here, so a reply
		// that cannot be parsed produces no listener call.
		try {
			ToastLog("activate AdPOPCorn Serivce");
			ATParserModel parseResult = ParsingActivateJSON(httpResponse);
			String result = new Boolean(parseResult.GetActivateResponseResult()).toString();
			String resultCode = new Integer(parseResult.GetActivateResponseResultCode()).toString();
			
			ConnectResult(parseResult.GetActivateResponseResult(), parseResult.GetActivateResponseMessage(), parseResult.GetActivateResponseResultCode());
			ToastLog("RESULT : " + result);
			ToastLog("RESULT CODE : " + resultCode);
			ToastLog("MESSAGE : " + parseResult.GetActivateResponseMessage());
			
		} catch (Exception e) {
			ToastLog("deactivate AdPOPcorn Service");
			e.printStackTrace();
			StackTraceElement[] Trace = new Throwable().getStackTrace();
			adv_Log.Logging(ADPOPCORNHTTP_TAG, Trace, e.getMessage(), 0);
		}
	}

	private ATParserModel ParsingActivateJSON(String responseString) throws Exception, JSONException {
		ATParserModel activity_Json = new ATParserModel(responseString);
		activity_Json.AnalyzeActivateResponse();

		return activity_Json;
	}
	
	@Override
	public void connect() {
		ToastLog("call adPopcorn service");

		String strPuid = "";
		// getAESPuid maps read or encryption failures to "".
		strPuid = adv_getPUID.getAESPuid(context);

		String strAppKey = param.getAppKey();
		String strVendor = param.getVendor();	
		
		// A null token becomes "" so the signature input and query contain no "null" text.
		String strPudid = OddmUserToken.getInstance(context).getUserToken();
		if(strPudid == null)
			strPudid = "";
		

		String signedvalue = "";

		String hashkey = param.getHashKey();
		String act = param.getActivity();

		String model = "";

		String platform = "android";

		// Model stays "" when Build.MODEL is null or empty.
		if (Build.MODEL != null) {
			if (Build.MODEL.equalsIgnoreCase("") == false) {
				model = Build.MODEL;
			}
		}

		try {
			// The signature covers puid, appKey, vendor and pudid concatenated without separators,
			// keyed with the hash key; activity, version and model are not signed. On an
			// exception, signedValue stays "".
			signedvalue = calcHmac(hashkey, strPuid + strAppKey + strVendor + strPudid);
			
		} catch (Exception e1) {

			e1.printStackTrace();
		}
		
		String format = "puid=%s&appKey=%s&vendor=%s&pudid=%s&signedValue=%s&version=%s&activity=%s&ptype=%s&model=%s";
		String queryString = String.format(format, strPuid, strAppKey, strVendor, strPudid, signedvalue, CURRENT_VERSION, act, platform, model);		
		// The whole query string is Base64-encoded and appended as the single querystring value.
		queryString = CALL_MOBILE_SERVICE_URL + ATBase64.encodeString(queryString);
		
		Log.d("[TRACER]", "TRACER URL : " + queryString);
		Log.d("[TRACER]", "TRACER Ver. " + CURRENT_VERSION);
		Log.d("[TRACER]", "TRACER Act. " + act);
		
		ToastLog("TRACER CONNECTION URL : " + queryString);
		
		try {
			// A null PUID or app key aborts before the thread starts, and the catch below logs the
			// exception.
			if (strPuid == null) {
				throw new Exception("PUID Error");
			} else if (strAppKey == null) {
				throw new Exception("APP KEY Error");
			}

			HttpThread thread = new HttpThread(queryString, GET_SUCCESS_DES);
					
			// Daemon, so a pending request does not keep the process alive.
			thread.setDaemon(true);
			thread.start();
			
		} catch (Exception e) {
			ToastLog("ERROR : CONNECTION URL");
			e.printStackTrace();
			StackTraceElement[] Trace = new Throwable().getStackTrace();
			adv_Log.Logging(ADPOPCORNHTTP_TAG, Trace, e.getMessage(), 0);

		}
	}

	@Override
	public void setLog(boolean isLog) {		
		if (isLog)
			ATLogger.EnableToastLog();
		else
			ATLogger.DisableToastLog();
	}
	
	// ToastLog Method
	private void ToastLog(String str) {		
		ATLogger.ToastLog(str, context);		
	}

	@Override
	public void ConnectResult(boolean isSuccess, String message, int resultCode) {
		if (eventCallback != null)
			eventCallback.ConnectResult(isSuccess, message, resultCode);		
	}

	@Override
	public void setEventListener(IAdPOPcornTracerListener callback) {		
		eventCallback = callback;		
	}
	
	
	class HttpThread extends Thread {
		private String url = "";
		/**
		 * Copied into arg1 of error messages; the success path does not read it.
		 */
		private int requestType = GET_SUCCESS_DES;

		public HttpThread(String url_, int requestType) {
			url = url_;
			this.requestType = requestType;
		}

		public void run() {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
								
				// http 접속 타임아웃 설정
				HttpParams httpParms = httpClient.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParms, 3 * 1000); // http
																				// connection
																				// timeout
																				// 3
																				// sec
				HttpConnectionParams.setSoTimeout(httpParms, 3 * 1000); // http
																		// socket
																		// timeout
																		// 3
																		// sec

				// 정보를 담기 위한 객체를 생성한다.
				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();

				String httpResponseString = EntityUtils.toString(httpEntity);

				// 핸들러를 통해 결과값을 UI Thread 에게 알려준다.
				Message message = new Message();
				message.what = GET_SUCCESS_DES;
				message.obj = httpResponseString;
				threadHandler.sendMessage(message);
			} catch (Exception e) {		
				Message message = new Message();
				message.what = GET_ERROR_DES;
				message.arg1 = requestType;
				message.obj = e;
				threadHandler.sendMessage(message);
			}
		}
	}

	// HmacMD5 서명을 16진수 문자열로 만든다.
	private String calcHmac(String secretKey, String data) throws Exception {
		String result = "";
		// A null or empty key returns "" without signing and only logs.
		if (secretKey == null || secretKey.equalsIgnoreCase("") == true) {
			Log.d("[TRACER]", "SECRET KEY ERROR");
		} else {
			SecretKeySpec sk = new SecretKeySpec(secretKey.getBytes(), "HmacMD5");
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(sk);
			byte[] rawHmac = mac.doFinal(data.getBytes());
			result = byteToString(rawHmac);
			Log.e("[TRACER]", result);
		}
		return result;
	}

	private String byteToString(byte[] b) {
		StringBuffer s = new StringBuffer();

		// Java bytes are signed, so 256 is added to negatives to map them to 0–255. For example,
		// byte -1 becomes 255 and gives "ff", while 5 gets a leading zero and gives "05", so each
		// byte always yields two hex digits.
		for (int i = 0; i < b.length; i++) {
			int d = b[i];
			d += (d < 0) ? 256 : 0;
			if (d < 16) {
				s.append("0");
			}
			s.append(Integer.toString(d, 16));
		}
		return s.toString();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object. The
	 * tracer must therefore be created on a thread with a Looper, and listener callbacks run on
	 * that thread.
	 */
	final Handler threadHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case GET_SUCCESS_DES: {
				ToastLog("connection success " + msg);

				callbackActivateAdPOPcorn((String) msg.obj);
				break;
			}
			case GET_ERROR_DES: {
				ToastLog("connection error");
				// Errors are only logged; the listener is not notified.
				requestErrorHandler((Exception) msg.obj, msg.arg1);
				break;

			}
			default:
				break;
			}
		}
	};

	private void requestErrorHandler(Exception e, int requestType) {
		StackTraceElement[] Trace = new Throwable().getStackTrace();
		adv_Log.Logging(ADPOPCORNHTTP_TAG, Trace, e.toString(), 0);
	}

	@Override
	public void setActivity(int act) {		
		// Stored as text and sent as the activity parameter on the next connect.
		param.setActivity(Integer.toString(act));
	}
}
