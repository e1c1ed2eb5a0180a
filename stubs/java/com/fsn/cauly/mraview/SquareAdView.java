/*
 * Loads the close ad's art through AssetLoader on the context's executor, then builds the framed
 * image, title, reward and two buttons, and reports loaded. attachView must run before a button is
 * tapped, since a tap dismisses its dialog. Dismissal reports closed, and a tap on the image,
 * which has no content description, reports a click.
 */
package com.fsn.cauly.mraview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fsn.cauly.blackdragoncore.utils.DisplayUtil;

/**
 * Stand-in of the Cauly SDK's close ad view (not the real SDK): once AssetLoader has its art, the
 * ad's image, title and reward in a frame with the close buttons, shown as a dialog.
 */
public class SquareAdView extends AdBase implements AdEventListener, View.OnClickListener, DialogInterface.OnDismissListener {
	NinePatchDrawable innerShadow, adArea;
	Drawable portraitFrame, landscapeFrame, rewardIcon, closeButton, dayCloseButton;
	Dialog dialog;

	public SquareAdView(AdContext context, AdConfig config) {
		super(context, config);
	}

	@Override
	public void startContent(AdItem item) {
		adItem = item;
		AssetLoader loader = new AssetLoader(this);
		loader.setExecutor(adContext.executor);
		loader.setListener(this);
		loader.execute();
	}

	/** The art is loaded: builds the view. */
	@Override
	public void onEvent(AdEvent evt) {
		Context c = getContext();
		boolean landscape = DisplayUtil.getScreenWidth(c) > DisplayUtil.getScreenHeight(c);
		LinearLayout box = new LinearLayout(c);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		box.setBackgroundDrawable(landscape ? landscapeFrame : portraitFrame);
		LayoutParams params = new LayoutParams(-2, -2);
		params.addRule(CENTER_IN_PARENT);
		addView(box, params);

		ImageView image = new ImageView(c);
		image.setBackgroundDrawable(adArea);
		image.setForeground(innerShadow);
		ImageLoader.getInstance(c).loadImage(adItem.imageUrl, image);
		image.setOnClickListener(this);
		box.addView(image);

		TextView title = new TextView(c);
		title.setText(adItem.title);
		title.setTextColor(Color.WHITE);
		box.addView(title);

		TextView reward = new TextView(c);
		reward.setText(adItem.rewardAmount + "");
		reward.setTextColor(Color.WHITE);
		reward.setCompoundDrawablesWithIntrinsicBounds(rewardIcon, null, null, null);
		box.addView(reward);

		LinearLayout buttons = new LinearLayout(c);
		box.addView(buttons);
		for (Drawable art : new Drawable[] { closeButton, dayCloseButton }) {
			ImageView button = new ImageView(c);
			button.setImageDrawable(art);
			button.setContentDescription(art == closeButton ? "close" : "close today");
			button.setOnClickListener(this);
			buttons.addView(button);
		}
		notifyLoaded();
	}

	/** The ad image opens its link; the buttons close the ad. */
	@Override
	public void onClick(View v) {
		if (v.getContentDescription() == null) {
			IntentLauncher.openUrl(getContext(), adItem, adItem.linkUrl, null);
			notifyClicked();
		} else {
			dialog.dismiss();
		}
	}

	@Override
	public void attachView() {
		dialog = new Dialog(adContext.context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(this);
		dialog.setOnDismissListener(this);
		dialog.show();
	}

	@Override
	public void onDismiss(DialogInterface d) {
		notifyClosed();
	}

	@Override
	protected void stopContent() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
