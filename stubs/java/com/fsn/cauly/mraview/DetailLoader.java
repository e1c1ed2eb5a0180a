package com.fsn.cauly.mraview;

import java.util.zip.ZipFile;

/**
 * Stand-in of the Cauly SDK's offer detail art loader (not the real SDK): fills the detail
 * card's backgrounds from the offerwall's art in the APK; missing art leaves them empty.
 */
class DetailLoader extends BackgroundTask {
	final OfferwallDetailView owner;

	DetailLoader(OfferwallDetailView owner) {
		this.owner = owner;
	}

	void setPlacementCode(Object placementCode) {
	}

	@Override
	public void runTask() {
		try (ZipFile zip = new ZipFile(ApkPathResolver.getApkPath(owner.adContext.context))) {
			owner.boxBackground = owner.loadNinePatch(zip, "assets/square/bg.9.png");
			owner.labelBackground = owner.loadNinePatch(zip, "assets/square/box.9.png");
			owner.cancelBackground = owner.loadNinePatch(zip, "assets/square/box.9.png");
			owner.installBackground = owner.loadNinePatch(zip, "assets/square/btn_inquire.png");
			owner.pressedBackground = owner.loadNinePatch(zip, "assets/square/bg_pressed.9.png");
			owner.dividerBackground = owner.loadNinePatch(zip, "assets/square/box.9.png");
			owner.iconBitmap = owner.loadScaledBitmap(zip, "assets/square/rwd_icon.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
