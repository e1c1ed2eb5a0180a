package com.fsn.cauly.blackdragoncore.controls;

import android.app.Dialog;

/**
 * Stand-in of the Cauly SDK's ad info dialog listener (not the real SDK).
 */
public interface AdInfoDialogListener {
	void onDialogClose(Dialog dialog);
	void onDialogClick(Dialog dialog);
}
