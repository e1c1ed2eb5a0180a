/*
 * Single-method callback for the back key, reporting its outcome as a boolean.
 */
package com.dalritra.gof2d.sys;

public interface IBackButtonListener {

    boolean processBack();

}
