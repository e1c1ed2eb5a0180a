/*
 * Loads the square ad view's nine-patch backgrounds and image drawables from the app's own APK,
 * opened as a zip archive, as a background task. Each asset is read only while its field on the
 * view is still null, so a later run fills in just the ones still missing.
 */
package com.fsn.cauly.mraview;

import java.io.IOException;
import java.util.zip.ZipFile;

class AssetLoader extends BackgroundTask {
	
	final SquareAdView adView;
	
	AssetLoader(SquareAdView adView) { 
		this.adView = adView; 
	}
	
	@Override
	public void runTask() {
		String apkPath = ApkPathResolver.getApkPath(adView.adContext.context);
		ZipFile zf = null;
		try {
			zf = new ZipFile(apkPath);
			//Ad Background, Shadow
			if(adView.innerShadow == null) 	adView.innerShadow 	= adView.loadNinePatch(zf, "assets/square2/inner_sha.9.png");
			if(adView.adArea == null) 	adView.adArea 	= adView.loadNinePatch(zf, "assets/square2/ad_area.9.png");
			if(adView.portraitFrame == null)  adView.portraitFrame = adView.loadDrawable(zf, "assets/square2/fra_p.png");
			if(adView.landscapeFrame == null)  adView.landscapeFrame = adView.loadDrawable(zf, "assets/square2/fra_l.png");
			if(adView.rewardIcon == null) 	adView.rewardIcon 	= adView.loadDrawable(zf, "assets/square2/reward_ico.png");
			if(adView.closeButton == null) 	adView.closeButton 	= adView.loadDrawable(zf, "assets/square2/close_btn.png");
			if(adView.dayCloseButton == null) 	adView.dayCloseButton 	= adView.loadDrawable(zf, "assets/square2/dayclose_btn.png");
			zf.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}  
		if(zf !=null) { 
			try { zf.close();} catch (IOException e) { e.printStackTrace();}
		}  
	} 
}
