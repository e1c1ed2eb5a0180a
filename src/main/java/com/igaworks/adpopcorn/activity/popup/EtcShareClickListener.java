/*
 * Generic share handler: it sends the popup's share text as plain text through the system chooser,
 * copies the same text with copyShareText, and records an ETC share click. Any exception shows the
 * share error toast instead.
 */
package com.igaworks.adpopcorn.activity.popup;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.igaworks.adpopcorn.cores.ClickTracker;

class EtcShareClickListener implements View.OnClickListener {

	final ShareActivity popup;


    EtcShareClickListener(ShareActivity sharePopup) {
        this.popup = sharePopup;

    }

    @Override
    public void onClick(View etcView) {

        try {
    		Intent etcIntent = new Intent(Intent.ACTION_SEND);
    		etcIntent.setType("text/plain");
    		etcIntent.putExtra(Intent.EXTRA_TEXT, popup.shareTextView.getText().toString());

    		popup.context.startActivity(Intent.createChooser(etcIntent, popup.stringResources.shareChooserTitle));
            // The copy happens only after startActivity returns without throwing, so a failed
            // launch leaves the clipboard untouched.
            popup.copyShareText(popup.shareTextView.getText().toString());

            ClickTracker.getInstance(popup.context).trackEvent("click_share_btn", "ETC");

        } catch (Exception exception) {
            Toast.makeText(this.popup.context, popup.stringResources.shareErrorMessage, Toast.LENGTH_LONG).show();
        }
    }
}
