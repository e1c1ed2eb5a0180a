/*
 * A WebView that swallows double taps. Every touch event first goes to a GestureDetector, whose
 * listener sets isDoubleTap when it sees a double tap or any event inside one. onTouchEvent then
 * keeps that event from the WebView. Both constructors build the same detector, so views created
 * in code and views inflated from layout behave alike.
 */
package com.dalritra.myView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.dalritra.gof2d.sys.MyLog;

public class MyWebView extends WebView{

	GestureDetector gd;
	/**
	 * Set inside gd.onTouchEvent, read right after it and then cleared, so each flag covers only
	 * the event being handled.
	 */
	boolean isDoubleTap = false;
	
	public MyWebView(Context context) {
		super(context);
		gd= new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			public boolean onDoubleTap(MotionEvent e) {
                MyLog.log("GLWebView_DisableDubleTap","SimpleOnGestureListener_onDoubleTap");
				isDoubleTap = true;
				return true;
			}
			public boolean onDoubleTapEvent(MotionEvent e) {
                MyLog.log("GLWebView_DisableDubleTap","SimpleOnGestureListener_onDoubleTapEvent");
				isDoubleTap = true;
				return true;
			}
		});
	}
	public MyWebView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		gd= new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			public boolean onDoubleTap(MotionEvent e) {
                MyLog.log("GLWebView_DisableDubleTap","SimpleOnGestureListener_onDoubleTap");
				isDoubleTap = true;
				return true;
			}
			public boolean onDoubleTapEvent(MotionEvent e) {
                MyLog.log("GLWebView_DisableDubleTap","SimpleOnGestureListener_onDoubleTapEvent");
				isDoubleTap = true;
				return true;
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gd.onTouchEvent(event);
		if(isDoubleTap){
            MyLog.log("GLWebView_DisableDubleTap","cancle webview's onTouchEvent");
			isDoubleTap = false;
		}else{
			return super.onTouchEvent(event);
		}
		// Swallowed events report false instead of being passed to super.onTouchEvent.
		return false;
	}
}
