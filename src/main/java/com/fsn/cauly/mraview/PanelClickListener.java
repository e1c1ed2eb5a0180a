/*
 * Opens the inquiry web page when the panel is clicked. It builds the same query as the footer
 * listener from the app code, the scode and its type, the origin code, the platform and the
 * customer id stored under the preference key "CID".
 */
package com.fsn.cauly.mraview;

import android.view.View;

import com.fsn.cauly.blackdragoncore.controls.WebLauncher;
import com.fsn.cauly.blackdragoncore.utils.PreferenceUtil;

class PanelClickListener implements View.OnClickListener {
    final OfferwallContentView owner;

    PanelClickListener(OfferwallContentView owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // The host is picked from ApkPathResolver.useTestServer when the click happens, and a
        // missing CID becomes an empty cust_id value.
        String inquiryUrl = ApkPathResolver.useTestServer? "http://dev.inquiry.example:15111/inquiry" : "http://www.inquiry.example/inquiry";
        inquiryUrl = inquiryUrl + "?app_code=" + this.owner.adContext.appCode + "&scode=" + ApkPathResolver.getScode(this.owner.adContext.context) + "&scode_type=" + ApkPathResolver.scodeType + "&origin_code=" + ApkPathResolver.getOriginCode(this.owner.adContext.context) + "&platform=" + ApkPathResolver.platform + "&cust_id=" + PreferenceUtil.getString(this.owner.adContext.context, "CID", "");
        WebLauncher.openUrl(this.owner.adContext.context, inquiryUrl);
    }
}
