/*
 * Close handler: it applies the share popup's current selection through applySelection, then
 * dismisses the popup's alert dialog if one is showing.
 */
package com.igaworks.adpopcorn.activity.popup;

import android.view.View;

class CloseAndDismissListener implements View.OnClickListener {

	final ShareActivity popup;

    CloseAndDismissListener(ShareActivity sharePopup) { this.popup = sharePopup; }

    @Override
    public void onClick(View closeButton) {
    	popup.applySelection(popup.selection);
    	if (popup.alertDialog != null && popup.alertDialog.isShowing()) {
    		popup.alertDialog.dismiss();
        }
    }
}
