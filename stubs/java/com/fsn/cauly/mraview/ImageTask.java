package com.fsn.cauly.mraview;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in of the Cauly SDK's native image task (not the real SDK): an image download for one
 * ImageView.
 */
public class ImageTask extends ImageResponse {
	final ImageView view;

	public ImageTask(Context context, String url, ImageView view) {
		super(context, url, false);
		this.view = view;
	}

	public void showImage() {
		view.setImageBitmap(bitmap);
	}

	public void startImageCycle() {
		showImage();
	}
}
