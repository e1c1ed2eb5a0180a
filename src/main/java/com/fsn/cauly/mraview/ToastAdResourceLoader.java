/*
 * Background task that ToastAd.onStart runs with command 12. It opens the app's own APK as a zip
 * and loads the bundled square2 images into ToastAd's drawable fields, which buildView then uses.
 * Each field is loaded only while null, so a rerun after releaseResources reloads them and an
 * earlier load is reused.
 */
package com.fsn.cauly.mraview;

import java.io.IOException;
import java.util.zip.ZipFile;

class ToastAdResourceLoader extends BackgroundTask {
   
    final ToastAd toastAd;

    ToastAdResourceLoader(ToastAd toastAd) {
        super();
        this.toastAd = toastAd;
    }

    @Override
    public void runTask() {
        String apkpath = ApkPathResolver.getApkPath(toastAd.adContext.context);
        ZipFile zf = null;
        // Any Throwable is printed and swallowed; fields loaded before it keep their drawables and
        // the rest stay null.
        try {
            zf = new ZipFile(apkpath);

            if (toastAd.innerShadow == null)
                toastAd.innerShadow = toastAd.loadNinePatch(zf, "assets/square2/inner_sha.9.png");

            if (toastAd.adAreaBackground == null)
                toastAd.adAreaBackground = toastAd.loadNinePatch(zf, "assets/square2/ad_area.9.png");

            if (toastAd.rewardAreaBackground == null)
                toastAd.rewardAreaBackground = toastAd.loadNinePatch(zf, "assets/square2/reward_area.9.png");

            if (toastAd.appIcon == null)
                toastAd.appIcon = toastAd.loadDrawable(zf, "assets/square2/appiicon.png");

            if (toastAd.frameTop == null)
                toastAd.frameTop = toastAd.loadDrawable(zf, "assets/square2/fra_t.png");

            if (toastAd.frameBottom == null)
                toastAd.frameBottom = toastAd.loadDrawable(zf, "assets/square2/fra_t_b.png");

            if (toastAd.rewardIcon == null)
                toastAd.rewardIcon = toastAd.loadDrawable(zf, "assets/square2/reward_ico.png");

            zf.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (zf != null) {
            try {
                zf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
