/*
 * Holds the current font as a single Paint, measures text with it, and supplies it to
 * GofFontCanvas for glyph rendering. One of the createFontFace variants must run first, because it
 * builds the Paint that setFontSize, the width measurements and any new canvas all read.
 * setFontSize caches the ascender and descender from the Paint's metrics, and the height getters
 * derive from those. At most one working canvas is held at a time: creating one drops the previous
 * one, and each drop is counted in discardedCanvasCount.
 */
package com.dalritra.gof2d.font;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.dalritra.gof2d.main.GofManager;
import com.dalritra.gof2d.sys.GofDefine;
import com.dalritra.gof2d.sys.MyLog;

import java.io.File;
import java.nio.ByteBuffer;

public class  GofFontBridge {
	Activity  gof_activity; 

	final static int defaultSize = 14;
	final static int defaultBufferSize = 256;
	
		
	int  mFontSize;
	int  mAscender;
	int  mDescender;
	GofFontCanvas mWorkingCanvas = null;
	
	Paint mPaint = null;
	int	  discardedCanvasCount  = 0;
	
	public GofFontBridge(Activity in_activity){
		this.gof_activity = in_activity;
		this.mFontSize = defaultSize;
	}
	
	/**
	 * Each call replaces mPaint with a new object; canvases built earlier keep their reference to
	 * the old Paint.
	 */
	private void initPaint(Typeface tf){
		mPaint = new Paint();		
		MyLog.log("[GofFontBridge]initPaint:textSize="+this.mFontSize);
		mPaint.setTypeface(tf);
		// This applies the previous mFontSize; the setFontSize call that follows applies the
		// requested size.
		mPaint.setTextSize(this.mFontSize);
		mPaint.setAlpha(255);
		mPaint.setAntiAlias(true); 
	}
	
	
	public void createFontFace(int _ftsize){
		this.createFontFace("arial", _ftsize, Typeface.NORMAL);
	}
	public void createFontFace(int _ftsize,int _ftstyle){
		this.createFontFace("arial", _ftsize, _ftstyle);		
	}	

	public void createFontFace(String _ftname,int _ftsize,int _ftstyle){
		/*	
		  	 typeface : NORMAL BOLD ITALIC BOLD_ITALIC
		*/
		MyLog.log("Java.Font.createFontFace size="+_ftsize);
		initPaint(Typeface.create(_ftname, _ftstyle));
		setFontSize(_ftsize);
	}

	public void createFontFaceWithFile(String _ftname,int _ftsize){
		String _ftpath =String.format("%s/%s", this.gof_activity.getFilesDir().getAbsolutePath(),_ftname);
		// Priority: a file in the private files directory, then an APK asset checked through the
		// file bridge, then default arial.
		if(new File(_ftpath).exists()){	
			MyLog.log("Java.Font.createFontFace with file. path="+_ftpath+", size="+_ftsize);			
			initPaint(Typeface.createFromFile(_ftpath));	
		}else if(GofDefine.J_FILE_NOT_FOUND != GofManager.getInstance().GetFileBridge().isExistFile(_ftname, GofDefine.J_FILE_IN_BUNDLE)){ /*ASSET*/
			MyLog.log("FONT", "FONT.createFromAsset="+_ftname);
			initPaint(Typeface.createFromAsset(this.gof_activity.getAssets(), _ftname));
		}else{
			MyLog.log("FONT", "FONT.NOT FOUND="+_ftname);
			initPaint(Typeface.create("arial", Typeface.NORMAL));
		}
		setFontSize(_ftsize);
	}
	
	public void setFontSize(int in_size){
			this.mFontSize =in_size;
			MyLog.log("[GofFontBridge]setFontSize:textSize="+this.mFontSize);
			this.mPaint.setTextSize(this.mFontSize);
			Paint.FontMetricsInt  metrics = this.mPaint.getFontMetricsInt(); 
			// ascent is negative above the baseline, so it is negated: ascent -13 and descent 4
			// give an ascender of 13 and a font height of 17.
			this.mAscender  =-metrics.ascent;
			this.mDescender = metrics.descent;
	}
	
	public Paint getPaint(){		
		return mPaint;
	}
	
	
	public int	getFontSize() {
		return this.mFontSize;		
	}
	
	public int  getFontHeight(){
		return this.mAscender + this.mDescender;
	}
	public int  getFontAsceder(){
		return this.mAscender;
	}
	public int  getFontDescender()	{
		return mDescender;
	}
	public int  getFontWidth(){
		// Always 0; real widths come from getStringWidth.
		return	0;
	}
	public int  getStringWidth(char[] in_array,int in_len)	{
		// The float width is truncated toward zero, so 12.7 becomes 12.
		return (int)this.mPaint.measureText(in_array,0,in_len);
	}
	
	public int  getStringWidth(String in_str){
		return  (int)this.mPaint.measureText(in_str);
	}
	
	public  GofFontCanvas  createWorkingCanvas(int w, int h){
		// The previous canvas is released and counted before the new one is built.
		this.destroyWorkingCanvas();
		this.mWorkingCanvas = new GofFontCanvas(w, h, this);
		if(this.mWorkingCanvas != null){
			this.mWorkingCanvas.setActivity(this.gof_activity);
		}
        return this.mWorkingCanvas;
	}

	public GofFontCanvas  createWorkingCanvas(byte[] in_array,int w, int h){
		this.destroyWorkingCanvas();	
		// Wraps the whole array without copying; the canvas constructor copies the pixels into its
		// own bitmap.
		ByteBuffer bb = ByteBuffer.wrap(in_array,0, in_array.length);
		this.mWorkingCanvas = new GofFontCanvas(bb, w, h,this);
		if(this.mWorkingCanvas != null){
			this.mWorkingCanvas.setActivity(this.gof_activity);
		}
        return this.mWorkingCanvas;
	}
	public void destroyWorkingCanvas(){
		if(this.mWorkingCanvas != null){
			this.discardedCanvasCount++;
			this.mWorkingCanvas = null;
		}
	}
	/**
	 * The index is not used; this behaves the same as the no-argument version.
	 */
	public void destroyWorkingCanvas(int in_idx){
		if(this.mWorkingCanvas != null){
			this.discardedCanvasCount++;
			this.mWorkingCanvas = null;
		}
	}
}
