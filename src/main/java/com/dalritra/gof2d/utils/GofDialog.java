/*
 * Each show() builds and shows a fresh AlertDialog from the stored title, message and labels. Both
 * buttons share one click listener, which forwards the button constant.
 */
package com.dalritra.gof2d.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A modal message box with an OK button and, when a cancel label is given, a cancel button. The
 * listener gets -1 (DialogInterface.BUTTON_POSITIVE) for OK and -2 for cancel.
 */
public class GofDialog {
	public interface IResultListener {
		void onDialogResult(int result, Object arg);
	}

	private Context mContext;
	private String mTitle;
	private String mMsg;
	private String mOkLabel;
	private String mCancelLabel;
	private IResultListener mListener;

	public GofDialog(Context context, String title, String msg, int type, String ok_label, String cancel_label, IResultListener listener) {
		// Chains to the four-argument constructor, then stores the labels; that constructor leaves
		// them null until show(type, ...) sets them.
		this(context, title, msg, listener);
		mOkLabel = ok_label;
		mCancelLabel = cancel_label;
	}

	public GofDialog(Context context, String title, String msg, IResultListener listener) {
		mContext = context;
		mTitle = title;
		mMsg = msg;
		mListener = listener;
	}

	/**
	 * The labels given here stay stored for later show() calls.
	 */
	public void show(int type, String ok_label, String cancel_label) {
		mOkLabel = ok_label;
		mCancelLabel = cancel_label;
		show();
	}

	public void show() {
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// arg is always null here.
				if (mListener != null) mListener.onDialogResult(which, null);
			}
		};
		// Because the box is not cancelable, back or an outside touch cannot close it without a
		// button result.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setTitle(mTitle)
				.setMessage(mMsg)
				.setCancelable(false)
				.setPositiveButton(mOkLabel, click);
		// A null or empty cancel label gives a one-button box.
		if (mCancelLabel != null && mCancelLabel.length() > 0)
			builder.setNegativeButton(mCancelLabel, click);
		builder.show();
	}
}
