/*
 * Holds one download request: the source URL, the path relative to the app's document folder where
 * the file is saved, and the expected byte size used to skip and verify downloads.
 */
package com.dalritra.fileDownload;

public class FileAttribute {
	private String fileURL;
	private String localName;
	private int fileSize;
	
	public FileAttribute(String inFileUrl, String inLocalName, int inFilesize){
		this.fileURL = inFileUrl;
		this.localName = inLocalName;
		this.fileSize = inFilesize;
	}
	public String getFileURL() {
		return fileURL;
	}
	public void setFileURL(String fileURL) {
		this.fileURL = fileURL;
	}
	public String getLocalName() {
		return localName;
	}
	public void setLocalName(String localName) {
		this.localName = localName;
	}
	public int getFileSize() {
		return fileSize;
	}
	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}
}
