/*
 * Starts a single-file download for the native side and reports its outcome through a native
 * callback. fileDownloadStart wraps the request in a one-item list and runs a MyFileDownloadTask
 * thread. That thread reads the volatile pause flag through isPaused and, on a final result, calls
 * onComplete with the handle stored by setObject, so setObject should be called before a result
 * can arrive.
 */
package com.dalritra.fileDownload;

import android.app.Activity;

import com.dalritra.funtero.FunteroMain;
import com.dalritra.gof2d.sys.MyLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyFileDownloadManager {
	private Activity mainActivity;
	private volatile boolean appPaused = false;
	
	private static MyFileDownloadManager instance = null;
	/**
	 * Created on the first call that finds the main activity; while there is none it returns null
	 * without caching anything, so callers must check for null.
	 */
	public static MyFileDownloadManager getInstance(){
		if(instance == null){
			Activity mainActivity = FunteroMain.getMainActivity();
			if(mainActivity == null)
				return null;
			instance = new MyFileDownloadManager(mainActivity);
		}
		return instance;
	}
	
	private MyFileDownloadTask fileDownloadTask;
	private FileAttribute fileAttr;
	private int peer;
	
	public MyFileDownloadManager(Activity inActivity){
		mainActivity = inActivity;
	}

	public void fileDownloadStart(String url, String localname, int filesize) {
		
		fileAttr = new FileAttribute(url, localname, filesize);
		MyLog.log("fileDownloadStart url = " + fileAttr.getFileURL() + ", localname = " + fileAttr.getLocalName() + ", filesize = " + fileAttr.getFileSize());
		
		List<FileAttribute> list = new ArrayList<FileAttribute>();
		list.add(fileAttr);
		
		fileDownloadTask = new MyFileDownloadTask(mainActivity, new MyFileDownloadTask.IListener() {
			@Override
			public void onOneFileDownloadComplete(int idx) {
			}

			@Override
			public void onFileDownloadResult(int result) {
				// Only these final outcomes reach the native side; any other code is dropped and
				// no callback follows it.
				switch(result){
				case MyFileDownloadTask.RESULT_DOWNLOAD_COMPLETE:
				case MyFileDownloadTask.RESULT_ERROR_EXCEPTION:
				case MyFileDownloadTask.RESULT_ERROR_404:
				case MyFileDownloadTask.RESULT_ERROR_TIMEOUT:
				case MyFileDownloadTask.RESULT_INSUFFICIENT_SPACE:
					onComplete(peer, result);
					break;
				
				case MyFileDownloadTask.RESULT_NEED_RETRY:
					break;
					
				default:
					break;
				}
			}

			@Override
			public boolean isPaused() {
				return appPaused;
			}
		}, list);
		
		fileDownloadTask.start();
	}
	
	public void fileDownloadCancel() {
	}

	/**
	 * Implemented in native code; inThis is the handle last given to setObject, read when the
	 * result arrives rather than when the download starts.
	 */
	private native void onComplete(int inThis, int result);

	public void setPaused(boolean inPaused) {
		MyLog.log("MyFileDownloadManager. setPaused = " + inPaused);
		appPaused = inPaused;
	}

	public void setObject(int inThis) {
		peer = inThis;
	}

	/**
	 * Free bytes on the partition that holds the document folder, the same figure the task
	 * compares with the expected size.
	 */
	public long getFreeSpaceSize() {
		String targetFilePath = FunteroMain.getDocumentPath(mainActivity);
		File checkSpace = new File(targetFilePath);
		return checkSpace.getFreeSpace();
 	}
}
