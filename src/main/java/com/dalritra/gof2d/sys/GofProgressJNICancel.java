/*
 * Reports a loading-view cancel to native with the stored lparam, at most once, because
 * already_called blocks repeats.
 */
package com.dalritra.gof2d.sys;

import com.dalritra.myView.MyLoadingView;

class GofProgressJNICancel implements MyLoadingView.ICancelListener
{
	boolean already_called = false;
	int lparam;
	public GofProgressJNICancel(int in_param){ lparam = in_param; }
	
	@Override
	public void onCanceled(){
		if(!already_called){
			already_called = true;
			ProgressCanceled(lparam);
		}
	}
	private native void ProgressCanceled(int param);
}
