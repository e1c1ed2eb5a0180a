/*
 * Fetches an XML update list from a URL on a background thread, then decides on the UI thread
 * which local files must be fetched again. doInBackground parses the feed through SAXParserHandler
 * into a list of UpdateData and takes the server file set number. onPostExecute first prunes
 * entries cancelled by delete entries, then checks each file's size and an MD5 of bytes at its
 * offset against the server values. When any file differs, the same list goes to UpdateFileTask;
 * otherwise the stored file set number is updated and the listener gets RESULT_NOTHING_TO_UPDATE.
 * SharedPreferenceManager.createInstance must have run first, since doInBackground reads its
 * static instance.
 */
package com.dalritra.AppUpdateModule;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalritra.gof2d.sys.MyLog;
import com.dalritra.myst2_google.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 서버와 통신해서 최신화 받을 파일 리스트를 확인
 * 기기에 파일이 있는지?
 * hash code를 이용해서 업데이트가 필요한 파일 판단(다르거나, 없거나-> 업데이트)
 * 기기에 파일이 없고, hash code 도 맞지 않는 경우 업데이트
 * 그 외의 경우는 업데이트 안함.
 * hash code is computed from 8 bytes read at the file offset, so the whole file is not read.
 */


public class AppUpdateRequestTask extends AsyncTask <String, Integer, List<UpdateData>>
{
	/**
	 * Serves as both the progress bar maximum and the number of progress steps published after
	 * parsing.
	 */
	private final int CHECK_TIME = 10000; 	// 프로그레스바를 보여주기 위해 나누는 수치
	/**
	 * SAXParserHandler instance
	 */
	SAXParserHandler saxParserHandler;
	
	/**
	 * Same list object as the pruned messages, and it is the list handed to UpdateFileTask.
	 */
	private List<UpdateData> UpdateMessage;
	private Activity mainActivity;					

	public static final int RESULT_UPDATE_COMPLETE       = 0; // update and files and version complete
	public static final int RESULT_NOTHING_TO_UPDATE     = 1; // latest version	
	public static final int RESULT_ERROR_EXCEPTION       = -1;	// exception occurred
	public static final int RESULT_INSUFFICIENT_SPACE	 = -2;

	/**
	 * Set when at least one item needs downloading, and reset at the start of each onPostExecute.
	 */
	private boolean flag = false;
	private ProgressBar progressbar;
	private TextView textview;
	/**
	 * Starts as the stored fileSetVersion and is replaced by the server's FileSetNo after a
	 * successful parse; it is sent to the listener and to UpdateFileTask.
	 */
	private int fileSetNo = 0;
	private IListener resultListener;

	/**
	 * The listener receives one of the RESULT_ codes together with the current file set number.
	 */
	public interface IListener {
		boolean isPaused();
		void onUpdateResult(int ret, int fileSetVersion);
	}

	protected void initializeProgressCount()
	{
		progressbar.setMax(CHECK_TIME);
		progressbar.setProgress(0);
	}

	/**
	 * The listener must not be null, because the error path in onPostExecute calls it without a
	 * check.
	 */
	public AppUpdateRequestTask(Activity main, ProgressBar progbar, TextView txt, IListener listener)
	{
		super();

		this.mainActivity = main;
		this.progressbar = progbar;
		this.textview = txt;
		this.resultListener = listener;

		assert (resultListener != null);
	}

	/**
	 * Reads the feed at arg0[0]. Any exception makes it return null, which onPostExecute reports
	 * as RESULT_ERROR_EXCEPTION; otherwise the list holds one entry per Update element, in
	 * document order.
	 */
	@Override
	protected List<UpdateData> doInBackground(String... arg0) {
		List<UpdateData> messages = new ArrayList<UpdateData>();
		// Reads 0 when the key has never been stored.
		fileSetNo = SharedPreferenceManager.prefManager.getappversionPref("fileSetVersion");

		try { 
			this.initializeProgressCount();
			URL FeedUrl = new URL(arg0[0]);
			SAXParserFactory spf = SAXParserFactory.newInstance();       
			// Namespace awareness makes the parser fill localName, which is the value
			// SAXParserHandler matches element names against.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();  
			XMLReader xr = sp.getXMLReader();
			// do not resolve external entities from the downloaded XML
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParserHandler = new SAXParserHandler(messages);		
			
			xr.setContentHandler(saxParserHandler);			
			// The stream is closed even when parsing throws.
			try (InputStream feed = FeedUrl.openStream()) {
				xr.parse(new InputSource(feed));
			}
			
			// The bar fills only after the whole feed has been parsed, stepping from 0 to
			// CHECK_TIME - 1.
			for(int i=0; i<CHECK_TIME; i++ )
			{
				publishProgress(i);
			}

			// The handler sets errCode to 1 at document start and only an ERRCODE element changes
			// it, so a feed whose ERRCODE is, say, 3 keeps the stored file set number.
			if (saxParserHandler != null && saxParserHandler.getErrCode() == 1) {
				fileSetNo = saxParserHandler.getFileSetNo();
			}

		} catch( IOException e) {
			e.printStackTrace();	
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return messages;
	}

	/**
	 * A null list means the feed could not be read or parsed.
	 */
	@Override
	protected void onPostExecute(List<UpdateData> messages)	{
		if (messages == null) {	// the update list could not be read
			resultListener.onUpdateResult(RESULT_ERROR_EXCEPTION, fileSetNo);
			return;
		}
		MyLog.log("[AUM]HttpRequestTask =====>>>>> messages.size(): " + messages.size());
		this.UpdateMessage = messages;

		flag = false;
		{
			boolean isDeleteMsg;
			// Each pass removes at most one entry and then restarts with a new iterator, since
			// continuing the old one after the list changed would fail. Passes repeat until one
			// removes nothing: for [a(delete), a, a], two passes remove the plain a entries and
			// the third ends the loop.
			do {
				isDeleteMsg = false;
				ListIterator<UpdateData> iterator = messages.listIterator();
				while(iterator.hasNext())
				{				
					UpdateData item = iterator.next();
					
					if (OrganizeUpdateMsg(messages, item)) {
						isDeleteMsg = true;
						break;						
					}
				}
			} while(isDeleteMsg);
		}
		
		{
			// Every item is checked with no early exit, because IsNeedUpdate also deletes local
			// files and records each item's update flag.
			ListIterator<UpdateData> iterator = messages.listIterator();
			while(iterator.hasNext()) {
				UpdateData item = iterator.next();
				
				if (IsNeedUpdate(item) == true) {
					flag = true;	
				}				
			}			
		}

		if (flag == true) { // update needed
			
			// The whole list is passed on, including items whose update flag is false.
			UpdateFileTask task = new UpdateFileTask(mainActivity, this.progressbar, this.textview, this.resultListener, fileSetNo);
			task.execute(this.UpdateMessage);

		} else {
			textview.setText("Complete Check.");

			// The server file set number is stored here only when nothing needs downloading.
			SharedPreferenceManager.prefManager.setappversionPref("fileSetVersion", fileSetNo);
			MyLog.log("[AUM]HttpRequestTask =====>>>>> There's Nothing to Update");			

			if (resultListener != null) {
				resultListener.onUpdateResult(RESULT_NOTHING_TO_UPDATE, fileSetNo);
			}
		}
		MyLog.log("[AUM]HttpRequestTask =====>>>>> onPostExecute");
	}

	@Override
	protected void onPreExecute() {
		// The bar stays hidden while the list is checked.
		progressbar.setVisibility(View.INVISIBLE);
		textview.setText(R.string.update_check);
		super.onPreExecute();
	}	

	@Override
	protected void onProgressUpdate(Integer... values)
	{ 
		if(values[0] == CHECK_TIME)	{ 
			MyLog.log("[AUM]HttpRequestTask =====>>>>> onProgressUpdate"); 
		}
		int itime = values[0].intValue(); 
		progressbar.setProgress(itime);
	}

	/**
	 * Returns true only for a non-delete item whose local file has a different hash or size; a
	 * missing file hashes to an empty string and so mismatches. Delete items have their local file
	 * removed and return false. For an unchanged file the result is the item's existing flag,
	 * which the parser sets to false.
	 */
	private boolean IsNeedUpdate(UpdateData item) {
		boolean ret = false;
		String filename = item.getFileName();
		String hashcode = GetHashCode(item);

		int localVersion = item.getFileVersion(); 

		boolean downloadFile = false;
		
		MyLog.log("[AUM][HttpRequestTask] xml hash:" + item.getHashCode());
		MyLog.log("[AUM][HttpRequestTask] xml hash:" + hashcode);

		// hashcode를 비교해서 파일이 다른경우
		// 파일이 없는 경우
		// 파일 사이즈가 다른 경우
		if (hashcode.equals(item.getHashCode()) && checkFileSize(item)) {
			MyLog.log("[AUM][HttpRequestTask]====>> 해쉬 정보와 파일사이즈가 같아서 업데이트 안함 filename:" + filename);
			downloadFile = false;
		} else {
			MyLog.log("[AUM][HttpRequestTask]====>> 해쉬 정보 또는 파일사이즈가 달라서 업데이트 filename:" + filename);			
			downloadFile = true;			
		}
				
		// A delete entry removes the local file whatever the hash comparison found.
		if (item.IsDelete() == true) {
			MyLog.log("[AUM][HttpRequestTask]====>> 삭제한 filename:" + filename);
			mainActivity.getApplicationContext().deleteFile(item.getFileName());
			item.setIsNeedUpdate(false);
		} else {
			// server 의 hash code, 파일 내용 토대로 재다운 받는다.
			if (downloadFile)	{
				MyLog.log("[AUM][HttpRequestTask]====>> 업데이트 할 filename:" + filename);				
				item.setIsNeedUpdate(true);							
				ret = item.isNeedUpdate();
			} else {
				MyLog.log("[AUM][HttpRequestTask]====>> 업데이트 안 할 filename:" + filename);
				ret = item.isNeedUpdate();
			}
		}
			
		return ret;
	}
	
	/**
	 * When deleteKeyItem is a delete entry, removes the first non-delete entry whose file name
	 * matches it ignoring case and returns true. The caller must then restart its iteration,
	 * because the list has changed.
	 */
	private boolean OrganizeUpdateMsg(List<UpdateData> messages, UpdateData deleteKeyItem)		{
		boolean ret = false;
		
		if (deleteKeyItem.IsDelete() == true) {
			ListIterator<UpdateData> iterator = messages.listIterator();			
	 		
			while(iterator.hasNext()) {
				UpdateData item = iterator.next();

				if ((item.getFileName().compareToIgnoreCase(deleteKeyItem.getFileName()) == 0)
						&& !item.IsDelete()) {	// remove the non-delete message for a file that has a delete message
					MyLog.log("[AUM][HttpRequestTask]====>> 삭제된 업데이트 명령 filename:" + item.getFileName());
					messages.remove(item);
					ret = true;
					break;
				}
			}				
		}			 		
		
		return ret;
	}
	
	/**
	 * Opens the app-private file, skips getFileOffset() bytes, reads up to 8 bytes and returns the
	 * MD5 of that 8-byte buffer as 32 lowercase hex digits. Buffer bytes not filled by the read
	 * stay zero and are still hashed. Returns an empty string when the file cannot be opened or
	 * read.
	 */
	public String GetHashCode(UpdateData item)	{		// return :md5 hash value, 
		FileInputStream fis;
		String md5 = "";
			
		try {
			byte[] buffer = new byte[8];					
			StringBuffer sb = new StringBuffer();
			
			Context context = mainActivity.getApplicationContext();
			fis = context.openFileInput(item.getFileName());
			fis.skip(item.getFileOffset());
			fis.read(buffer, 0, 8);
			
			MessageDigest di = null;
			try	{
				di = MessageDigest.getInstance("MD5");
				byte[] md5Hash = di.digest(buffer);
				
				for(int i = 0; i < md5Hash.length; i++)	{
					// Masking with 0xff turns a negative byte into 0 to 255, so a byte of -1
					// prints as "ff".
					sb.append(String.format("%02x", (char)md5Hash[i] & 0xff));
				}
				
				md5 = sb.toString();
			} catch (NoSuchAlgorithmException e) {
				MyLog.log("[AUM][HttpRequestTask] can't not init intcrypter: MD5");
				assert(false);
			}
			
			fis.close();			
		} catch (IOException e) {
			// An IOException here, such as for a file not yet on the device, leaves md5 empty, so
			// the item counts as changed.
			MyLog.log("[AUM][HttpRequestTask]====>> 새로받는  filename:" + item.getFileName());
		}	
		
		return md5;
	}
	
	/**
	 * Uses available() on a fresh stream as the local size and returns true only when it equals
	 * the server size. On a mismatch the local file is deleted so it is fetched again; when the
	 * file cannot be opened the result is false.
	 */
	public boolean checkFileSize(UpdateData item)	{
		boolean ret = false;		
		int fileSize;
		FileInputStream fis;
		try	{
			Context context = mainActivity.getApplicationContext();
			fis = context.openFileInput(item.getFileName());
			fileSize = fis.available();
			
			if (item.getFileSize() == fileSize)	{				
				ret = true;
			} else {
				mainActivity.getApplicationContext().deleteFile(item.getFileName());
			}
			
			MyLog.log("[AUM][HttpRequestTask]====>> compare filse size, My: " + fileSize + " Sever: "+ item.getFileName());			
			fis.close();
		} catch (IOException e) {}			
		return ret;
	}	
}
