/*
 * Callback handed an activity result (request code, result code and Intent), which returns a
 * boolean to its caller.
 */
package com.dalritra.gof2d.sys;

import android.content.Intent;

public interface IActivityResultHandler {
	boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
