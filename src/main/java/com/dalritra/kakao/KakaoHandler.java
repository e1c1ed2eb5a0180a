/*
 * Connects the game to the Kakao SDK. Static entry points start login, logout, signup, unlink,
 * profile lookup, KakaoTalk link messages and KakaoStory posts. The user-account calls report back
 * through native methods on a lazily created singleton, passing a success flag, an int code and a
 * string; the string holds the user id or profile text on success and the error code as text on
 * failure. Message sending keeps its arguments and a cached bitmap in static fields, so a
 * background image download can finish before the same fields are read to build the message. The
 * Activity is fetched from GofManager on each use.
 */
package com.dalritra.kakao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.dalritra.funtero.FunteroMain;
import com.dalritra.gof2d.main.GofManager;
import com.kakao.APIErrorResult;
import com.kakao.KakaoLink;
import com.kakao.KakaoParameterException;
import com.kakao.KakaoStoryHttpResponseHandler;
import com.kakao.KakaoStoryPostParamBuilder;
import com.kakao.KakaoStoryService;
import com.kakao.KakaoTalkLinkMessageBuilder;
import com.kakao.LogoutResponseCallback;
import com.kakao.MeResponseCallback;
import com.kakao.SignupResponseCallback;
import com.kakao.UnlinkResponseCallback;
import com.kakao.UserManagement;
import com.kakao.UserProfile;
import com.kakao.helper.Logger;

import java.util.HashMap;
import java.util.Map;

class KakaoHandler
{
	
	private static KakaoHandler Instance = null;

	/**
	 * Creates the instance on the first call and returns that same object afterwards; the native
	 * result methods are instance methods, so every callback reaches native code through it.
	 */
	public static KakaoHandler GetInstance()
	{
        if(Instance == null)
        {
            Instance = new KakaoHandler();
        }
        return Instance;
	}
	
//---------------------------------------------------------------------------
	
	public static void LogIn()
	{
		Activity gof_activity = GofManager.getInstance().GetActivity();
		// Starting the login activity is posted to the UI thread. The login outcome is not
		// returned here; OnLogInSuccess reports it separately.
		gof_activity.runOnUiThread(new Runnable() {      
		    @Override
		    public void run() 
		    {
		    	Intent intent = new Intent(gof_activity, KakaoLoginActivity.class);
		    	
				gof_activity.startActivity(intent);
		    }
		});      
	}
	
	public static void OnLogInSuccess()
	{
		// Reports only success, with code 0 and an empty string.
		KakaoHandler.GetInstance().onLoginResult(true, 0, "");
	}

//---------------------------------------------------------------------------
	
	public static void LogOut()
	{
        UserManagement.requestLogout(new LogoutResponseCallback() 
        {
            @Override
            protected void onSuccess(final long userId) 
            {
            	KakaoHandler.GetInstance().onLogoutResult(true, 0, Long.toString(userId));
            }

            @Override
            protected void onFailure(final APIErrorResult apiErrorResult) 
            {
            	// On failure the code is sent both as an int and as its decimal text, so code -401
            	// arrives as errCode -401 and errString "-401".
            	KakaoHandler.GetInstance().onLogoutResult(false, apiErrorResult.getErrorCodeInt(), Long.toString(apiErrorResult.getErrorCodeInt()));
            }
        });
	}
	

	public static void Register()
	{
        // The map stays empty, so signup sends no extra user properties.
        final Map<String, String> properties = new HashMap<String, String>();
        UserManagement.requestSignup(new SignupResponseCallback() 
        {
            @Override
            protected void onSuccess(final long userId) 
            {
            	KakaoHandler.GetInstance().onRegisterResult(true, 0, Long.toString(userId));
            }

            @Override
            protected void onSessionClosedFailure(final APIErrorResult errorResult) 
            {
            	// Session-closed and general failures are reported identically, so native code
            	// cannot tell them apart.
            	KakaoHandler.GetInstance().onRegisterResult(false, errorResult.getErrorCodeInt(), Long.toString(errorResult.getErrorCodeInt()));
            }

            @Override
            protected void onFailure(final APIErrorResult errorResult) 
            {
            	KakaoHandler.GetInstance().onRegisterResult(false, errorResult.getErrorCodeInt(), Long.toString(errorResult.getErrorCodeInt()));
            }
        }, properties);
	}
	
	public static void Unregister()
	{
        UserManagement.requestUnlink(new UnlinkResponseCallback() 
        {
            @Override
            protected void onSuccess(final long userId) 
            {
            	KakaoHandler.GetInstance().onUnregisterResult(true, 0, Long.toString(userId));
            }

            @Override
            protected void onSessionClosedFailure(final APIErrorResult errorResult) 
            {
            	KakaoHandler.GetInstance().onUnregisterResult(false, errorResult.getErrorCodeInt(), Long.toString(errorResult.getErrorCodeInt()));
            }

            @Override
            protected void onFailure(final APIErrorResult errorResult) 
            {
            	KakaoHandler.GetInstance().onUnregisterResult(false, errorResult.getErrorCodeInt(), Long.toString(errorResult.getErrorCodeInt()));
            }
        });
	}
	
//---------------------------------------------------------------------------

	public static void GetMyInfo()
	{
        UserManagement.requestMe(new MeResponseCallback() 
        {
            @Override
            protected void onSuccess(final UserProfile userProfile) 
            {
            	// The whole profile is flattened with toString, so native code receives text
            	// rather than separate fields.
            	KakaoHandler.GetInstance().onLocalUserInfo(true, 0, userProfile.toString());
            }

            @Override
            protected void onNotSignedUp() 
            {
            	// This case carries no APIErrorResult, so the fixed code -101 is sent both as an
            	// int and as text.
            	KakaoHandler.GetInstance().onLocalUserInfo(false, -101, "-101");
            }

            @Override
            protected void onSessionClosedFailure(final APIErrorResult errorResult) 
            {
            	KakaoHandler.GetInstance().onLocalUserInfo(false, errorResult.getErrorCodeInt(), Long.toString(errorResult.getErrorCodeInt()));
            }

            @Override
            protected void onFailure(final APIErrorResult errorResult) 
            {
            	KakaoHandler.GetInstance().onLocalUserInfo(false, errorResult.getErrorCodeInt(), Long.toString(errorResult.getErrorCodeInt()));
            }
        });
	}
	
//---------------------------------------------------------------------------
	
	private static String s_strMsg = "";
	private static String s_strImgUrl = "";
	private static String s_strBtnMsg = "";
	private static String s_strBtnUrl = "";
	
	private static Bitmap s_ImgBitmap = null;
	private static boolean s_isNeedLoadBitmap = false;
	
	public static void SendMessage(String strMsg, String strImgUrl, String strBtnMsg, String strBtnUrl)
	{
		// This must run before the fields are overwritten, because it compares against the
		// previous URL. A repeat call with the same URL and a cached bitmap skips the download and
		// sends at once.
		s_isNeedLoadBitmap = (s_ImgBitmap == null || s_strImgUrl.equals(strImgUrl) == false);

		s_strMsg = strMsg;
		s_strImgUrl = strImgUrl;
		s_strBtnMsg = strBtnMsg;
		s_strBtnUrl = strBtnUrl;
		
		// An empty URL never downloads; a non-empty one downloads only when the check above asked
		// for it.
		if(s_strImgUrl.length() > 0 && s_isNeedLoadBitmap)
		{
	        /// image url 로딩  ... 
	
			new AsyncTask<String, Void, Bitmap>()
	        {
				@Override
	            protected Bitmap doInBackground(String... aUrls)
	            {
	                // Runs on a background thread, so the network fetch stays off the UI thread.
	                return FunteroMain.getBitmapFromURL(aUrls[0]);
	            }
	            @Override
	            protected void onPostExecute(Bitmap aBitmap)
	            {
	            	// The result is cached for the next call with the same URL. __SendMessage then
	            	// reads the static fields as they are now, so it sends whatever the latest
	            	// SendMessage stored.
	            	s_ImgBitmap = aBitmap;
	            	
	        		__SendMessage();

	                return;
	            }
	        }.execute(s_strImgUrl);
		}
		else
		{
    		// Reached when there is no image URL or the cached bitmap already matches it.
    		__SendMessage();
		}
	}

	/**
	 * Builds and sends one KakaoTalk link from the static fields; any empty part is left out of
	 * the message.
	 */
	private static void __SendMessage()
	{
		try 
		{
			final KakaoLink kakaoLink = KakaoLink.getKakaoLink(GofManager.getInstance().GetActivity());
			final KakaoTalkLinkMessageBuilder kakaoTalkLinkMessageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
			
			// 텍스트
			if(s_strMsg.length() > 0)
			{
				kakaoTalkLinkMessageBuilder.addText(s_strMsg);
			}
			
			// 이미지 삽입
			if(s_strImgUrl.length() > 0 && s_ImgBitmap != null && s_ImgBitmap.getWidth() > 70 && s_ImgBitmap.getHeight() > 70)
			{
				// 이미지에 대한 정보 (URL, 가로 사이즈, 세로 사이즈)
				kakaoTalkLinkMessageBuilder.addImage(s_strImgUrl, s_ImgBitmap.getWidth(), s_ImgBitmap.getHeight());
			}

			// 버튼 삽입
			if(s_strBtnMsg.length() > 0)
			{
				// With no URL the button opens the app; with a URL it opens that web address.
				if(s_strBtnUrl.length() <= 0)
				{
					// 버튼 클릭시 실행될 내용 (버튼 텍스트)
					kakaoTalkLinkMessageBuilder.addAppButton(s_strBtnMsg);
				}
				else
				{
					// 버튼 클릭시 실행될 내용 (버튼 텍스트, 웹주소)
					kakaoTalkLinkMessageBuilder.addWebButton(s_strBtnMsg, s_strBtnUrl);
				}
			}

			// If the builder rejects a parameter, the exception ends the send here, with nothing
			// shown or reported back.
			String linkContents = kakaoTalkLinkMessageBuilder.build();
			kakaoLink.sendMessage(linkContents, GofManager.getInstance().GetActivity());
		} 
		catch (KakaoParameterException e) 
		{
		}
	}
	
//---------------------------------------------------------------------------
	
	public static void PostStory(String strImgUrl, String strText)
	{
		// An empty image URL posts nothing at all, even when text is given.
		if(strImgUrl.length() > 0)
		{
			// Posts are always created with public visibility.
			KakaoStoryPostParamBuilder postParamBuilder = new KakaoStoryPostParamBuilder(KakaoStoryPostParamBuilder.PERMISSION.PUBLIC);
			
			postParamBuilder.setImageURL(strImgUrl);
			
			// The text is optional; an image-only post is allowed.
			if(strText.length() > 0)
			{
				postParamBuilder.setContent(strText);
			}
			
			try 
			{
				Bundle parameters = postParamBuilder.build();
				// The handler is an inner (non-static) class, so it needs an enclosing
				// KakaoHandler instance, which GetInstance gives.
				KakaoStoryService.requestPost(GetInstance().new MyKakaoStoryHttpResponseHandler<Void>() 
				{
					// A successful post does nothing and reports nothing to native code.
					@Override
	                protected void onHttpSuccess(final Void resultObj) 
					{
					}
				}, parameters);
			} 
			catch (KakaoParameterException e) 
			{
				final Activity gof_activity = GofManager.getInstance().GetActivity();
				// PostStory is called from the engine's thread; a toast needs the UI thread.
				gof_activity.runOnUiThread(new Runnable() {
				    @Override
				    public void run() 
				    {
				    	// The exception's own message is shown as the toast text.
				    	Toast.makeText(gof_activity.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
				    }
				});
			}
		}
	}
	
	/**
	 * Shared failure handling for story posts: a closed session is ignored silently, a
	 * non-KakaoStory user gets a short toast, and any other failure is logged and shown as a long
	 * toast.
	 */
	private abstract class MyKakaoStoryHttpResponseHandler<T> extends KakaoStoryHttpResponseHandler<T> 
	{
        @Override
        protected void onHttpSessionClosedFailure(final APIErrorResult errorResult) {
        }
        @Override
        protected void onNotKakaoStoryUser() {
			final Activity gof_activity = GofManager.getInstance().GetActivity();
			Toast.makeText(gof_activity.getApplicationContext(), "not KakaoStory user", Toast.LENGTH_SHORT).show();
        }
        @Override
        protected void onFailure(final APIErrorResult errorResult) {
			final Activity gof_activity = GofManager.getInstance().GetActivity();
			// The error result is added to the text through its string form, and the same text
			// goes to both the log and the toast.
			final String strMessage = "MyKakaoStoryHttpResponseHandler : failure : " + errorResult;
        	Logger.getInstance().d(strMessage);
			Toast.makeText(gof_activity.getApplicationContext(), strMessage, Toast.LENGTH_LONG).show();
        }
    }
	
//---------------------------------------------------------------------------
	
	native private void onLoginResult(boolean val, int errCode, String errString);

	/**
	 * Like onLoginResult above, these native methods pass results to native code as a flag, an int
	 * code and a string; being private, they are called only from this class's callbacks.
	 */
	native private void onLogoutResult(boolean val, int errCode, String errString);

	native private void onRegisterResult(boolean val, int errCode, String errString);

	native private void onUnregisterResult(boolean val, int errCode, String errString);

	native private void onLocalUserInfo(boolean val, int errCode, String errString);
	
//---------------------------------------------------------------------------
}
