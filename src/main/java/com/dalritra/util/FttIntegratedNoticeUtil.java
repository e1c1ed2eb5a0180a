/*
 * Fetches notice and event lists from one HTTP endpoint and returns them to a listener.
 * getIntegratedNoticeInfos stores the listener on the shared instance and starts an asynchronous
 * GET. The response body is parsed into a map keyed "Event" and "Notice", each holding URL and
 * link pairs. The listener then gets either onIntegratedNoticeFinish or onIntegratedNoticeFailed.
 */
package com.dalritra.util;

import android.app.Activity;

import com.dalritra.funtero.FunteroMain;
import com.dalritra.gof2d.http.GofHttpService;
import com.dalritra.gof2d.http.IHttpListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FttIntegratedNoticeUtil {

    

    /**
     * One list entry with an image url and a link target. It is a non-static inner class, so it is
     * created from within an enclosing instance, as the parser does.
     */
    public class NoticeInfo {
        public String url;
        public String link;
    }

    public interface IIntegratedNoticeUtilListener {
        public void onIntegratedNoticeFinish(HashMap<String,ArrayList<NoticeInfo>> noticeInfos);
        public void onIntegratedNoticeFailed();
    }

    public static final String KEY_NOTICE = "Notice";
    public static final String KEY_EVENT = "Event";

    private IIntegratedNoticeUtilListener listener = null;
    private static FttIntegratedNoticeUtil integratedNoticeUtil = null;
    
    private int mode = 0;
    
    public FttIntegratedNoticeUtil() {
        super();
    }

    /**
     * Lazily creates the shared instance only when a main activity exists and otherwise returns
     * null, although the constructor itself needs no activity.
     */
    public static FttIntegratedNoticeUtil getInstance() {
        if (integratedNoticeUtil == null) {
            Activity a = FunteroMain.getMainActivity();
            if (a == null)
                return null;

            integratedNoticeUtil = new FttIntegratedNoticeUtil();
        }

        return integratedNoticeUtil;
    }

    public void getIntegratedNoticeInfos(
                        IIntegratedNoticeUtilListener inListener) {
        
      startgetIntegratedNoticeUrls(inListener);
      
    }
    
    private void startgetIntegratedNoticeUrls(IIntegratedNoticeUtilListener inListener)
    {
        // Each request overwrites the stored listener, and the callbacks read it only when the
        // response arrives, so overlapping requests both report to the latest listener.
        this.listener = inListener;
        this.getIntegratedNoticeUrls();
    }


    
    private void getIntegratedNoticeUrls() {
        
        String requestUrl = String.format("http://notice.example:10015/Service/KR.aspx?ssn=%d&market=%d", Integer.valueOf(34), Integer.valueOf(12));
        // Asks for the result as text, so the body arrives through the String overload of
        // httpDidFinishLoading; the byte-array overload is left empty.
        GofHttpService.setResultAsByteArray(false);
        GofHttpService.asyncRequestWithGet(0, requestUrl, new IHttpListener() {
            
            @Override
            public void httpDidReceiveResponse(int sender_key, int statusCode, Object response) {
                
            }
            
            @Override
            public void httpDidReceiveData(int sender_key, int length) {
                
            }
            
            @Override
            public void httpDidFinishLoading(int sender_key, byte[] buff, int buff_length) {
                
            }
            
            @Override
            public void httpDidFailWithError(int sender_key, String emsg) {
                // Network errors go straight to the failure callback.
                FttIntegratedNoticeUtil.this.listener.onIntegratedNoticeFailed();
            }
            
            @Override
            public void httpDidFinishLoading(int sender_key, String body) {
                try {
                    JSONObject jobj = new JSONObject(body);
                    
                    JSONArray jarray;
                    JSONObject jobjsub;
                    HashMap<String,ArrayList<NoticeInfo>> noticeInfos = new  HashMap<String,ArrayList<NoticeInfo>>();
                    
                    // Example parse:
                    // {"Event":{"List":[{"URL":"u","Link":"l"}]},"Notice":{"List":[]}} gives Event
                    // with one entry and Notice with an empty list. Any missing object, array or
                    // field throws, the map is discarded and onIntegratedNoticeFailed is called
                    // instead.
                    for( int i = 0 ; i < 2 ; i ++ )
                    {
                        String key;
                        if( i == 0 )
                        {
                            jobjsub = jobj.getJSONObject(KEY_EVENT);
                            key = KEY_EVENT;
                        }
                        else if( i == 1 )
                        {
                            jobjsub = jobj.getJSONObject(KEY_NOTICE);
                            key = KEY_NOTICE;
                        }
                        else
                        {
                            break;
                        }
                        
                        jarray = jobjsub.getJSONArray("List");
                        ArrayList<NoticeInfo> list = new ArrayList<NoticeInfo>();
                        for( int j = 0 ; j < jarray.length() ; j ++ ){
                            NoticeInfo noticeInfo = new NoticeInfo();
                            JSONObject obj = jarray.getJSONObject(j);
                            noticeInfo.url = obj.getString("URL");
                            noticeInfo.link = obj.getString("Link");
                            list.add(noticeInfo);
                        }
                        noticeInfos.put(key, list);
                    }    
                    // Reached only after both keys are parsed, so the listener always receives
                    // both keys.
                    FttIntegratedNoticeUtil.this.listener.onIntegratedNoticeFinish(noticeInfos);
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                    FttIntegratedNoticeUtil.this.listener.onIntegratedNoticeFailed();
                }
                catch( Exception e)
                {
                    e.printStackTrace();
                    FttIntegratedNoticeUtil.this.listener.onIntegratedNoticeFailed();
                }

        }
            
        @Override
        public boolean httpSSLCertFingerprintMatches(int sender_key, byte[] fingerprint_) {
            return true;
        }

        @Override
        public boolean httpNoNeedToVerifySSLCerts(int sender_key) {
            return false;
        }
        
        @Override
        public void httpDidFinishError(int sender_key, String emsg) {
            
        }
    });
    }
}
