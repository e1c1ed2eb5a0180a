/*
 * Shows bitmaps from URLs in views through one shared loader. A bitmap that is in the memory cache
 * and not recycled is set at once. Otherwise an asynchronous ImageResponse is started, and its
 * listener is given the loader, the target view and the URL. getInstance must run first, since it
 * sets the static context and cache directory the loads depend on.
 */
package com.fsn.cauly.mraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.HashMap;

public class ImageLoader {
	public static String cacheDir = "";

	static Context context = null;
	static BitmapCache memoryCache = null;
	static ImageLoader instance = null;
	static HashMap bitmaps = new HashMap();

	/**
	 * Every call replaces the static context and cacheDir, even after the instance exists, so
	 * later loads use the most recent context. The cache, the instance and the directory are
	 * created only on the first call.
	 */
	public static synchronized ImageLoader getInstance(Context context) {
		ImageLoader.context = context;
		cacheDir = context.getCacheDir().getAbsolutePath();
		if (instance == null) {
			memoryCache = new BitmapCache();
			instance = new ImageLoader();
			File dir = new File(cacheDir);
			if (!dir.exists()) {
				dir.mkdir();
			}
		}
		return instance;
	}

	public void loadImage(String url, ImageView target) {
		Bitmap cacheImage = memoryCache.get(url);
		// A recycled bitmap counts as a miss and is fetched again rather than set on a view, where
		// drawing it would fail.
		if (cacheImage == null || cacheImage.isRecycled()) {
			ImageResponse loader = new ImageResponse(context, url, true);
			loader.setListener(new BitmapLoadListener(this, target, url));
			loader.start();
		} else {
			target.setImageBitmap(cacheImage);
		}
	}

	public void loadBackground(String url, View target) {
		Bitmap cacheImage = memoryCache.get(url);
		if (cacheImage == null || cacheImage.isRecycled()) {
			ImageResponse loader = new ImageResponse(context, url, true);
			loader.setListener(new BackgroundLoadListener(this, target, url));
			loader.start();
		} else {
			target.setBackgroundDrawable(new BitmapDrawable(cacheImage));
		}
	}

}
