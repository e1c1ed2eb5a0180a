/*
 * Checks a static list of package names against installed apps and against running processes and
 * tasks. The list is shared across all calls. When it is empty at check time it is filled with
 * defaults, so packages added through addHackPrograms before the first check replace the defaults
 * rather than extending them. resetHackPrograms empties the list, which makes the next check
 * reload the defaults.
 */
package com.dalritra.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.dalritra.gof2d.main.GofManager;
import com.dalritra.gof2d.sys.MyLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class FttHackChecker {

	private static ArrayList<String> hackPacks = new ArrayList<String>();
	

	
	public static void resetHackPrograms()
	{
		hackPacks.clear();
		
	}
	
	public static void addHackPrograms(String packageName)
	{
		
		hackPacks.add(packageName);
		
	}
	
	
	// Default list of known cheat tool packages
	private static void initHackProg()
	{

		hackPacks.add("com.cih.gamecih");
		hackPacks.add("com.cih.gamecih2");
		hackPacks.add("com.cih.game_cih");
		hackPacks.add("cn.luomao.gamekiller");
		hackPacks.add("cn.maocai.gamekiller");


	}
	
	public static boolean hasInstalledHack()
	{
		Activity a = GofManager.getInstance().GetActivity();

		return hasInstalledHack(a);
	}
	
	
	public static boolean hasInstalledHack(Activity a)
	{

		if(hackPacks.size()<1)
		{
			initHackProg();
		}
		
        Context context = a.getApplicationContext();
        PackageManager pm = context.getPackageManager();

		
		for( int i = 0 ; i < hackPacks.size() ; i++ )
		{
			try
			{

				// getApplicationInfo throws when the package is absent. Any exception counts as
				// not installed, and the first package found returns true.
				pm.getApplicationInfo(hackPacks.get(i), PackageManager.GET_META_DATA);
				return true;
				
			}
			catch(Exception e)
			{
				
			}
			
		}
		
		return false;
		
	}
	
	
	public static boolean hasOnRunningHack()
	{
		Activity a = GofManager.getInstance().GetActivity();
		return hasOnRunningHack(a);

	}
	
	public static boolean hasOnRunningHack(Activity a)
	{

		if(hackPacks.size()<1)
		{
			initHackProg();
		}
		
		Context context = a.getApplicationContext();
		
		// Gathers process names and the top-activity package of up to 100 tasks into one set.
		// Matching needs exact equality, so a process named "pkg:remote" does not match "pkg".
		HashSet<String> pkgs  = new HashSet<String>(); 
		
		ActivityManager am = (ActivityManager)(context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> rs = am.getRunningAppProcesses();
		
		for( ActivityManager.RunningAppProcessInfo r : rs )
		{
			pkgs.add(r.processName);
		}

		
		List<ActivityManager.RunningTaskInfo> rtis = am.getRunningTasks(100);
		
		for( ActivityManager.RunningTaskInfo rti : rtis )
		{
			pkgs.add(rti.topActivity.getPackageName());
		}
	
		
		for( int i = 0 ; i < hackPacks.size() ; i++ )
		{
			
			MyLog.log("---->Hack list  " + i +"  : " + hackPacks.get(i));
			

			
			// Returns on the first listed package present in the set; the earlier log line only
			// records each entry as it is checked.
			if( pkgs.contains(hackPacks.get(i)))
			{
			
				MyLog.log("--->Hack detected : " + hackPacks.get(i));
				
				return true;
				
			}
			
			
		}
		
		
		
		return false;
		
	}
	
}
