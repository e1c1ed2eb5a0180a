/*
 * Gives the engine file access in two places: the app's private files directory, called documents
 * here, and the installed APK, where a file is either a plain asset or a res/raw resource. APK
 * lookups return a byte offset and length within the APK, found first through AssetManager.openFd
 * and, when that fails, through a raw resource ID built by getResId. isExistFile and getFileSize
 * check the documents directory before the APK, according to the target bit mask. The other
 * methods create or recursively delete directories under the documents path and report the free
 * space there.
 */
package com.dalritra.gof2d.file;

import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.StatFs;

import com.dalritra.gof2d.sys.GofDefine;
import com.dalritra.gof2d.sys.GofManagerBase;
import com.dalritra.gof2d.sys.MyLog;

import java.io.File;
import java.io.IOException;

public class  GofFileBridge {
	GofManagerBase mGofMgr;
	Resources	   resources;
	public GofFileBridge(GofManagerBase inMgr){
		this.mGofMgr = inMgr;
		this.resources = this.mGofMgr.GetActivity().getResources();
	}
	
	public String getApkPath(){
		// Stays null if the manager's package name is not installed, because the exception is
		// swallowed.
		String apk_path = null;
		PackageManager packMgr = this.mGofMgr.GetActivity().getPackageManager();
		try {
			apk_path = packMgr.getApplicationInfo(this.mGofMgr.getMainPackageName(), 0).sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return apk_path;
	}
	
	/**
	 * Returns the start offset in bytes of the file's data within the APK, or -1 when neither an
	 * asset nor a raw resource matches.
	 */
	public int getApkFileOffseet(String file_name){
		int offset = -1;
		AssetManager assetMgr = this.mGofMgr.GetActivity().getAssets();
		try {
			AssetFileDescriptor assFD = assetMgr.openFd(file_name);
			if(assFD != null){
				offset =(int)assFD.getStartOffset();
				// The descriptor is closed once the offset is read; only the number is kept.
				assFD.close();
			}
		} catch (IOException e) {
			MyLog.log("[GofFontBridge]getApkFileOffseet Failed!! ="+file_name);
		}

		// not a plain asset: fall back to the raw resource
		if(offset == -1){
			offset = this.getApkFileOffseet__raw(file_name);
		}
		
		return offset;
	}
	
	/**
	 * Same lookup order as getApkFileOffseet, but it returns the byte length of the data.
	 */
	public int getApkFileLength(String file_name){
		int length = -1;
		AssetManager assetMgr = this.mGofMgr.GetActivity().getAssets();
		try {
			AssetFileDescriptor assFD = assetMgr.openFd(file_name);
			if(assFD != null){
				length =(int)assFD.getLength();
				assFD.close();
			}
		} catch (IOException e) {
			MyLog.log("[GofFontBridge]getApkFileLength Failed!!!"+file_name);
		}
		
		
		if(length == -1){
			length = this.getApkFileLength__raw(file_name);
		}
		return length;
	}	
	
	
	private int getApkFileOffseet__raw(String file_name){		
		int offset  = -1;
		int res_id = this.getResId(file_name);
		// getResId returns 0 when no raw resource matches, so openRawResourceFd is never called
		// with id 0.
		if(res_id != 0){
			try {
				AssetFileDescriptor assFD = this.resources.openRawResourceFd(res_id);
				if(assFD != null){
					offset =(int)assFD.getStartOffset();
					assFD.close();
				}
			} catch (IOException e) {
				MyLog.log("[GofFontBridge]getApkFileOffseet__raw Failed!! ="+file_name);
			}
		}
		return offset;
	}
	
	

		
	private int getApkFileLength__raw(String file_name){
		int length  = -1;
		int res_id = this.getResId(file_name);
		if(res_id != 0){
			try {
				AssetFileDescriptor assFD = this.resources.openRawResourceFd(res_id);
				if(assFD != null){
					length =(int)assFD.getLength();
					assFD.close();
				}
			} catch (IOException e) {
				MyLog.log("[GofFontBridge]getApkFileLength__raw Failed!! ="+file_name);
			}
		}
		return length;
	}
	

	public String getDocumentsPath(){
		return this.mGofMgr.GetActivity().getFilesDir().getAbsolutePath();
	}
	
	// target bit 2: documents folder, bit 1: apk; returns 2, 1 or -1 when not found
	public int isExistFile(String f_name,int target){
		// Starts as the document result and is kept only when the document file exists.
		int result = GofDefine.J_FILE_IN_DOCUMENT;
		if(f_name != null && f_name.length() > 0){
			boolean isFile = false;
			// When the document bit is clear, isFile stays false and only the APK is consulted;
			// with both bits set and the file only in the APK, the result is J_FILE_IN_BUNDLE.
			if((target & GofDefine.J_FILE_IN_DOCUMENT) != 0){
				isFile = new File(String.format("%s/%s", this.getDocumentsPath(),f_name)).exists();
			}
			if(isFile == true){
			}else{
				if((target & GofDefine.J_FILE_IN_BUNDLE) != 0){
					// Any offset of 0 or more counts as found in the APK.
					if(this.getApkFileOffseet(f_name) >= 0){
						result = GofDefine.J_FILE_IN_BUNDLE;
					}else{
						MyLog.log("Java.FileNotFound:"+f_name);
						result = GofDefine.J_FILE_NOT_FOUND;
					}
				}else{
					MyLog.log("Java.FileNotFound:"+f_name);
					result = GofDefine.J_FILE_NOT_FOUND;
				}
			}
		}else{
			// A null or empty name is reported as not found, whatever the target.
			result = GofDefine.J_FILE_NOT_FOUND;
		}
		return result;
	}
	

	public int	getFileSize(String f_name,int target){
		// A missing document file falls through to the APK check rather than returning.
		if((target & GofDefine.J_FILE_IN_DOCUMENT) != 0){
			File doc = new File(String.format("%s/%s", this.getDocumentsPath(),f_name));
			if(doc.exists()){
				return (int)doc.length();
			}
		}
		
		if((target & GofDefine.J_FILE_IN_BUNDLE) != 0){
			return this.getApkFileLength(f_name);
		}
		// Reached when the bundle bit is clear and no document file was returned.
		return -1;
	}
	
	public long getFreeSpace(){
        StatFs sf = new StatFs(this.getDocumentsPath());
        // The cast to long comes before the multiply: 1,000,000 blocks of 4096 bytes is
        // 4,096,000,000, which is beyond the int range.
        return (long)(sf.getAvailableBlocks()) * sf.getBlockSize();
	}
	
	public int getResId(String in_filename){
		int id = 0;
		if(in_filename != null){
			// Everything from the first dot on is dropped and the name is lowercased, so
			// "Title.OGG" becomes "<package>:raw/title"; a name starting with a dot is used whole.
			int dot_idx   = in_filename.indexOf(".");
			String id_name;
			if(dot_idx > 0){
				id_name= in_filename.substring(0,dot_idx);
			}else{
				id_name= in_filename;
			}
			id_name = id_name.toLowerCase();
			String resPath =String.format("%s:raw/%s", this.mGofMgr.getMainPackageName(),id_name);
			// getIdentifier returns 0 when no such resource exists.
			id  = this.resources.getIdentifier(resPath,null,null);
		}
		return id;
	}

	public boolean createDir(String in_dirname){
		String fdir =String.format("%s/%s/", this.getDocumentsPath(),in_dirname);
		boolean result = false;
		File f = new File(fdir);
		// Also returns false when the directory already exists, not only when mkdirs fails.
		if(!f.exists()){         
			result = f.mkdirs();
		}	
		return result;
	}
	
	public boolean removeDir(String in_dirname){
		String fdir =String.format("%s/%s/", this.getDocumentsPath(),in_dirname);
		return removeRecursive(new File(fdir));
	}
	public boolean removeDir(File fh){
		return  removeRecursive(fh);
	}
	public  boolean removeRecursive(File fileOrDirectory) {
		boolean result = false;
		// Depth-first; returns false at the first child that cannot be deleted, leaving its
		// siblings and the parent in place.
		if(fileOrDirectory.isDirectory()){
			for(File child : fileOrDirectory.listFiles())
				if(!removeRecursive(child)){
					return false;
				}
			}	
		// The delete runs after the children are gone, because a non-empty directory cannot be
		// deleted.
		result = fileOrDirectory.delete();
		return result;
	} 
}
