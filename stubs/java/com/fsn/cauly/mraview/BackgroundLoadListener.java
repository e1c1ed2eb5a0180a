package com.fsn.cauly.mraview;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Stand-in of the Cauly SDK's background image listener (not the real SDK): puts a loaded bitmap
 * behind its view and caches it by URL.
 */
class BackgroundLoadListener implements AdEventListener {
	final ImageLoader loader;
	final View view;
	final String url;

	BackgroundLoadListener(ImageLoader loader, View view, String url) {
		this.loader = loader;
		this.view = view;
		this.url = url;
	}

	@Override
	public void onEvent(AdEvent evt) {
		Bitmap bitmap = ((ImageResponse) evt).getBitmap();
		view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
		ImageLoader.memoryCache.put(url, bitmap);
	}
}
