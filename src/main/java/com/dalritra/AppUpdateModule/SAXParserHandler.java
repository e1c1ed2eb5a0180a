/*
 * Builds the update list from the server XML as SAX events arrive. An FTT element supplies the
 * file set number. Each Update element's attributes become one UpdateData, which is appended to
 * the caller's list at the element's end tag. The text of ERRCODE and ERRDESC is captured, and
 * errCode stays 1 from document start unless an ERRCODE element sets another value.
 */
package com.dalritra.AppUpdateModule;

import com.dalritra.gof2d.sys.MyLog;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXParserHandler extends DefaultHandler {	
	/**
	 * The caller's list, appended to in place.
	 */
	List<UpdateData> updateItemList;

	UpdateData currentItem;	
	/**
	 * Holds only the last text chunk delivered, since each characters call overwrites it.
	 */
	String contentBuff;
	int errCode;
	String errDesc; 
	
	/**
	 * True only between the start and end tags of ERRCODE or ERRDESC.
	 */
	boolean buffering = false;
	int fileSetNo = 0;

	public SAXParserHandler(List<UpdateData> itemList)	{
		updateItemList = itemList;
	}

	public int getFileSetNo()	{
		return fileSetNo;
	}

	public int getErrCode()	{
		return errCode;
	}

	public void setErrCode(int errCode)	{
		this.errCode = errCode;
	}

	public String getErrDesc()	{
		return errDesc;
	}

	public void setErrDesc(String errDesc)	{
		this.errDesc = errDesc;
	}

	@Override
	public void startDocument() throws SAXException	{ 
		errCode = 1;
	}

	@Override
	public void endDocument() throws SAXException
	{
	}

	/**
	 * Integer.valueOf throws NumberFormatException for a missing or non-numeric FileSetNo,
	 * FileVersion, Offset or FileSize attribute, which aborts the parse. A missing IsDLL reads as
	 * false.
	 */
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException
	{
		if(localName.equals("FTT"))
		{
			fileSetNo = Integer.valueOf(atts.getValue("FileSetNo"));
		} else if(localName.equals("Update"))	{
		 	this.currentItem = new UpdateData();
			this.currentItem.setIsDLL(Boolean.valueOf(atts.getValue("IsDLL")));
			this.currentItem.setFileVersion(Integer.valueOf(atts.getValue("FileVersion")));
			this.currentItem.setFileName(atts.getValue("FileName"));
			this.currentItem.setFileOffset(Integer.valueOf(atts.getValue("Offset")));
			this.currentItem.setFileSize(Integer.valueOf(atts.getValue("FileSize")));
			this.currentItem.setUpdateFilePath(atts.getValue("TargetFilePath"));
			this.currentItem.setHashCode(atts.getValue("HashValue"));
			this.currentItem.setIsNeedUpdate(false);
		} else if(localName.equals("ERRCODE")) {
			buffering = true;
			MyLog.log("[AUM][SAXParserHandler]====>ERRCODE!!!!!!!");
		} else if(localName.equals("ERRDESC")) {
			buffering = true;
		}
	}

	@Override
	public void characters(char ch[], int start, int length)  {
		if (buffering) {
			contentBuff = new String(ch, start, length);
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException     {
		if (localName.equals("ERRCODE")) {
			buffering = false;
			// Non-numeric ERRCODE text throws NumberFormatException and ends the parse.
			errCode = Integer.valueOf(contentBuff);
			MyLog.log("[AUM][SAXParserHandler]====>>ERRCODE : " + errCode);
		} else if (localName.equalsIgnoreCase("ERRDESC")) {
			buffering = false;
			errDesc =  contentBuff;
			MyLog.log("[AUM][SAXParserHandler]====>>ERRDESC : " + errDesc);
		} else if (localName.equals("Update")) {
			updateItemList.add(this.currentItem);
			buffering = false;
		}
	}
}
