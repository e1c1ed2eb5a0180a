/*
 * Confirm-button handler for AlertDialogBuilder's dialog; it dismisses the dialog and clears the
 * field, so a repeated click does nothing.
 */
package com.igaworks.adpopcorn.activity.popup;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

	final AlertDialogBuilder builder;


	DismissClickListener(AlertDialogBuilder builder) {
		this.builder = builder;

	}

	@Override
	public void onClick(View view) {
		if (builder.dialog != null) {
			builder.dialog.dismiss();
			builder.dialog = null;
		}
	}
}
