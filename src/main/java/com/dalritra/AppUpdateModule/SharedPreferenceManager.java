/*
 * Keeps one shared instance that wraps three preference stores: appVersion for the app version as
 * an integer and the fileSetVersion, LibraryUpdateVersion for per-file versions, and
 * DownloadFileList for the records of downloaded files. createInstance must run before prefManager
 * is used. On creation the instance compares the installed versionName, turned into an integer,
 * with the stored value. On a first run it stores the version, resets fileSetVersion to 0 and
 * makes a shortcut; otherwise it loads the download list and raises the stored version when the
 * app is newer.
 */
package com.dalritra.AppUpdateModule;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;

import com.dalritra.gof2d.sys.MyLog;
import com.dalritra.gof2d.utils.GofUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * 최신 라이브러리 변수를 담고있는 Shared 변수를 생성하는 클래스
 */
public class SharedPreferenceManager {
	/**
	 * Null until createInstance runs; each call replaces it.
	 */
	public static SharedPreferenceManager prefManager = null;
	
	private Activity mainActivity;
	private SharedPreferences appversionPref;
	private SharedPreferences.Editor appversionEditor;
	
	private SharedPreferences versionPref;
	private SharedPreferences.Editor versionEditor;	

	private SharedPreferences downloadFileListPref;
	private SharedPreferences.Editor downloadFileListEditor;	

	/**
	 * Both paths are built from the package name under /data/data and end with a slash.
	 */
	public String PATH_FILES	= "";
	public String PATH_LIB		= "";
	public PackageInfo packageInfo = null;	
	/**
	 * Loaded only when a stored app version exists; on a first run it stays null.
	 */
	public List<UpdateData> UpdatedFileList = null;	
	
	public SharedPreferenceManager(Activity mainactivity)
	{
		mainActivity = mainactivity;		
		PATH_FILES = "/data/data/" + mainactivity.getApplicationContext().getPackageName() + "/files/";
		PATH_LIB = "/data/data/" + mainactivity.getApplicationContext().getPackageName() + "/lib/";
	}
	 
	public static void createInstance(Activity mainactivity)
	{
		// initSharedPreference opens the preference stores before setSharedPreferences reads them.
		prefManager = new SharedPreferenceManager(mainactivity);
		prefManager.initSharedPreference();
	}
	
	private void initSharedPreference()	{
		appversionPref			= mainActivity.getSharedPreferences("appVersion", Context.MODE_PRIVATE);		
		appversionEditor		= appversionPref.edit();
		
		versionPref				= mainActivity.getSharedPreferences("LibraryUpdateVersion", Context.MODE_PRIVATE);
		versionEditor			= versionPref.edit();
		
		downloadFileListPref	= mainActivity.getSharedPreferences("DownloadFileList", Context.MODE_PRIVATE);
		downloadFileListEditor	= downloadFileListPref.edit();
		
		setSharedPreferences(PATH_LIB);
	}
	

	private void setSharedPreferences(String filepath) {				
		PackageManager pm = mainActivity.getPackageManager();
		PackageInfo packageInfo = null;
		try	{
			packageInfo = pm.getPackageInfo(mainActivity.getPackageName(), 0);
		}
		catch(NameNotFoundException e)	{
			e.printStackTrace();
		}		
		// versionName must have at least three dot-separated parts, or the conversion throws.
		int curversion  = convertIntegerAppVersion(packageInfo.versionName);
		int saveversion = getappversionPref("appversion");

		
		// 게임앱을 처음실행하면
		// 앱버전 관리파일이 존재하지 않습니다.
		if(saveversion == 0) {
			setappversionPref("appversion", curversion);
			setappversionPref("fileSetVersion", 0);
			MyLog.log("[AUM][HttpRequestTask]====>> prefLibrary Empty");
			
			GofUtil.MakeShortcut(mainActivity, "icon");
			
		} else {
			UpdatedFileList = getDownloadFileList();			
			
			// 최신 라이브러리 정보를 저장한 파일 실행이 처음인 경우
			if(saveversion == 0) {
				MyLog.log("[AUM][setSharedPreferences]====>> 앱이 처음실행 되지 않았지만 앱버전 관리파일이 존재하지 않음");
				
				setappversionPref("appversion", curversion);				
				setappversionPref("fileSetVersion", 0);
			} else if(saveversion < curversion) {	// 실행의 시작이 아닐 경우임. 단 현재 앱 버전임으로 부터 새로운 버전임이 확인된 상태임
				setappversionPref("appversion", curversion);
			} else {
				MyLog.log("[AUM][setSharedPreferences]====>> 정상진행");
			}	
			MyLog.log("[AUM][setSharedPreferences]====>> prefLibrary Not Empty");
		}
	}
	
	/**
	 * Records each file in the directory whose extension is so, other than libARMPlugin.so, in
	 * LibraryUpdateVersion with version 100.
	 */
	private void setSOfiles(String filepath)	{
		File f					= new File(filepath);
		File[] fList	= f.listFiles();
		
		MyLog.log("[AUM][setSOfiles]====>> fList.length: " + fList.length);
		
		for(int i=0; i<fList.length; i++)	{		
			String SOfileName = fList[i].getName();			
			
			if(SOfileName.equals("libARMPlugin.so"))	{
				MyLog.log("[AUM][setSOfiles]====>> lib폴더 안의 libARMPlugin.so 추가 안함");
			} else {
				if(searchingfiles(SOfileName, "so"))	{
					MyLog.log("[AUM][setSOfiles]====>> lib폴더 안의 SOfileName: " + SOfileName);					
					setversionPref(SOfileName, 100);
				} else {
					MyLog.log("[AUM][setSOfiles]====>> lib폴더 안의 NOT SOfileName: " + SOfileName);
				}				
			}								
		}
	}
	
	/**
	 * Records each top-level asset whose extension is png with version 100.
	 */
	private void setPNGfiles()	{
		AssetManager assetManager = mainActivity.getAssets();
		String[] strList = null;
		
		try	{
			strList = assetManager.list("");
		} catch(IOException e)	{
			e.printStackTrace();
		}		
			
		for(int i=0; i<strList.length; i++)	{			
			String pngfileName = strList[i];
			
			if(searchingfiles(pngfileName, "png"))	{
				MyLog.log("[AUM][setPNGfiles]====>> asset폴더 안의 pngfileName: " + pngfileName);					
				setversionPref(pngfileName, 100);
			}
			else	{
				MyLog.log("[AUM][setPNGfiles]====>> asset폴더 안의 NOT pngfileName: " + pngfileName);
			}
		}
	}
	
	/**
	 * Compares the text after the last dot. With no dot, lastIndexOf gives -1, so the whole name
	 * is compared and a file named png matches png.
	 */
	private boolean searchingfiles(String fileName, String searchValue)	{	
		int index = fileName.lastIndexOf(".");		
		String fileExtension = fileName.substring(index+1);
				
		return fileExtension.equals(searchValue);
	}
	
	public Map<String, ?> getAllversionPref()	{
		return versionPref.getAll();
	}
	
	/**
	 * A file never recorded reads as version 100.
	 */
	public int getversionPref(String filename)	{
		return versionPref.getInt(filename, 100);
	}
	
	public void setversionPref(String filename, int version)	{
		versionEditor.putInt(filename, version);
		// commit writes synchronously, so each call blocks until the store is saved.
		versionEditor.commit();
	}	


	public void setappversionPref(String key, int val)	{
		appversionEditor.putInt(key, val);
		appversionEditor.commit();
	}
	
	public int getappversionPref(String key)	{
		return appversionPref.getInt(key, 0);
	}

	public void setDownloadFileList(List<UpdateData> UpdatedItems) { 
		int listSize 	= UpdatedItems.size();

		// Clearing first means entries from a longer earlier list do not remain after commit.
		downloadFileListEditor.clear();
		downloadFileListEditor.putInt("listSize", listSize);

		ListIterator<UpdateData> iterator = UpdatedItems.listIterator();
		int index = 0;
		while (iterator.hasNext()) {
			UpdateData ud = iterator.next();
			// Keys carry the item index, so the first item is stored under fileName_0, hashCode_0
			// and so on.
			downloadFileListEditor.putString("fileName_" + index, ud.getFileName());
			downloadFileListEditor.putString("hashCode_" + index, ud.getHashCode());
			downloadFileListEditor.putInt("size_" + index, ud.getFileSize());
			downloadFileListEditor.putInt("offset_" + index, ud.getFileOffset());
			downloadFileListEditor.putString("key_" + index, ud.getKey());
			index++;
		}
		downloadFileListEditor.commit();
	}

	public List<UpdateData> getDownloadFileList() { 
		List<UpdateData> list = new ArrayList<UpdateData>();
		// Entries missing from the store come back as "null" strings, size 0 and offset 4.
		int listSize 	= downloadFileListPref.getInt("listSize", 0);

		for(int i = 0; i < listSize; i++) {
			UpdateData ud = new UpdateData();
			ud.setFileName(downloadFileListPref.getString("fileName_" + i, "null"));
			ud.setHashCode(downloadFileListPref.getString("hashCode_" + i, "null"));
			ud.setFileSize(downloadFileListPref.getInt("size_" + i, 0));
			ud.setFileOffset(downloadFileListPref.getInt("offset_" + i, 4));
			ud.setKey(downloadFileListPref.getString("key_" + i, "null"));
			list.add(ud);
		}

		return list;
	}

	/**
	 * 1.0.0 형태의 버전을 100의 형태로 변경
	 */
	private int convertIntegerAppVersion(String version)	{
		// Joins the first three parts as text before parsing: "1.2.3" gives 123 and "1.10.0" gives
		// 1100. Parts after the third are ignored, and fewer than three throw
		// ArrayIndexOutOfBoundsException.
		String[] version_split = version.split("\\.");
		version = version_split[0] + version_split[1] + version_split[2];
		
		int i_version = Integer.parseInt(version);
		
		MyLog.log("[AUM]convertIntegerAppVersion === i_verison: " + i_version);
		
		return i_version;
	}
}
