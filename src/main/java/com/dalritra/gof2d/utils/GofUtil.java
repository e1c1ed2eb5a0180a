/*
 * Static helpers for URL query parsing, UTF-8 percent encoding and decoding, HMAC-SHA1 setup and
 * lenient JSON access, plus Android helpers that build intents for home shortcuts, dialing, mail,
 * launching other apps and store pages. The encoding, URI, MAC and JSON helpers catch their
 * checked exceptions and return null instead of throwing, so callers must null-check.
 * ab_parseURLQueryString decodes each value through urldecode, and MakeShortcut resolves its name
 * and icon through getResId.
 */
package com.dalritra.gof2d.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.dalritra.gof2d.sys.MyLog;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GofUtil {

	
	private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";
	
	/**
	 * Blocks instantiation; the assert only fires when assertions are enabled, so otherwise
	 * construction silently succeeds.
	 */
	private GofUtil()
	{
		assert false;
	}
	
	public static HashMap<String, String> ab_parseURLQueryString( String query ) {
		HashMap<String, String> dict = new HashMap<String, String>();
		if( query == null ) query = "";
		// Only pairs that split into exactly two parts are kept, e.g. "a=1&b&c=x=y&k=" keeps just
		// a=1, since "b" and "k=" yield one part (split drops the trailing empty string) and
		// "c=x=y" yields three. Keys are not decoded, and a repeated key keeps its last value.
		String[] params = query.split("&");
		for( String p : params ) {
			String[] pair = p.split("=");
			if( pair.length == 2 ) {
				String key = pair[0];
				String value = GofUtil.urldecode( pair[1] );
				// urldecode returns null on a malformed escape or when UTF-8 is reported
				// unsupported, in which case the pair is skipped.
				if( key != null && value != null ) {
					dict.put( key, value );
				}
			}
		}
		return dict;
	}
	
	public static URI newURI( String sURIString )
	{
		URI r = null;
		try {
			// Returns null on a syntax error.
			r = new URI(sURIString);
		} catch (URISyntaxException e) {
			assert false : e.getMessage();
			r = null;
		}
		return r;
	}
	
	
	public static Mac Sha1Mac( String inSignKey )
	{
		Mac r;
		try
		{
			r = Mac.getInstance( HMAC_SHA1_ALGORITHM );
			// The key bytes come from the UTF-8 form of inSignKey; any failure in lookup or init
			// yields null.
			r.init( new SecretKeySpec( GofStringUtil.utf8bytes(inSignKey), HMAC_SHA1_ALGORITHM ) );
		}
		catch( Exception x )
		{
			assert(false);
			r = null;
		}
		return r;
	}
	
	
	public static Object jsonobject(String inString)
	{
		Object r = null;
		try {
			JSONTokener jst = new JSONTokener(inString);
			// Returns whatever the first value is (JSONObject, JSONArray, String, Number, Boolean
			// or JSONObject.NULL), ignoring any text after it; null on a parse error.
			r = jst.nextValue();	
		} catch (JSONException e) {
		}
		return r;
	}
	
	public static String urlencode( String inString )
	{
		String result = null;
		try 
		{
			if ( inString.regionMatches(true, 0, "http://", 0, 7) ) 
			{
				// 맨 처음 http:// 제외한 나머지 문자열만 urlencode한다.
				result = "http://" + URLEncoder.encode(inString.substring(7), "UTF-8");
			}
			else if ( inString.regionMatches(true, 0, "https://", 0, 8) )
			{
				// 맨 처음 https:// 제외한 나머지 문자열만 urlencode한다.
				result = "https://" + URLEncoder.encode(inString.substring(8), "UTF-8");
			}
			else
			{
				result = URLEncoder.encode( inString, "UTF-8" );
			}
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}
	
	/**
	 * Returns null on a malformed escape such as a stray '%', or if UTF-8 is reported unsupported;
	 * '+' decodes to a space.
	 */
	public static String urldecode( String inString )
	{
		String result = null;
		try {
			result = URLDecoder.decode( inString , "UTF-8" );
		} catch (UnsupportedEncodingException e) {
		} catch (IllegalArgumentException e) {}
		return result;
	}
	 
	public static Object jsonget( JSONObject jso, String f )
	{
		Object r = null;
		try {
			// A missing key gives null, which differs from a present key holding JSONObject.NULL.
			r = jso.get(f);
		} catch (JSONException e) {}
		return r;
	}
	
	public static void fixEclairFrameLayout( View p )
	{
		// workaround for 2.1(eclair) FrameLayout
		if( Build.VERSION.SDK_INT == 7 && p instanceof FrameLayout )
		{
			FrameLayout fl = (FrameLayout)p;
			int cnt = fl.getChildCount();
			for( int idx = 0; idx < cnt; idx++ )
			{
				View v = fl.getChildAt(idx);
				// The cast assumes every child carries FrameLayout.LayoutParams.
				FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)v.getLayoutParams();
				// Only an exact CENTER_HORIZONTAL gravity matches; a combined value such as
				// CENTER_HORIZONTAL|TOP is left untouched.
				if( flp.gravity == Gravity.CENTER_HORIZONTAL )
				{
					flp.leftMargin *= 2;
				}
			} // for
			// Needed so the changed margins take effect.
			fl.requestLayout();
		} // workaround
	}
	
	static public int getResId(Context p_activity, String type, String name) {
		// Looks a resource up by name; getIdentifier returns 0 when nothing matches.
		return p_activity.getResources().getIdentifier(name, type, p_activity.getPackageName());
	}
	
	
	static public void MakeShortcut( Activity p_activity, String ic_name ) {
		MyLog.log( "GofUtil", "makeshortcut" );
		Intent shortcutIntent = new Intent( Intent.ACTION_MAIN );

		shortcutIntent.addCategory( Intent.CATEGORY_LAUNCHER );
		shortcutIntent.setClassName( p_activity, p_activity.getClass().getName() );

		Intent intent = new Intent();
		intent.putExtra( Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent );
		intent.putExtra( Intent.EXTRA_SHORTCUT_NAME, p_activity.getString( GofUtil.getResId(p_activity, "string", "app_name") ) );
		intent.putExtra( Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ShortcutIconResource.fromContext(
				p_activity.getBaseContext(), GofUtil.getResId(p_activity, "drawable", ic_name) ) );
		// Asks the launcher not to add a second copy of an existing shortcut.
		intent.putExtra("duplicate", false );
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

		p_activity.sendBroadcast(intent);
	} // MakeShortcut
	
	
	static public void MakeCall( Activity p_activity, String par_phoneNum ) {
		// Only the exact forms "tel:" and "TEL:" anywhere in the string count as already prefixed;
		// the whole string is then lowercased before parsing.
		if( par_phoneNum.contains("tel:") == false && par_phoneNum.contains("TEL:") == false ) {
			par_phoneNum = "tel:" + par_phoneNum;
		}

		MyLog.log( "[Calling to] " + par_phoneNum );
		par_phoneNum = par_phoneNum.toLowerCase();

		// ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
		Intent intent = new Intent( Intent.ACTION_DIAL );
		intent.setData( Uri.parse(par_phoneNum) );

		p_activity.startActivity( intent );
	} // MakeCall
	
	
	static public void SendMail( Activity p_activity, String par_mailAddress, String p_title, String p_body ) {
		MyLog.log( "[Mail to] " + par_mailAddress );

		// Both case forms of the prefix are removed wherever they occur, not just at the start.
		par_mailAddress = par_mailAddress.replace( "mailto:", "" );

		par_mailAddress = par_mailAddress.replace( "MAILTO:", "" );

		Intent intent = new Intent( Intent.ACTION_SEND );

		if( p_title != null ) {
			intent.putExtra( Intent.EXTRA_SUBJECT, p_title );
		}

		if( p_body != null ) {
			intent.putExtra( Intent.EXTRA_TEXT, p_body );
		}

		intent.setType( "plain/text" );
		intent.putExtra( Intent.EXTRA_EMAIL, new String[] { par_mailAddress } );

		p_activity.startActivity( Intent.createChooser(intent, "Send email") );
	} // SendMail

	static public void SendMail( Activity p_activity, String par_mailAddress ) {
		GofUtil.SendMail( p_activity, par_mailAddress, null, null );
	} // SendMail 
	
	static public int dipToPixel( Context ctx, float par_dips ) {
		Resources r = ctx.getResources();
		float density = r.getDisplayMetrics().density;
		// Adding .5 before truncation rounds to nearest for positive values, e.g. 3 dip at density
		// 1.5 gives 4.5 + .5 = 5.0, so 5 px.
		return (int)((par_dips * density) + .5f);
	} // dipToPixel
	
	static public boolean isPackageInstalled( Context ctx, String packagename ) {

		// Stays true unless the package manager reports the name as not found.
		boolean retValue = true;

		try {

			MyLog.log( "[GofUtil] isPackageInstalled start. packagename = " + packagename );
			ctx.getPackageManager().getPackageInfo( packagename, PackageManager.GET_ACTIVITIES );

		} catch( PackageManager.NameNotFoundException e ) {
			MyLog.log( "[GofUtil] isPackageInstalled. package not found." );
			retValue = false;
		} 

		return retValue;
	} // isPackageInstalled
	
	static public void launchOtherApp( Activity p_activity, String packagename, String className ) {
		//launch the eventual app
		Intent myIntent = new Intent(); // 인텐트 사용해서 액티비티 띄우는 구조.
		// The class name is built as package plus "." plus className, e.g. ("com.x", "Main")
		// targets "com.x.Main".
		myIntent.setClassName( packagename , packagename+"."+className  );
		
		p_activity.startActivity(myIntent);
	}

	static public void launchOtherApp( Activity p_activity, String packagename ) {
		//launch the eventual app
		Intent myIntent = p_activity.getPackageManager().getLaunchIntentForPackage( packagename );
		p_activity.startActivity( myIntent );
	}
	
	
	static public void launchAppStore( Activity p_activity, String packagename ) {
		Intent eventualApp = new Intent( Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename) );
		p_activity.startActivity( eventualApp );
	}
	
}
