/*
 * Click handler that does nothing, used for the OK button of ToastAd's message dialog.
 */
package com.fsn.cauly.mraview;

import android.content.DialogInterface;

final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing.
    }
}
