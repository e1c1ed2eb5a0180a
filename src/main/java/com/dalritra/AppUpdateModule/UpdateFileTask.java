/*
 * Downloads update entries into the app's document directory on a background thread, showing byte
 * progress on a ProgressBar and as percentage text. doInBackground totals all sizes as the bar
 * maximum, then walks the list. Entries not needing update count their size as done. Others are
 * checked for free space and a destination inside the document directory, get parent folders
 * created, and are streamed in 512-byte chunks unless the listener reports a pause. onPostExecute
 * maps the returned SUCCESS, INSUFFICIENT or FAIL string to a listener result code.
 */
package com.dalritra.AppUpdateModule;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalritra.funtero.FunteroMain;
import com.dalritra.gof2d.sys.MyLog;
import com.dalritra.myst2_google.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class UpdateFileTask extends AsyncTask<List<UpdateData>, Integer, String>{

	private ProgressBar progressbar;
	private TextView textview;
	private TextView fileName_txt;
	Activity mainActivity;
	HttpURLConnection connection;
	InputStream inputStream;
	FileOutputStream fos;
	List<UpdateData> UpdateMessage;
	/**
	 * Filled after a complete pass with every entry not flagged as a deletion, and saved to
	 * preferences on success.
	 */
	List<UpdateData> UpdatedItems;
	private AppUpdateRequestTask.IListener resultListener;
	// 업데이트를 처리한 파일의 개수
	int updateFileCnt = 0;
	// 업데이트를 처리하기 위해 읽어들인 파일의 개수
	int currentFileCnt = 0;
	int currentFileCnt_Check = 0;
	// 전체 업데이트 사이즈
	int totalProgress;
	
	int totalFileCount;
	/**
	 * Running byte total across all entries, including the declared sizes of skipped ones, so it
	 * can reach totalProgress.
	 */
	int currentTotalCompleted;
	int prevPercentage = 0;
	int fileSetNo = 0;
	boolean cancel = false;
	
	private String mDownloadingFileName = "";
		
	public UpdateFileTask(Activity activity, ProgressBar progbar, TextView txt, AppUpdateRequestTask.IListener listener, int fileSetNo)
	{
		super();
		mainActivity = activity;
		progressbar = progbar;
		textview = txt;
		resultListener = listener;
		this.fileSetNo = fileSetNo;
		assert resultListener != null;
	}
	
	/**
	 * Example: sizes 100, 250 and 0 give a bar maximum of 350; totalProgress is added to, not
	 * reset.
	 */
	protected void initializeProgressCount(List<UpdateData> items) {
		UpdateMessage = items;
		UpdatedItems = new ArrayList<UpdateData>();
		for(ListIterator<UpdateData> iter = items.listIterator(); iter.hasNext();)	{
			UpdateData item = iter.next();
			totalProgress += item.getFileSize();
		}		
		
		progressbar.setMax(totalProgress);		
		progressbar.setProgress(0);
		prevPercentage = 0;
	}
	
	@Override
	protected String doInBackground(List<UpdateData>... arg0) {
		try {			
			List<UpdateData> items = arg0[0];
			
			initializeProgressCount(items);

			ListIterator<UpdateData> iter = items.listIterator();
			totalFileCount = items.size();
			currentFileCnt = 0;
			currentFileCnt_Check = 0;
			while( iter.hasNext() ) {
				UpdateData item = iter.next();
				currentFileCnt++;
				// 업데이트가 필요 없는 파일은 받지 않고 건너 뛴다.
				if(item.isNeedUpdate() == false) {
					// The skipped file's declared size still counts as done so the bar can reach
					// its maximum.
					currentTotalCompleted += item.getFileSize();
					publishProgress(currentTotalCompleted, totalProgress);
				}
				else {
					URL url = new URL(item.getUpdateFilePath());
					connection = (HttpURLConnection) url.openConnection();
					// A read that stalls for 10 seconds throws, ending the task with FAIL.
					connection.setReadTimeout(10000);
					connection.setRequestProperty("Cache-Control", "max-age = 0, no-cache");
					String docPath = FunteroMain.getDocumentPath(mainActivity);
					File tempFile = new File(docPath);
					
					// check free space to download.
					if( tempFile.getFreeSpace() < (long)item.getFileSize() ){
						connection.disconnect();
						return "INSUFFICIENT";
					}
					
					mDownloadingFileName = item.getFileName();
					
					String dstPath = item.getFileName(); 
					String dstFullPath = makeFilePath( docPath , dstPath);
					// Canonical paths resolve "..", so a name such as "../x" is rejected; the
					// thrown IOException ends the task with FAIL.
					if( !isInsideDirectory(docPath, dstFullPath) ) {
						throw new IOException("Invalid file name: " + dstPath);
					}
					createPath(dstPath);
					tempFile = new File( dstFullPath );
					fos = new FileOutputStream(tempFile);
					inputStream = connection.getInputStream();
					byte[] buffer = new byte[512];
					int bufferLength = 0;
					// 일시 정지 중에는 읽지 않고 대기한다.
					while( true )	{
						if( resultListener.isPaused() == false ) {
							// read returns -1 at end of stream; progress is published before the
							// chunk is written.
							bufferLength = inputStream.read(buffer);
							if( bufferLength == -1 )
								break;
							currentTotalCompleted += bufferLength;
							publishProgress(currentTotalCompleted, totalProgress);
							fos.write( buffer, 0, bufferLength);
						}
					}						
					connection.disconnect();
					fos.close();
					inputStream.close();
					
					MyLog.log("[AUMUpdateFileTask doInBackground() --- Complete");
				}
				// Counts skipped and downloaded entries alike, so after a full loop it equals the
				// list size.
				updateFileCnt++;
				MyLog.log("[AUMUpdateFileTask doInBackground() updateFileCnt: " + updateFileCnt);					
			}
			
			if(UpdateMessage.size() == updateFileCnt) {
				for(int idx = 0; idx < UpdateMessage.size(); idx++) {
					UpdateData item = UpdateMessage.get(idx);
					
					if(item.IsDelete() == false)
						UpdatedItems.add(item);
					MyLog.log("[AUMUpdateFileTask ====== 업데이트 성공 후 업데이트 버전 저장 : " + item.getFileName() + ", " + item.getFileVersion());
				}
				return "SUCCESS";
			}
			else {
				MyLog.log("[AUMUpdateFileTask doInBackground() --- ????????");
				return "SUCCESS";
			}
				
		} catch (Exception e) {
			MyLog.logError("UDW Error","Filename: " +mDownloadingFileName);
			
			if(connection != null)
				connection.disconnect();
	        
	        try {
				if(fos != null && inputStream != null) {
					fos.close();
					inputStream.close();
				}
			} catch (IOException e1) {}	        
			return "FAIL";
		}
	}
	
	@Override
	protected void onPostExecute(String msg) {
		if(msg.equals("SUCCESS")) {
			if(cancel != true) {
				textview.setText(R.string.update_complate);
				progressbar.setVisibility(View.INVISIBLE);
				SharedPreferenceManager.prefManager.setDownloadFileList(UpdatedItems);
				resultListener.onUpdateResult(AppUpdateRequestTask.RESULT_UPDATE_COMPLETE,fileSetNo);							
			}
		} else if(msg.equals("INSUFFICIENT")) {
			resultListener.onUpdateResult(AppUpdateRequestTask.RESULT_INSUFFICIENT_SPACE,fileSetNo);			
		} else {
			resultListener.onUpdateResult(AppUpdateRequestTask.RESULT_ERROR_EXCEPTION,fileSetNo);
		}
	}
	
	@Override
	protected void onPreExecute() {		
		MyLog.log("[AUMUpdateFileTask onPreExecute()");
		progressbar.setVisibility(View.VISIBLE);
		progressbar.setIndeterminate(false);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}	
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		progressbar.setProgress(values[0]);
		// 100L makes the product a long so it cannot overflow an int on large totals; 150 of 600
		// gives 25. The text changes only when the whole percentage changes, not on every chunk.
		int curPercentage = (int) (progressbar.getProgress() * 100L / progressbar.getMax());						
		if( curPercentage > 100 ) curPercentage = 100;
		if( curPercentage != prevPercentage ){
			prevPercentage = curPercentage;
			
			String szUpdateText = String.format(
					"%s (%d%%)", 
					FunteroMain.getResString("string","update_current") , 
					curPercentage );
			
			textview.setText(szUpdateText);
		}
	}	
	
	/**
	 * Example: "a/b/c.txt" splits into three parts and indexOf("c.txt") is 4, so the directory is
	 * the document path plus "/a/b", with any "//" collapsed. A single-segment name needs no
	 * directory. Returns the mkdirs result, or true if the directory already exists.
	 */
	protected boolean createPath(String name) {
		boolean bSuccess = true;
		String[] dirName = name.split("/");
		if(dirName.length == 1)	return true;
		int pos = name.indexOf(dirName[dirName.length-1]);
		String dirPath = FunteroMain.getDocumentPath(mainActivity) + "/" + name.substring(0, pos-1);
		dirPath = dirPath.replaceAll("//", "/");
		File dirpathFile = new File(dirPath);
		if (!dirpathFile.isDirectory()) {		
			bSuccess = dirpathFile.mkdirs();
		}		
		return bSuccess;
	}
	
	private boolean isInsideDirectory(String dirPath, String filePath) throws IOException {
		String base = new File(dirPath).getCanonicalPath();
		String target = new File(filePath).getCanonicalPath();
		// Appending the separator keeps a sibling such as "/data/docs2" from passing as inside
		// "/data/docs"; the base path itself does not pass.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}
	
	/**
	 * Joins with exactly one slash: "/docs" + "a.txt" and "/docs/" + "/a.txt" both give
	 * "/docs/a.txt". An empty name or directory throws StringIndexOutOfBoundsException.
	 */
	protected String makeFilePath(String dirpath, String filename) {
		String filepath = "";
		
		if(filename.charAt(0) == '/') {
			if(dirpath.charAt(dirpath.length()-1) == '/') {
				filepath = dirpath + filename.substring(1); 
			} else {
				filepath = dirpath + filename;
			}
		} else {
			if(dirpath.charAt(dirpath.length()-1) == '/') {
				filepath = dirpath + filename;
			} else {
				filepath = dirpath + "/" + filename;
			}		
		}
		return filepath;
	}
	
	@SuppressLint("HandlerLeak")
    final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bundle bd = msg.getData();
            String exception = bd.getString("exception");
            if(exception == null){
                String deliverString = bd.getString("filename");
                int currentProgress = bd.getInt("fileversion"); 
            }
        }
    };
}
