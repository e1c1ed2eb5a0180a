/*
 * Handles taps on the ad image. For clickType 2 it sends an AdClickRequest with source "display"
 * as command 11 straight back to ToastAd.onEvent. Otherwise it opens an AdInfoDialog placed near
 * the panel, whose click comes back to ToastAd.onDialogClick and sends the same request with
 * source "toast".
 */
package com.fsn.cauly.mraview;

import android.app.Activity;
import android.view.View;

class ToastAdClickListener implements View.OnClickListener {
    final ToastAd adInstance;

    ToastAdClickListener(ToastAd ad) {
        this.adInstance = ad;
    }

    // 광고 이미지 클릭 핸들러
    @Override
    public void onClick(View v) {
        boolean isAppScheme = (adInstance.adItem.clickType == 2);

        if (isAppScheme) {
            AdClickRequest adClickRequest =
                    new AdClickRequest(adInstance.adContext, adInstance.getAdItem().adId, "display");
            adClickRequest.setCommand(11);
            adClickRequest.setPackageName(adInstance.getAdItem().packageName);
            adClickRequest.setListener(adInstance);
            adClickRequest.execute();
        } else {
            Activity activity = (Activity) adInstance.adContext.context;

            int topMargin;

            if (adInstance.topPosition) {
                // Top panel: dialog 50 units from the top; bottom: screen height minus status bar
                // minus 550 units, e.g. 1920 - 60 - 825 = 1035 at scale 1.5.
                topMargin = adInstance.scaleDp(50);
            } else {
                topMargin = com.fsn.cauly.blackdragoncore.utils.DisplayUtil.getScreenHeight(adInstance.adContext.context) -
                        com.fsn.cauly.blackdragoncore.utils.DisplayUtil.getStatusBarHeight(activity.getWindow()) -
                        adInstance.scaleDp(550);
            }

            // The dialog gets the scale factor and a right-hand position on the same edge as the
            // panel.
            com.fsn.cauly.blackdragoncore.controls.AdInfoDialog dialog =
                    new com.fsn.cauly.blackdragoncore.controls.AdInfoDialog(adInstance.adContext,
                            android.R.style.Theme_Translucent_NoTitleBar,
                            adInstance.scale,
                            com.fsn.cauly.blackdragoncore.controls.AdInfoDialog.buildMessage(adInstance.adItem.infoText, adInstance.adItem.itemType),
                            adInstance.adItem.description,
                            (adInstance.topPosition) ? com.fsn.cauly.blackdragoncore.controls.DialogPosition.TOP_RIGHT
                                    : com.fsn.cauly.blackdragoncore.controls.DialogPosition.BOTTOM_RIGHT,
                            topMargin
                    );

            dialog.setListener(adInstance);
            dialog.show();
        }
    }
}
