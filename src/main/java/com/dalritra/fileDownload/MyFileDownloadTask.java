/*
 * Downloads a list of files on its own thread into the app's document folder, skipping any already
 * present at the expected size. run calls process, which runs fileDownloadFunc once; after a
 * timeout or other error it shows a notice dialog, and the dialog's result starts the next try on
 * a fresh thread. Lack of space also shows a notice before the result is reported, and other
 * results go straight to the listener. Connection and stream fields are shared with the finally
 * block so it can close whatever is still open.
 */
package com.dalritra.fileDownload;

import android.app.Activity;

import com.dalritra.funtero.FunteroMain;
import com.dalritra.gof2d.sys.MyLog;
import com.dalritra.gof2d.utils.GofDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.ListIterator;

public class MyFileDownloadTask extends Thread {
	
	/**
	 * Result codes passed to IListener.onFileDownloadResult; MyFileDownloadManager forwards
	 * several of them to native code unchanged, so their values should stay fixed.
	 */
	public static final int RESULT_ERROR_EXCEPTION = 0;
	public static final int RESULT_DOWNLOAD_COMPLETE = 1;
	public static final int RESULT_ERROR_404 = 2; 
	public static final int RESULT_ERROR_TIMEOUT = 4;
	public static final int RESULT_INSUFFICIENT_SPACE = 12;
	public static final int RESULT_NEED_RETRY = 11;
	public static final int RESULT_DOWNLOAD_CANCELLED = 10;

	/**
	 * Read timeout of 20 seconds; an expired read throws SocketTimeoutException, which becomes
	 * RESULT_ERROR_TIMEOUT.
	 */
	private static final int READTIMEOUT_MILLISECOND = 20000;
	
	public interface IListener {
		public void onOneFileDownloadComplete(int idx);
		public void onFileDownloadResult(int result);
		/**
		 * Polled by the download loop before each read; while it returns true, no data is read.
		 */
		public boolean isPaused();
	}
	
	private List<FileAttribute> downloadItems;
	private Activity mainActivity = null;
	private int totalFileCnt = 0;
	private int currentFileCnt = 0;
	private IListener resultListener = null;
	HttpURLConnection connection;
	FileOutputStream fileOutputStream;
	InputStream inputStream;

	MyFileDownloadTask(Activity inActivity, IListener inListener, List<FileAttribute> inItems) {
		mainActivity = inActivity;
		resultListener = inListener;
		downloadItems = inItems;
	}

	private void initializeProgressCount(List<FileAttribute> inItemList) {
		downloadItems = inItemList;
		totalFileCnt = inItemList.size();
		currentFileCnt = 0;
	}

	private int fileDownloadFunc() {

		// An empty list therefore reports RESULT_ERROR_EXCEPTION; the result turns to
		// RESULT_DOWNLOAD_COMPLETE only once an item has been skipped or finished.
		int result = RESULT_ERROR_EXCEPTION;
		
		initializeProgressCount(downloadItems);

		ListIterator<FileAttribute> itemIterator = downloadItems.listIterator();

		try{
			while(itemIterator.hasNext()){

				FileAttribute item = itemIterator.next();

				if(isNeedDownload(item)){
					URL url = new URL(item.getFileURL());
					connection = (HttpURLConnection) url.openConnection();
					connection.setReadTimeout(READTIMEOUT_MILLISECOND);
					connection.setRequestProperty("Cache-Control", "max-age = 0, no-cache");		

					if(connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND){
						connection.disconnect();
						return RESULT_ERROR_404;
					}

					String targetFilePath = FunteroMain.getDocumentPath(mainActivity);
					File checkSpace = new File(targetFilePath);
					// Free space is checked against the declared size before anything is written;
					// for example, 1,000 free bytes against a 2,048-byte file returns
					// RESULT_INSUFFICIENT_SPACE without creating the file or its folders.
					if(checkSpace.getFreeSpace() < item.getFileSize()){
						connection.disconnect();
						return RESULT_INSUFFICIENT_SPACE;
					}

					// Make directory
					String localName = item.getLocalName();
					createPath(localName);

					// Make file	
					File fout = new File(makeFilePath(targetFilePath, localName)); 
					fileOutputStream = new FileOutputStream(fout);

					// Get data from http
					inputStream = connection.getInputStream();

					byte[] buffer = new byte[512]; 
					while(true){
						// Wait without reading while the app is paused
						if(resultListener.isPaused())
							continue;

						int bufferLength = inputStream.read(buffer);		
						if(bufferLength == -1)
							break;

						fileOutputStream.write(buffer, 0, bufferLength);    
					}

					fileOutputStream.close();
					inputStream.close();
					
					connection.disconnect();
					
					// A size mismatch deletes the new file and ends the whole list with
					// RESULT_ERROR_EXCEPTION, which process treats as a retryable error.
					if(!checkFileSize(item)){
						return RESULT_ERROR_EXCEPTION;
					}
				}
				currentFileCnt++;
				result = RESULT_DOWNLOAD_COMPLETE; 
			}
			
		} catch (SocketTimeoutException ste) {
			result = RESULT_ERROR_TIMEOUT;
		} catch (Exception e) {
			result = RESULT_ERROR_EXCEPTION;
		} finally {
			// Also runs after the early returns, so a 404 or a space failure leaves no connection
			// or stream open.
			if(connection != null)
				connection.disconnect();
			
			try {
				if(fileOutputStream != null)
					fileOutputStream.close();
				if(inputStream != null)
					inputStream.close();
			} catch (IOException e) {
			}
        }

		return result;
	}
	
	private void process(final int inTryCnt, int inResult) {
		// inTryCnt counts from 0, so failed downloads are retried until the call with 11, which
		// makes no attempt and reports the previous try's result: eleven attempts at most.
		if(inTryCnt > 10){
			MyLog.log("MyFileDownloadTask.process tryCnt = " + inTryCnt + ", return.");
			
			resultListener.onFileDownloadResult(inResult);
		} else {
			final int newResult = fileDownloadFunc();
			// Both retry paths start from the dialog callback on the UI thread, and download on a
			// thread of their own, as network I/O may not run on the UI thread.
			if(newResult == RESULT_ERROR_TIMEOUT || newResult == RESULT_ERROR_EXCEPTION) {
				GofDialog.IResultListener listener = new GofDialog.IResultListener() {
					@Override
					public void onDialogResult(int resultCode, Object data) {
						new Thread() {
							@Override
							public void run() {
								process(inTryCnt + 1, newResult);
							}
						}.start();
					}
				};
				 
				// This thread ends once the dialog is queued; the next try starts only when the
				// dialog reports a result.
				showDialog(newResult, listener);
				
			} else if(newResult == RESULT_INSUFFICIENT_SPACE){
				GofDialog.IResultListener listener = new GofDialog.IResultListener() {
					@Override
					public void onDialogResult(int resultCode, Object data) {
						resultListener.onFileDownloadResult(newResult);
					}
				};

				showDialog(newResult, listener);
			}else {
				resultListener.onFileDownloadResult(newResult);
			}
		}
	}

	protected void showDialog(int inResult, GofDialog.IResultListener inListener) {
		String noticeName = "notice_download_err";
		if(inResult == RESULT_INSUFFICIENT_SPACE){
			noticeName = "notice_insufficient_space";
		}
		
		final GofDialog.IResultListener listener = inListener;
		final String name = noticeName;
		// The dialog is built on the UI thread, as Android views must be, so showDialog returns at
		// once.
		mainActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				GofDialog dlg = new GofDialog(mainActivity, FunteroMain.getResString(mainActivity, "string", "notice_title"), FunteroMain.getResString(mainActivity, "string", name), listener);
				dlg.show(0, FunteroMain.getResString(mainActivity, "string", "btn_ok"), null);
				
			}
		});
	}

	@Override
	public void run(){
		// Holds this task's monitor for the first try; each retry runs on a thread of its own.
		synchronized (this) {
			process(0, RESULT_ERROR_EXCEPTION);
		}
	}

	protected boolean isNeedDownload(FileAttribute fa) {
		boolean ret = false;
		String targetFilePath = FunteroMain.getDocumentPath(mainActivity);
		File file = new File(makeFilePath(targetFilePath, fa.getLocalName()));
		// checkFileSize also deletes a file of the wrong size, so a partial file is removed before
		// it is downloaded again.
		if(!file.exists() || !checkFileSize(fa))
			ret = true;
			
		return ret;
	}

	protected boolean createPath(String inLocalname) {
		boolean ret = true;
		String path = inLocalname;
		// For "a/b/c.bin", pos is 4 and the directory becomes documentPath/a/b; a name with no
		// slash needs no directory and returns true.
		String[] pathNames = path.split("/");
		if(pathNames.length == 1)
			return ret;
		int pos = path.indexOf(pathNames[pathNames.length - 1]);

		String dirPath = FunteroMain.getDocumentPath(mainActivity) + "/" + path.substring(0, pos - 1);

		// Collapses the double slash produced when the document path ends in "/" or the name
		// starts with one.
		dirPath = dirPath.replaceAll("//", "/");
		File dir = new File(dirPath);
		if(!dir.isDirectory()){
			ret = dir.mkdirs();
		}
		return ret;		
	}

	protected String makeFilePath(String inPath, String inFilename) {
		// Joins the two parts with exactly one slash at the seam: "/docs" with "a.bin" and
		// "/docs/" with "/a.bin" both give "/docs/a.bin".
		if(inFilename.charAt(0) == '/'){
			if(inPath.charAt(inPath.length() - 1) =='/'){
				return inPath + inFilename.substring(1);
			} else {
				return inPath + inFilename;
			}
		}else{
			if(inPath.charAt(inPath.length() - 1) =='/'){
				return inPath + inFilename;
			} else {
				return inPath + "/" + inFilename;
			}			
		}	
	}

	private boolean checkFileSize(FileAttribute inFileAttribute) {
		boolean ret = false;
		try{
			String targetFilePath = FunteroMain.getDocumentPath(mainActivity);

			String fullPath = makeFilePath(targetFilePath, inFileAttribute.getLocalName());
			File fin = new File(fullPath);
			FileInputStream fis = new FileInputStream(fin);
			// On a freshly opened file stream, available() gives the bytes left to read, here the
			// whole file length, which is then compared with the declared size.
			int filesize = fis.available();
			fis.close();
			if(inFileAttribute.getFileSize() == filesize)
				ret = true;
			else{	// Delete incorrect file
				File fdel = new File(fullPath);
				fdel.delete();
			}
		} catch (IOException e){
		}
		return ret;
	}
}
