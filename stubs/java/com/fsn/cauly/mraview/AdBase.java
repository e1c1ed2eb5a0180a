package com.fsn.cauly.mraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.widget.RelativeLayout;

import com.fsn.cauly.CaulySquare;
import com.fsn.cauly.blackdragoncore.utils.BitmapUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.ZipFile;

/**
 * Stand-in of the Cauly SDK's base of ad content views (not the real SDK): holds the content's
 * context, config and item, gives the hooks the views override, and hands their events to the
 * AdContext (loaded, failed, closed, clicked).
 */
public class AdBase extends RelativeLayout {
	AdContext adContext;
	AdConfig adConfig, contentType;
	AdItem adItem, item;
	AdData adData;
	public Point screenSize;

	public AdBase(AdContext context, AdConfig config) {
		super(context.context);
		adContext = context;
		adConfig = contentType = config;
	}

	protected void startContent() {
	}

	public void startContent(AdItem item) {
		adItem = item;
		startContent();
	}

	protected void stopContent() {
	}

	protected void loadContent() {
	}

	protected void onStart() {
	}

	protected void onStop() {
	}

	protected void start() {
	}

	protected void stop() {
	}

	public void attachView() {
	}

	public void showItem(AdItem item) {
	}

	/** Ends the content; the core calls it when the ad is stopped. */
	public void release() {
		stopContent();
	}

	public void onPause() {
	}

	public void pause() {
	}

	public void finish() {
		finishContent();
	}

	public void releaseResources() {
	}

	/** A finished BackgroundTask of this view. */
	public void onLoadResult(AdEvent evt) {
		onAdEvent(evt);
	}

	public void onAdEvent(AdEvent evt) {
	}

	public boolean usesWebView() { return false; }
	public boolean hasOwnCloseButton() { return false; }
	public boolean isVideo() { return false; }
	public boolean isFullscreen() { return false; }
	public boolean isStandalone() { return false; }
	public boolean needsActivity() { return false; }
	public boolean isBanner() { return false; }
	public boolean isInterstitial() { return false; }
	public boolean isCloseable() { return false; }
	public boolean isResizable() { return false; }
	public boolean isScrollable() { return false; }
	public boolean isMuted() { return false; }
	public boolean hasHeader() { return false; }
	public boolean hasFooter() { return false; }
	public boolean isCached() { return false; }

	void notifyLoaded() {
		adContext.notifyEvent(AdContext.LOADED, 0, null);
	}

	void notifyFailed(int code, String msg) {
		adContext.notifyEvent(AdContext.FAILED, code, msg);
	}

	void notifyError(int code, String msg) {
		notifyFailed(code, msg);
	}

	void reportError(int code, String msg) {
		notifyFailed(code, msg);
	}

	void notifyLoadFailed(int code, String msg) {
		notifyFailed(code, msg);
	}

	void notifyClosed() {
		adContext.notifyEvent(AdContext.CLOSED, 0, null);
	}

	void notifyClicked() {
		adContext.notifyEvent(AdContext.CLICKED, 0, null);
	}

	void showContent() {
		notifyLoaded();
	}

	void onContentReady() {
		notifyLoaded();
	}

	void finishContent() {
		notifyClosed();
	}

	void close(boolean notify) {
		stopContent();
		if (notify) {
			notifyClosed();
		}
	}

	void closeAd(boolean notify) {
		close(notify);
	}

	void prepareRichAd() {
	}

	void enableRichPe() {
	}

	void openOfferwall() {
		CaulySquare.getInstance().showOfferwall(getContext(), adContext.title);
	}

	void onIconClick() {
		release();
	}

	Context getCurrentContext() {
		return adContext.context;
	}

	AdItem getAdItem() {
		return adItem;
	}

	Drawable loadDrawable(ZipFile zip, String name) {
		Bitmap b = BitmapUtils.decodeFromZip(zip, name);
		return b == null ? null : new BitmapDrawable(getResources(), b);
	}

	/**
	 * Files under assets are not compiled, so the chunk is built here: the whole image stretches.
	 */
	NinePatchDrawable loadNinePatch(ZipFile zip, String name) {
		Bitmap b = BitmapUtils.decodeFromZip(zip, name);
		if (b == null) {
			return null;
		}
		ByteBuffer chunk = ByteBuffer.allocate(52).order(ByteOrder.nativeOrder());
		chunk.put((byte) 1).put((byte) 2).put((byte) 2).put((byte) 1);
		chunk.putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0);
		chunk.putInt(0).putInt(b.getWidth()).putInt(0).putInt(b.getHeight()).putInt(1);
		return new NinePatchDrawable(getResources(), b, chunk.array(), new Rect(), name);
	}
}
