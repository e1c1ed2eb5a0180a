package com.fsn.cauly.mraview;

import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * Loads the square ad artwork straight from the app's own APK file as a zip, filling only images
 * that are still null so a repeat run reuses what loaded before.
 */
class AssetLoader extends BackgroundTask {
	
	final SquareAdView adData;
	
	AssetLoader(SquareAdView data) { 
		adData = data; 
	}
	
	@Override
	public void loadAssets() {
		String ap = ApkPathResolver.getApkPath(adData.adContext.context);
		ZipFile zf = null;
		try {
			zf = new ZipFile(ap);
			//Ad Background, Shadow
			if(adData.innerShadow == null) 	adData.innerShadow 	= adData.loadNinePatch(zf, "assets/square2/inner_sha.9.png");
			if(adData.adArea == null) 	adData.adArea 	= adData.loadNinePatch(zf, "assets/square2/ad_area.9.png");
			if(adData.portraitFrame == null)  adData.portraitFrame = adData.loadImage(zf, "assets/square2/fra_p.png");
			if(adData.landscapeFrame == null)  adData.landscapeFrame = adData.loadImage(zf, "assets/square2/fra_l.png");
			if(adData.rewardIcon == null) 	adData.rewardIcon 	= adData.loadImage(zf, "assets/square2/reward_ico.png");
			if(adData.closeButton == null) 	adData.closeButton 	= adData.loadImage(zf, "assets/square2/close_btn.png");
			if(adData.dayCloseButton == null) 	adData.dayCloseButton 	= adData.loadImage(zf, "assets/square2/dayclose_btn.png");
			// Closed here and again below when zf is non-null; an exception in any load skips the
			// rest but still reaches the second close.
			zf.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}  
		if(zf !=null) { 
			try { zf.close();} catch (IOException e) { e.printStackTrace();}
		}  
	} 
}
