/*
 * Runs the app-update check: a singleton sends an HTTP GET carrying app identifiers and version
 * numbers, parses the JSON reply, and later turns the stored outcome into alert dialogs. An int
 * state links the steps: requestUDC starts only from READY and moves to a positive request state.
 * The asynchronous callbacks then set a negative result state and notify the caller's listener.
 * processResult shows any dialog and returns the state to READY.
 */
package com.dalritra.AppUpdateModule;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dalritra.funtero.FunteroMain;
import com.dalritra.gof2d.device.GofDeviceBridge;
import com.dalritra.gof2d.http.GofHttpService;
import com.dalritra.gof2d.http.IHttpListener;
import com.dalritra.gof2d.sys.MyLog;
import com.dalritra.gof2d.utils.GofDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class UdwChecker {
	private static UdwChecker mInstance = null;
	
	public static UdwChecker getInstance() {

		if (mInstance == null) {
			mInstance = new UdwChecker();
		}
		return mInstance;
	}
	
	public static void releaseInstance() {
		mInstance = null;
	}
	
	private UdwChecker() {};
	
	/**
	 * Sign convention: zero is idle, positive values mean a request is in flight, and negative
	 * values are finished outcomes waiting for processResult; isEndWork depends on it.
	 */
	public static final int STATE_READY = 0;
	public static final int STATE_UDC_REQUEST = 1;
	public static final int STATE_UDW_REQUEST = 2;
	public static final int STATE_UDC_ON_FAIL = -1;
	public static final int STATE_UDC_ON_SUCCESS = -2;
	public static final int STATE_UDW_ON_FAIL = -3;
	public static final int STATE_UDW_ON_SUCCESS = -4;
	public static final int STATE_UDW_ON_SUCCESS_SO_NATIVE_RESUME = -5;
	
	private int state = STATE_READY;
	
	private int udcResult = 0;
	private String udcMessage = "";
	/**
	 * Static, so the last Url from a reply outlives releaseInstance; a reply without Url resets it
	 * to an empty string.
	 */
	private static String udcUrl = "";
	private UdwResult udwResult = null;
	
	private UdwListener resultListener;
	
	public static String GetUdcUrl(){
		return udcUrl;
	}
	
	public interface UdwListener{
		public boolean onUdwShouldBeCompleted(int state,int result);
		public void onUdwRequestComplete(int state);
	}
	
	public void setReady(){
		this.state = STATE_READY;
	}
	
	/**
	 * True for READY and for every result state from -1 to -5, false only while state is 1 or 2.
	 */
	public boolean isEndWork(){
		return this.state <= STATE_READY;
	}

	/**
	 * The assert fires only when assertions are enabled; otherwise a result that was never stored
	 * comes back as null.
	 */
	public UdwResult getUdwResult(){
		assert udwResult != null;
		return udwResult;
	}
	
	public int getUdcResult(){
		return udcResult;
	}
	
	public String getUdcMessage(){
		return udcMessage;
	}
	
	public static void showAlertDialog(final Activity activity,String title,String message) {
		showAlertDialog(activity, title, message, null);
	}
	
	
	/**
	 * The button reads btn_update when a link is given, otherwise btn_ok. Whichever button reports
	 * a result, the link, if any, opens in a new task and the activity is finished; an exception
	 * from startActivity is swallowed so finish still runs.
	 */
	public static void showAlertDialog(final Activity activity,String title,String message,final String link) {
		String btn_str;
		if( link == null ){
			btn_str = activity.getString(FunteroMain.getResId("string", "btn_ok"));
		}
		else{
			btn_str = activity.getString(FunteroMain.getResId("string", "btn_update"));
		}
		
		new GofDialog(activity,title, message, new GofDialog.IResultListener() { 
			@Override
			public void onDialogResult(int button , Object tag) {
				if( link !=null ){
					try{
						Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(link));
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(i);
					}
					catch( final Exception e){
						
					}
					
				}
				activity.finish();//종료
			}
		}).show( -1, btn_str, "");
	}
	
	/**
	 * Built from a JSON reply that must carry all ten keys; error holds one of the codes 0 to 5
	 * below.
	 */
	public static class UdwResult {
		public static final int ERROR_INVALID_SSN = 0;
		public static final int ERROR_NO_UPDATE = 1;
		public static final int ERROR_SELECTION_UPDATE = 2;
		public static final int ERROR_SERVER_CHECK = 3;
		public static final int ERROR_SERVER_BUSY = 4;
		public static final int ERROR_FORCE_UPDATE = 5;
		
		public int error;
		public String arg;
		public String err_des;
		public String message;
		public String aus;
		public int aus_port;
		public String cms;
		public int cms_port;
		public String los;
		public int los_port;
		
		
		public UdwResult(String jsonString) {
			super();
			applyJsonData(jsonString);
		}

		public static String jsonString;
		/**
		 * Keys are read in order, so a JSONException keeps fields set before the failing key and
		 * leaves the rest at defaults. A reply lacking aus sets error, arg, err_des and message
		 * but leaves aus through los_port as null or 0.
		 */
		public void applyJsonData(String jsonString){
			try{
				JSONObject jso = new JSONObject(jsonString);
				
				this.error = jso.getInt("error");
				this.arg   = jso.getString("arg");
				this.err_des = jso.getString("err_des");
				this.message = jso.getString("message");
				this.aus = jso.getString("aus");
				this.aus_port = jso.getInt("aus_port");
				this.cms = jso.getString("cms");
				this.cms_port = jso.getInt("cms_port");
				this.los = jso.getString("los");
				this.los_port = jso.getInt("los_port");
			}
			catch( JSONException e){
				assert false;
			}
		}
	}
	
	 
	/**
	 * Returns false when a failure or update dialog is shown, true otherwise. ERROR_NO_UPDATE,
	 * unknown codes and non-result states show nothing and return true. State goes back to READY
	 * on every path so the next requestUDC is accepted.
	 */
	public boolean processResult(Activity activity){
		boolean isNoError = true;
        
		switch(state){
			case UdwChecker.STATE_UDW_ON_FAIL:
			case UdwChecker.STATE_UDC_ON_FAIL:
          		showAlertDialog(	activity,
                		activity.getString( FunteroMain.getResId("string", "notice_title")),
                		activity.getString( FunteroMain.getResId("string", "notice_update_err")));
          		isNoError = false;
          	break;
          		
          	case UdwChecker.STATE_UDW_ON_SUCCESS:
          		
          		final UdwChecker.UdwResult udwr = getUdwResult();
          	    
          		switch( udwr.error ){
          			// This dialog still leaves isNoError true.
          			case UdwChecker.UdwResult.ERROR_INVALID_SSN:
          				showAlertDialog(	activity,
          						activity.getString( FunteroMain.getResId("string", "udw_errtitle")),
          						activity.getString( FunteroMain.getResId("string", "udw_errmsg")));
          				break;
          			case UdwChecker.UdwResult.ERROR_SERVER_BUSY:
          			case UdwChecker.UdwResult.ERROR_SERVER_CHECK:
          				// The server-supplied arg is the title and message the body, with no link
          				// to open.
          				showAlertDialog(activity,udwr.arg,udwr.message);
          				isNoError = false;
          				break;
          			case UdwChecker.UdwResult.ERROR_FORCE_UPDATE:
          			// arg is passed as the link, so both force and selective updates show the
          			// update button and open arg.
          			case UdwChecker.UdwResult.ERROR_SELECTION_UPDATE:
          				showAlertDialog(	activity,
          						activity.getString( FunteroMain.getResId("string","notice_new_version_title")),
          						udwr.message,
          						udwr.arg);
          				isNoError = false;
          			break;
          		}
				
          	break;
        }
        this.state = UdwChecker.STATE_READY;
        return isNoError;
	}
	
	
	public void requestUDC(final UdwListener listener,Activity activity) {
		// One request at a time: any state other than READY, including an unprocessed result,
		// returns without sending anything.
		if( state != UdwChecker.STATE_READY ){
			MyLog.log("fuck", "are you crazu?!!");
			return;
		}
	    GofDeviceBridge gdb = new GofDeviceBridge(activity);
		
		final int ssn = 34;
		final String bundleid = "com.dalritra.myst2_google";
		final int market_id = 12;
		final String version_string= FunteroMain.mAppStoreVersion;
		final int fileSetVersion = SharedPreferenceManager.prefManager.getappversionPref("fileSetVersion");
		
		final String requestUrl = String.format( "http://udw.example:10030/1/updatechecker.aspx?ssn=%d&bundleid=%s&market=%d&version=%s&filesetno=%d",ssn,bundleid,market_id,version_string,fileSetVersion);
		
		resultListener = listener;
		// Set before the request is issued so a second call made meanwhile hits the guard above.
		state = UdwChecker.STATE_UDC_REQUEST;
		GofHttpService.setResultAsByteArray(false);
		GofHttpService.asyncRequestWithGet(0, requestUrl, new IHttpListener() {
			@Override
			public void httpDidReceiveResponse(int sender_key, int statusCode, Object headers) {
				//nop
			}
			
			@Override
			public void httpDidReceiveData(int sender_key, int nLength) {
				//nop
			}
			
			@Override
			public void httpDidFinishLoading(int sender_key, byte[] bytedata, int nLength) {
				
				// dont use this callback function!
			}
			
			// The reply needs an int Code and a string Msg; Url is optional. {"Code":0,"Msg":"ok"}
			// gives udcResult 0, udcMessage "ok" and an empty udcUrl, while a missing Code makes
			// the state UDC_ON_FAIL; the listener is told either way.
			@Override
			public void httpDidFinishLoading(int sender_key, String strData) {
				// UDC Success!!!!!!!!!!!!
				UdwChecker.UdwResult.jsonString = strData;
				
				try {
					JSONObject jobj = new JSONObject(UdwChecker.UdwResult.jsonString);
					udcResult 	= jobj.getInt("Code");
					udcMessage 	= jobj.getString("Msg");
					if(jobj.has("Url")) 
						udcUrl = jobj.getString("Url");
					else
						udcUrl = "";
					state = UdwChecker.STATE_UDC_ON_SUCCESS;
				} catch (JSONException e) {
					e.printStackTrace();
					state = UdwChecker.STATE_UDC_ON_FAIL;
				}
				resultListener.onUdwRequestComplete(state);
			}
			
			@Override
			public void httpDidFailWithError(int sender_key, String strError) {
				state = UdwChecker.STATE_UDC_ON_FAIL;
				resultListener.onUdwRequestComplete(state);
			}
			
			@Override
			public void httpDidFinishError(int sender_key, String emsg) {
				state = UdwChecker.STATE_UDC_ON_FAIL;
				resultListener.onUdwRequestComplete(state);
			}

			@Override
			public boolean httpNoNeedToVerifySSLCerts(int sender_key) {
				return false;
			}

			@Override
			public boolean httpSSLCertFingerprintMatches(int sender_key, byte[] fingerprint_) {
				return true;
			}
		});
	}
}
