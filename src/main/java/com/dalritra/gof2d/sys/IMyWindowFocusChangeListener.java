/*
 * Callback told whether the window has gained or lost focus.
 */
package com.dalritra.gof2d.sys;

/**
 * WindowFocus変化のリスナー
 */
public interface IMyWindowFocusChangeListener {

    public void onMyWindowFocusChanged(boolean isFocused);
}
