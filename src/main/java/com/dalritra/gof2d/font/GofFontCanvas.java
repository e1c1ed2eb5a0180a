/*
 * Renders single characters or strings into an ALPHA_8 bitmap, one byte per pixel, using the Paint
 * from a GofFontBridge, and hands the pixels back as a byte array. Either constructor builds the
 * bitmap, one of them seeding it from a buffer, and then takes the bridge's Paint and ascender.
 * Draw calls shift y by that ascender, so the given y is the top of the text line rather than the
 * baseline. getBitmapBuffer copies the pixels out, and save writes them as a PNG to external
 * storage.
 */
package com.dalritra.gof2d.font;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Environment;

import com.dalritra.gof2d.sys.MyLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class  GofFontCanvas {
	
	/**
	 * The ascender is captured at creation; a later setFontSize on the bridge changes the shared
	 * Paint's size but not this offset.
	 */
	int yOff;
	
	
	/**
	 * A reused one-element buffer, so drawChar allocates nothing per character.
	 */
	private char[] chs = new char[1];
	Activity gof_activity;
	private Bitmap mBitmap;//internal sys.bitmap
	private Canvas mCanvas;
	private Paint mPaint;
	GofFontBridge mBridge;
	
	public GofFontCanvas (int in_w, int in_h, GofFontBridge in_bridge) {
		// ALPHA_8 stores only a coverage byte per pixel, with no color.
		mBitmap = Bitmap.createBitmap(in_w, in_h, Bitmap.Config.ALPHA_8);
	    if(mBitmap == null){
			MyLog.log("[GofFontCanvas]createBitmap  Failed");	    	
	    }else{	    	
	    	this.finalize_canvas_create(in_bridge);
	    }
	}

	public GofFontCanvas (ByteBuffer in_array, int in_w, int in_h, GofFontBridge in_bridge) {
		
		mBitmap =Bitmap.createBitmap(in_w, in_h, Bitmap.Config.ALPHA_8);
	    if(mBitmap == null){
			MyLog.log("[GofFontCanvas]createBitmap  Failed");	    	
	    }else{	    	
	    	// The buffer must hold at least the bitmap's byte count, or this call throws.
	    	mBitmap.copyPixelsFromBuffer(in_array);
	    	this.finalize_canvas_create(in_bridge);
	    }
	}

	
	private void finalize_canvas_create(GofFontBridge in_bridge){
		mCanvas = new Canvas(mBitmap);
		if (mCanvas == null) {
			MyLog.log("[GofFontCanvas]create Canvas  Failed");
		}
		
		mBridge = in_bridge;
		// This is the same Paint object the bridge holds, not a copy.
		mPaint  = mBridge.getPaint();
		yOff    = mBridge.getFontAsceder();
	}
	 
	 /**
	  * With mPaint null, the draw methods become no-ops through their guards.
	  */
	 public void cleanUp(){
		mBitmap = null;
		mCanvas = null;
		mPaint  = null;
	 }
	 
	public void drawChar(int in_x,int in_y,char ch) {
		if(mPaint != null) {
			this.chs[0] =ch;
			// With yOff 13, drawChar(0, 0, 'A') puts the baseline at row 13, so the glyph's top
			// lands near row 0.
			mCanvas.drawText(this.chs, 0, 1,in_x, yOff+in_y, mPaint);
		}
	}
	
	
	public void drawCharWithClear(int in_x,int in_y,char ch) {
		if(mPaint != null) {
			this.chs[0] =ch;
			// CLEAR sets every pixel of the ALPHA_8 bitmap to zero alpha before the glyph is drawn.
			mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			mCanvas.drawText(this.chs, 0, 1,in_x, yOff+in_y, mPaint);
		}		
	}

   public void drawString(int in_x,int in_y,String in_str) {
		if(mPaint != null) {
			// Nothing is cleared first, so earlier pixels stay under the new text.
			mCanvas.drawText(in_str,0,in_str.length(),in_x, yOff+in_y, mPaint);
		}
	}
	
	public void save(final int index){ 
        try {
                MyLog.log("[GofFontCanvas]saveBitmap!!"+index+":sdcard @ "+Environment.getExternalStorageDirectory().toString());
                FileOutputStream fos = null;
                try
                {
                        // The index is written with two digits, so 3 gives "03.png"; if the folder
                        // is missing, the IOException is caught and printed.
                        fos = new FileOutputStream(String.format("%s/flfoo/%02d.png",
                        		Environment.getExternalStorageDirectory().toString(),index));
                        if(fos != null)
                        {
                        		// A same-size copy of the bitmap is what gets compressed.
                        		Bitmap bmp = Bitmap.createScaledBitmap(mBitmap, this.mBitmap.getWidth(), this.mBitmap.getHeight(), false);
	                                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
	                                fos.flush();
                        }
                }
                catch (IOException e)
                {
                        e.printStackTrace();
                }finally{
                	try {
						fos.close();
					} catch (Exception e) {
					}
                }
        } catch (Throwable repeat) {
        	throw repeat;
        }
}
	public byte[] getBitmapBuffer(){
		int bw    = this.mBitmap.getWidth();
		int bh    = this.mBitmap.getHeight();
		// Rows can be padded beyond bw, so the buffer is sized bRow*bh and callers must step
		// through rows by bRow, not by width.
		int bRow  = this.mBitmap.getRowBytes();
		byte[] bs = null;
		if(bw > 0 && bh > 0){
			ByteBuffer b_buffer =ByteBuffer.allocate(bh * bRow);	
			b_buffer.rewind();
			this.mBitmap.copyPixelsToBuffer(b_buffer);
			// array() returns the buffer's backing array directly.
			bs = b_buffer.array();
		}else{
			// null is returned in this case.
			MyLog.log("[GofFontCanvas]mBitmap ERROR Size = 0 ");
		}
		return bs;
	}
	
	public void setActivity(Activity in_activity)	{
		this.gof_activity = in_activity;
	}

}
