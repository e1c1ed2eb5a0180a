package com.fsn.cauly.blackdragoncore.utils;

import android.graphics.Bitmap;

import java.util.zip.ZipFile;

/**
 * Stand-in of the Cauly SDK's zip image loading (not the real SDK).
 */
public class BitmapUtil {
	public static Bitmap loadFromZip(ZipFile zip, String name) {
		return BitmapUtils.decodeFromZip(zip, name);
	}
}
