/*
 * Loads the offerwall's image assets from the app's own APK file, opened as a zip archive, and
 * stores them on the owning OfferwallContentView, running as a BackgroundTask. Each field is
 * filled only while it is still null, so a second run on the same owner skips assets that an
 * earlier run already loaded. Plain images come back as bitmaps scaled by the owner, and some are
 * wrapped in BitmapDrawable for use as backgrounds. Entries ending in .9.png go through the
 * owner's nine-patch loader instead. A throw while opening the archive or reading an entry is
 * printed, and every asset after the failing one stays null.
 */
package com.fsn.cauly.mraview;

import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.util.zip.ZipFile;

class ContentLoader extends BackgroundTask {

    /**
     * The view whose image fields this task writes directly; it also supplies the context and both
     * loaders.
     */
    final OfferwallContentView owner;

    ContentLoader(OfferwallContentView owner)
    {
        this.owner = owner;
    }

    @Override
    public void runTask() {
        // An APK is a zip archive, so the packaged entries under assets/ can be opened by path
        // with ZipFile.
        String apkPath = ApkPathResolver.getApkPath(this.owner.adContext.context);
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apkPath);
            // Clearing one of these fields to null and running the task again reloads just that
            // asset.
            if (this.owner.headerBackground == null)
            {
                this.owner.headerBackground = new BitmapDrawable(this.owner.loadScaledBitmap(zipFile, "assets/square/title/bg_title.png"));
            }
            if (this.owner.headerIconBitmap == null)
            {
                this.owner.headerIconBitmap = this.owner.loadScaledBitmap(zipFile, "assets/square/title/btn_x.png");
            }
            if (this.owner.headerIconPressedBitmap == null)
            {
                this.owner.headerIconPressedBitmap = this.owner.loadScaledBitmap(zipFile, "assets/square/title/btn_x_pressed.png");
            }
            if (this.owner.actionIconBitmap == null)
            {
                this.owner.actionIconBitmap = this.owner.loadScaledBitmap(zipFile, "assets/square/rwd_icon.png");
            }
            if (this.owner.emptyStateBitmap == null)
            {
                this.owner.emptyStateBitmap = this.owner.loadScaledBitmap(zipFile, "assets/square/empty_data.png");
            }
            if (this.owner.inquiryBackground == null)
            {
                // These two inquiry backgrounds are the pair that PanelTouchListener swaps between
                // on press and on release.
                this.owner.inquiryBackground = new BitmapDrawable(this.owner.loadScaledBitmap(zipFile, "assets/square/btn_inquire.png"));
            }
            if (this.owner.inquiryPressedBackground == null)
            {
                this.owner.inquiryPressedBackground = new BitmapDrawable(this.owner.loadScaledBitmap(zipFile, "assets/square/btn_inquire_pressed.png"));
            }
            // Nine-patch entries go through loadNinePatch rather than loadScaledBitmap, so their
            // stretch regions are kept for the card, price and focus backgrounds.
            if (this.owner.wideCardBackground == null)
            {
                this.owner.wideCardBackground = this.owner.loadNinePatch(zipFile, "assets/square/bg_premium.9.png");
            }
            if (this.owner.cardBackground == null)
            {
                this.owner.cardBackground = this.owner.loadNinePatch(zipFile, "assets/square/bg.9.png");
            }
            if (this.owner.priceBackground == null)
            {
                this.owner.priceBackground = this.owner.loadNinePatch(zipFile, "assets/square/box.9.png");
            }
            if (this.owner.wideFocusBackground == null)
            {
                // The wide and the normal focus backgrounds both come from the same bg_pressed
                // entry.
                this.owner.wideFocusBackground = this.owner.loadNinePatch(zipFile, "assets/square/bg_pressed.9.png");
            }
            if (this.owner.focusBackground == null)
            {
                this.owner.focusBackground = this.owner.loadNinePatch(zipFile, "assets/square/bg_pressed.9.png");
            }
            zipFile.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // zipFile is still null only if the archive could not be opened; otherwise the archive is
        // closed here as well, whether or not a load threw.
        if (zipFile != null) {
            try
            {
                zipFile.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
