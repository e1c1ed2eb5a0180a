/*
 * Dismisses the share popup's options dialog when clicked; a null dialog is ignored and the popup
 * itself stays open.
 */
package com.igaworks.adpopcorn.activity.popup;

import android.view.View;

class DismissPopupClickListener implements View.OnClickListener {

	final ShareActivity popup;


    DismissPopupClickListener(ShareActivity sharePopup) {
        this.popup = sharePopup;

    }

    @Override
    public void onClick(View view) {

        if ( popup.optionsDialog != null ) { popup.optionsDialog.dismiss(); }
    }
}
