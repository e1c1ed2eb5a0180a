/*
 * SMS share handler: it opens a messaging app through an ACTION_VIEW intent of the sms/mms MIME
 * type, with the share text as the sms_body extra, then records an SMS share click. If starting
 * the activity throws, for example when no app handles the intent, the share error toast appears
 * and nothing is recorded.
 */
package com.igaworks.adpopcorn.activity.popup;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.igaworks.adpopcorn.cores.ClickTracker;

class SmsShareClickListener implements View.OnClickListener {

	final ShareActivity popup;


    SmsShareClickListener(ShareActivity sharePopup) {
        this.popup = sharePopup;

    }

    @Override
    public void onClick(View smsView) {
        try {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.putExtra("sms_body", popup.shareTextView.getText().toString());
            smsIntent.setType("vnd.android-dir/mms-sms");
            popup.context.startActivity( smsIntent );

            ClickTracker.getInstance(popup.context).trackEvent("click_share_btn", "SMS");

        } catch (Exception exception) {
            Toast.makeText(this.popup.context, popup.stringResources.shareErrorMessage, Toast.LENGTH_LONG).show();
        }
    }
}
