/*
 * Closes both layers of the share popup: first the alert dialog, only if it exists and is showing,
 * then the popup itself.
 */
package com.igaworks.adpopcorn.activity.popup;

import android.view.View;

class DismissAllClickListener implements View.OnClickListener {

	final ShareActivity popup;

    DismissAllClickListener(ShareActivity sharePopup) { this.popup = sharePopup; }

    @Override
    public void onClick(View closeButton) {

    	if (popup.alertDialog != null && popup.alertDialog.isShowing()) {
    		popup.alertDialog.dismiss();
        }

    	popup.dismiss();

    }
}
