package com.fsn.cauly.mraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in of the Cauly SDK's image download (not the real SDK): fetches and decodes an image;
 * one that can't be had is not delivered.
 */
public class ImageResponse extends BackgroundTask {
	final String url;
	Bitmap bitmap;

	public ImageResponse(Context context, String url, boolean cache) {
		this.url = url;
	}

	@Override
	public void runTask() {
		try (InputStream in = new URL(url).openStream()) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			bitmap = null;
		}
		if (bitmap == null) {
			cancel();
		}
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
