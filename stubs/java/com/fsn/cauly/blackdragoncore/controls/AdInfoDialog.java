package com.fsn.cauly.blackdragoncore.controls;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.WindowManager;

import com.fsn.cauly.mraview.AdContext;

/**
 * Stand-in of the Cauly SDK's ad info dialog (not the real SDK): the ad's info and description
 * with a confirm button that goes on to the ad, placed at the right, topMargin from the top.
 */
public class AdInfoDialog extends AlertDialog implements DialogInterface.OnClickListener {
	AdInfoDialogListener listener;

	public AdInfoDialog(AdContext context, int theme, double scale, String message, CharSequence description,
			DialogPosition position, int topMargin) {
		super(context.context, theme);
		setMessage(message + "\n" + description);
		setButton(BUTTON_POSITIVE, "확인", this);
		setButton(BUTTON_NEGATIVE, "닫기", this);
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.gravity = Gravity.TOP | Gravity.RIGHT;
		attrs.y = topMargin;
	}

	public static String buildMessage(String infoText, int itemType) {
		return infoText + "";
	}

	public void setListener(AdInfoDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE) {
			listener.onDialogClick(this);
		} else {
			listener.onDialogClose(this);
		}
	}
}
