/*
 * Share handler for one target app: it sends the popup's share text as a plain-text ACTION_SEND
 * intent to the package named in the clicked view's tag, then records a share click. Any exception
 * along the way shows the share error toast instead.
 */
package com.igaworks.adpopcorn.activity.popup;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.igaworks.adpopcorn.cores.ClickTracker;

class AppShareClickListener implements View.OnClickListener {

	final ShareActivity popup;


    AppShareClickListener(ShareActivity sharePopup) {
        this.popup = sharePopup;

    }

    @Override
    public void onClick(View appView) {

        try {
            // The clicked view's tag holds the target app's package name; a null tag throws and
            // ends in the error toast.
            String packageName = appView.getTag().toString();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");

            // For the view with id 3, the text goes to the clipboard through copyShareText and the
            // intent carries only two spaces.
            if (appView.getId() == 3) {
                popup.copyShareText(popup.shareTextView.getText().toString());
                intent.putExtra(Intent.EXTRA_TEXT, "  ");

            } else {
                intent.putExtra(Intent.EXTRA_TEXT, popup.shareTextView.getText().toString());
            }

            intent.setPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            popup.context.startActivity(intent);

            // Reached only when startActivity did not throw; the package name is recorded as the
            // event label.
            ClickTracker.getInstance(popup.context).trackEvent("click_share_btn", appView.getTag().toString());


        } catch (Exception exception) {
            Toast.makeText(this.popup.context, popup.stringResources.shareErrorMessage, Toast.LENGTH_LONG).show();
        }
    }
}
