/*
 * Builds a native ad from adData.nativeItems as plain Android views. The first "frame" item gives
 * the background colour and the design size; "image", "animate_image" and "text" items become
 * views placed by margins. Their design coordinates are scaled by the ratio of the container size
 * to the frame size. Images load through ImageTask, which calls back onAdEvent to show or cycle
 * them, and animated images also slide through MarginAnimator steps posted on handler. stopContent
 * cancels the last image task, removes pending handler callbacks and releases the container's
 * views.
 */
package com.fsn.cauly.mraview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fsn.cauly.blackdragoncore.utils.LogLevel;
import com.fsn.cauly.blackdragoncore.utils.Logger;
import com.fsn.cauly.blackdragoncore.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NativeContent extends AdBase implements AdWallFeatures {

	/**
	 * Its current width and height drive scaleX and scaleY, so it must be set and laid out before
	 * content is built; a zero size gives zero-sized views.
	 */
	RelativeLayout layout;
	/**
	 * Design size from the frame item, used as the divisor in scaling; a zero frame width or
	 * height makes scaleX or scaleY throw ArithmeticException.
	 */
	int baseWidth;
	int baseHeight;
	MarginAnimator animator;
	Handler handler = new Handler();
	ImageTask imageLoader;

	public NativeContent(AdContext context, AdConfig contentType) {
		super(context, contentType);
	}

	@Override
	public boolean usesWebView() {
		return false;
	}

	@Override
	public void pause() {
	}

	@Override
	public boolean hasOwnCloseButton() {
		return false;
	}

	@Override
	public boolean isVideo() {
		return false;
	}

	@Override
	public boolean isFullscreen() {
		return false;
	}

	@Override
	protected void startContent() {
		Logger.log(LogLevel.Debug, "Start Native content");
		// The container must be a RelativeLayout, and it is stored before createContent because
		// the scaling reads it.
		layout = (RelativeLayout) adContext.getContainer();

		ArrayList configs = adData.nativeItems;
		if (configs != null && findFrame(configs) != null) {

			NativeItem baseConfig = findFrame(configs);

			// The base size is set before createContent, which divides by it.
			this.baseWidth = baseConfig.width;
			this.baseHeight = baseConfig.height;

			addView(createContent(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

			notifyLoaded();
		} else {
			// No items, or no frame item, reports failure with code -200.
			notifyFailed(-200, "sorry");
		}
	}

	@Override
	protected void stopContent() {

		Logger.log(LogLevel.Debug, "Stop banner content");
		// Only the last ImageTask started is held and cancelled here. The animator's steps repost
		// themselves on handler, so all of its callbacks are removed.
		if (imageLoader != null) {
			imageLoader.cancel();
			imageLoader = null;
		}
		if (animator != null)
			handler.removeCallbacksAndMessages(null);

		// Views are released from the container, not just from this content.
		if (layout != null)
			ViewUtils.releaseViews(layout);
	}

	@Override
	public void onAdEvent(AdEvent sender) {
		// 1000 marks a still image, any other id a cycling image
		if (sender.getId() == 1000) {
			((ImageTask) sender).showImage();
		} else {
			((ImageTask) sender).startImageCycle();
		}
	}

	private View createContent() {
		RelativeLayout ret = new RelativeLayout(adContext.context);

		if (adData == null || adData.nativeItems == null)
			return ret;

		ArrayList arrays = adData.nativeItems;
		NativeItem baseInfo = findFrame(arrays);

		if (baseInfo == null)
			return ret;

		// Items are added as images, then animated images, then texts, so later items draw above
		// earlier ones.
		ret.setBackgroundColor(parseColor(baseInfo.color));

		List imageConfigs = filterImages(arrays);
		List textConfigs = filterTexts(arrays);
		List animationImageConfigs = filterAnimatedImages(arrays);

		for (final NativeItem config : (ArrayList<NativeItem>) imageConfigs) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(scaleX(config.width), scaleY(config.height));
			lp.leftMargin = scaleX(config.left);
			lp.topMargin = scaleY(config.top);

			ImageView imageView = new ImageView(adContext.context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			if (!TextUtils.isEmpty(config.imageUrl)) {
				imageLoader = new ImageTask(adContext.context, config.imageUrl, imageView);

				// Id 1000 makes onAdEvent show the image once; the 1001 used for animated images
				// makes it start cycling.
				imageLoader.setId(1000);
				imageLoader.setListener(this);
				imageLoader.start();
			}

			if (!TextUtils.isEmpty(config.clickUrl)) {
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clicks open the item's clickUrl with an empty referer.
						IntentLauncher.openUrl(adContext.context, adData, config.clickUrl, "");
					}
				});
			}

			ret.addView(imageView, lp);
		}

		for (final NativeItem config : (ArrayList<NativeItem>) animationImageConfigs) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(scaleX(config.width), scaleY(config.height));
			lp.leftMargin = scaleX(config.left);
			lp.topMargin = scaleY(config.top);

			ImageView imageView = new ImageView(adContext.context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			if (!TextUtils.isEmpty(config.imageUrl)) {
				imageLoader = new ImageTask(adContext.context, config.imageUrl, imageView);

				imageLoader.setId(1001);
				imageLoader.setListener(this);
				imageLoader.start();
			}

			if (!TextUtils.isEmpty(config.clickUrl)) {
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IntentLauncher.openUrl(adContext.context, adData, config.clickUrl, "");
					}
				});
			}

			ret.addView(imageView, lp);

			// Only items with a positive targetLeft slide, and the unscaled design margins are
			// passed to the animator.
			if (config.targetLeft > 0) {
				startAnimation(imageView, config.left, config.targetLeft, config.animationDelay);
			}
		}

		for (final NativeItem config : (ArrayList<NativeItem>) textConfigs) {

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = scaleX(config.left);
			lp.topMargin = scaleY(config.top);

			TextView textView = new TextView(adContext.context);
			textView.setTextColor(parseColor(config.color));
			// Appending "" turns a null text into the string "null".
			textView.setText(config.text + "");
			if (!TextUtils.isEmpty(config.fontSize)) {
				// Only sizes ending in "px" are applied; others keep the default size. With
				// "24px", a scaledDensity of 2 and a container width twice baseWidth, 24 becomes
				// 12sp and then 24. A value such as "24.5px" makes parseInt throw.
				if (config.fontSize.contains("px")) {
					int size = Integer.parseInt(config.fontSize.replace("px", ""));
					size = (int) pxToSp(adContext.context, size);
					textView.setTextSize(scaleX(size));
				}

			}

			if (!TextUtils.isEmpty(config.clickUrl)) {
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IntentLauncher.openUrl(adContext.context, adData, config.clickUrl, "");
					}
				});
			}

			ret.addView(textView, lp);
		}

		return ret;
	}

	private void startAnimation(View target, int fromMargin, int toMargin, int delay) {
		// Each call replaces the field, so only the last animator is referenced. stopContent
		// clears every handler callback, which halts all of them.
		animator = new MarginAnimator(this, target, fromMargin, toMargin, delay);

		animator.run();
	}

	/**
	 * Divides by scaledDensity, so 30 px at a density of 1.5 gives 20 sp.
	 */
	public float pxToSp(Context context, int px) {
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (px / scale);
	}

	/**
	 * Empty input gives black. "rgb(255, 0, 0)" is stripped to "255,0,0" and parsed as three ints,
	 * and any other count gives black. "#"-prefixed text goes straight to Color.parseColor,
	 * uncaught. Bare hex gets a "#" added, and a parse failure falls back to black.
	 */
	private int parseColor(String color) {
		int ret = Color.BLACK;
		if (!TextUtils.isEmpty(color)) {
			if (color.startsWith("rgb")) {
				String[] numbers = color.replace("rgb(", "").replace(")", "").replace(" ", "").split(",");
				if (numbers == null || numbers.length != 3)
					return Color.BLACK;

				ret = Color.rgb(Integer.parseInt(numbers[0]), Integer.parseInt(numbers[1]), Integer.parseInt(numbers[2]));
			} else if (color.startsWith("#")) {
				ret = Color.parseColor(color);
			} else {
				try {
					ret = Color.parseColor("#" + color);
				} catch (Exception e) {
					return Color.BLACK;
				}
			}
		}
		return ret;
	}

	int scaleX(int value) {
		// Scales a design coordinate by container width over baseWidth. For value 100, width 1080
		// and base 360: 100*1000*1080 = 108,000,000, /360 = 300,000, /1000 = 300. The product
		// value*1000*width must stay under Integer.MAX_VALUE.
		return value * 1000 * layout.getWidth() / baseWidth / 1000;
	}

	private int scaleY(int value) {
		return value * 1000 * layout.getHeight() / baseHeight / 1000;
	}

	/**
	 * Returns the first item whose type is exactly "frame", skipping items with an empty type, or
	 * null if there is none.
	 */
	private NativeItem findFrame(ArrayList array) {
		Iterator it = array.iterator();

		while (it.hasNext()) {
			NativeItem info = (NativeItem) it.next();

			if (TextUtils.isEmpty(info.type) || info.type == null) {
				continue;
			}

			if (info.type.equals("frame")) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Keeps items typed exactly "image", in list order; the matching is case-sensitive.
	 */
	private ArrayList filterImages(ArrayList array) {
		ArrayList ret = new ArrayList();
		Iterator it = array.iterator();

		while (it.hasNext()) {
			NativeItem info = (NativeItem) it.next();

			if (TextUtils.isEmpty(info.type) || info.type == null) {
				continue;
			}

			if (info.type.equals("image")) {
				ret.add(info);
			}
		}
		return ret;
	}

	/**
	 * Keeps items typed exactly "text", in list order.
	 */
	private ArrayList filterTexts(ArrayList array) {
		ArrayList ret = new ArrayList();
		Iterator it = array.iterator();

		while (it.hasNext()) {
			NativeItem info = (NativeItem) it.next();

			if (TextUtils.isEmpty(info.type) || info.type == null) {
				continue;
			}

			if (info.type.equals("text")) {
				ret.add(info);
			}
		}
		return ret;
	}

	/**
	 * Keeps items typed exactly "animate_image", in list order.
	 */
	private ArrayList filterAnimatedImages(ArrayList array) {
		ArrayList ret = new ArrayList();
		Iterator it = array.iterator();

		while (it.hasNext()) {
			NativeItem info = (NativeItem) it.next();

			if (TextUtils.isEmpty(info.type) || info.type == null) {
				continue;
			}

			if (info.type.equals("animate_image")) {
				ret.add(info);
			}
		}
		return ret;
	}

}
