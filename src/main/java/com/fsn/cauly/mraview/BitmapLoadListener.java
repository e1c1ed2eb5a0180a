/*
 * Receives a finished image load event, casts it to ImageResponse, shows its bitmap in the stored
 * ImageView and stores the same bitmap in ImageLoader's shared memory cache under the request URL.
 */
package com.fsn.cauly.mraview;

import android.widget.ImageView;

class BitmapLoadListener implements AdEventListener {
    final ImageLoader loader;
    final ImageView imageView;
    final String imageUrl;

    BitmapLoadListener(ImageLoader loader, ImageView imageView, String url) {
        this.loader = loader;
        this.imageView = imageView;
        this.imageUrl = url;
    }

    @Override
    public void onEvent(AdEvent evt) {
        ImageResponse imageResponse = (ImageResponse) evt;
        imageView.setImageBitmap(imageResponse.getBitmap());
        ImageLoader.memoryCache.put(imageUrl, imageResponse.getBitmap());
    }
}
