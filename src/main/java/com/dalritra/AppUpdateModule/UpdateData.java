/*
 * A serializable record for one entry of an update file set: download URL, hash, offset, name,
 * size, version, key and error fields. Two flags mark whether the file must be downloaded and
 * whether the entry is a deletion. UpdateFileTask downloads entries whose need-update flag is set
 * and saves every entry not flagged as a deletion.
 */
package com.dalritra.AppUpdateModule;

import java.io.Serializable;

public class UpdateData implements Comparable<UpdateData>, Serializable {
	public static final int CMD_REPLACE = 0;
	public static final int CMD_DELETE = 1;
	public static final String KEYVAL_DELETE = "1";
	private String UpdateFilePath;
	private String HashCode;
	private int FileOffset;
	private String FileName;
	private String ErrDesc;
	private int ErrCode;
	private int FileSize;
	private boolean IsDLL;
	private int FileVersion;
	private boolean IsNeedUpdate;
	private String Key;
	private boolean IsDelete;
	
	public boolean isIsDLL() {
		return IsDLL;
	}

	public void setIsDLL(boolean isDLL) {
		this.IsDLL = isDLL;
	}

	public int getFileVersion() {
		return FileVersion;
	}

	public void setFileVersion(int fileVersion) {
		this.FileVersion = fileVersion;
	}

	public boolean isNeedUpdate() {
		return IsNeedUpdate;
	}

	public void setIsNeedUpdate(boolean isNeedUpdate) {
		this.IsNeedUpdate = isNeedUpdate;
	}

	/**
	 * The Integer is unboxed, so null throws NullPointerException.
	 */
	public void setFileSize(Integer len) {
		this.FileSize = len;
	}

	public int getFileSize() {
		return this.FileSize;
	}

	public String getErrDesc() {
		return ErrDesc;
	}

	public void setErrDesc(String errDesc) {
		this.ErrDesc = errDesc;
	}

	public int getErrCode() {
		return ErrCode;
	}

	public void setErrCode(int ErrCode) {
		this.ErrCode = ErrCode;
	}
	
	public String getUpdateFilePath() {
		return UpdateFilePath;
	}

	public void setUpdateFilePath(String string) {
		this.UpdateFilePath = string;
	}

	public String getHashCode() {
		return HashCode;
	}

	public void setHashCode(String hashCode) {
		this.HashCode = hashCode;
	}

	public int getFileOffset() {
		return FileOffset;
	}

	public void setFileOffset(int fileOffset) {
		this.FileOffset = fileOffset;
	}

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String fileName) {
		this.FileName = fileName;
	}

	public void setKey(String key) {
		this.Key = key;
	}

	public String getKey() {
		return this.Key;
	}

	/**
	 * Only the exact string "1" marks a deletion; "0", "true" or "01" give false, and a null key
	 * throws.
	 */
	public void setIsDelete( String Key ) {
		this.IsDelete = Key.equals(KEYVAL_DELETE);
	}
	
	public void setIsDelete( Boolean isDelete ) {
		this.IsDelete = isDelete;
	}

	public boolean IsDelete() {
		return this.IsDelete;
	}
	
	/**
	 * Every pair compares equal, so a stable sort such as Collections.sort leaves list order
	 * unchanged.
	 */
	@Override
	public int compareTo(UpdateData another) {
		return 0;
	}
	
	/**
	 * Only path, hash, offset, name and error description are copied; size, version, flags, key
	 * and error code keep their defaults.
	 */
	public UpdateData copy() {
		UpdateData newData = new UpdateData();
		
		newData.UpdateFilePath = this.UpdateFilePath;
		newData.HashCode = this.HashCode;
		newData.FileOffset = this.FileOffset;
		newData.FileName = this.FileName;
		newData.ErrDesc = this.ErrDesc;
		
		return newData;
	}
}
