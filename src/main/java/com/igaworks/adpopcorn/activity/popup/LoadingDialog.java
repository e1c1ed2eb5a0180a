/*
 * A translucent, title-less dialog that dims the screen behind it and shows a large indeterminate
 * spinner centered in a fixed-width strip. The layout is built in onCreate, so the display scale
 * is read then and not at construction.
 */
package com.igaworks.adpopcorn.activity.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.igaworks.adpopcorn.cores.common.DisplayScale;

public class LoadingDialog extends Dialog {

	private Context context;
	private double scale;

	public LoadingDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		// A fresh LayoutParams replaces the window attributes with only the dim flag and a dim
		// amount of 0.4.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.4f;
		this.getWindow().setAttributes(layoutParams);
		this.context = context;
	}

	private View createContentView() {
		this.scale = DisplayScale.getScale(this.context);

		LinearLayout loadinglayout = new LinearLayout (this.context);
		// Sizes scale from design units: at scale 2.0 the strip is 1316 px wide and the spinner
		// 200 px square, with 40 px padding above and below.
		LinearLayout.LayoutParams loadingLayoutParams = new LinearLayout.LayoutParams ( (int)(658*this.scale), LinearLayout.LayoutParams.WRAP_CONTENT );
		loadinglayout.setLayoutParams (loadingLayoutParams);
		loadinglayout.setPadding(0, (int)(20 * this.scale), 0, (int)(20 * this.scale));
		loadinglayout.setOrientation (LinearLayout.HORIZONTAL);
		loadinglayout.setGravity (Gravity.CENTER);

		ProgressBar probar = new ProgressBar(this.context, null, android.R.attr.progressBarStyleLarge);
		LinearLayout.LayoutParams probarLayoutParams = new LinearLayout.LayoutParams ( (int)(100 * this.scale), (int)(100 * this.scale) );
		probar.setLayoutParams (probarLayoutParams);

		loadinglayout.addView (probar);

		return loadinglayout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(createContentView());
	}
}
