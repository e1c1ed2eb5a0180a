/*
 * A dimmed, translucent modal that shows a title bar, a message and one, two or three themed
 * buttons, each wired to a click listener supplied by the caller. Each constructor fixes the
 * button count and sets the window to dim what lies behind it. Nothing is built until onCreate. It
 * first runs applyTheme to load strings, pick the theme and reward colors, read the display scale
 * and make the rounded drawables. It then builds the view tree with createContentView, which reads
 * those values. When a link listener is given, the bracketed part of the message becomes clickable
 * and calls that listener.
 */
package com.igaworks.adpopcorn.activity.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.common.DisplayScale;
import com.igaworks.adpopcorn.cores.common.StringResources;
import com.igaworks.adpopcorn.style.AdPOPcornStyler;

public class ConfirmDialog extends Dialog {

	private StringResources stringResources;
	private Context context;
	private double scale;
	private String title;
	private String message;
	private String firstButtonText;
	private String secondButtonText;
	private String thirdButtonText;
	/**
	 * Null means the message is plain text; otherwise the bracketed part of the message is a link
	 * that forwards its clicks here.
	 */
	View.OnClickListener linkClickListener =  null;
	private View.OnClickListener firstClickListener;
	private View.OnClickListener secondClickListener;
	private View.OnClickListener thirdClickListener;
	/**
	 * Only affects the side inset: when true, the dialog keeps its full design width even on
	 * narrow screens.
	 */
	private boolean fullScreen;
	/**
	 * Pixels taken off every width in createContentView; it is set there from screenWidth, scale
	 * and fullScreen.
	 */
	private int horizontalInset;
	private int screenWidth;
	/**
	 * Set by the chosen constructor to 1, 2 or 3 and read by createContentView to size and add the
	 * buttons; texts and listeners of unused buttons stay null.
	 */
	private int buttonCount;
	/**
	 * Normal button color; themeColorPressed is the color shown while a button is held down.
	 */
	private int themeColor;
	private int themeColorPressed;
	private GradientDrawable outlineDrawable;
	private GradientDrawable titleDrawable;
	private GradientDrawable contentDrawable;
	private GradientDrawable normalButtonColorDrawable;
	private GradientDrawable pressedButtonColorDrawable;
	private StateListDrawable firstButtonBackground;
	private StateListDrawable secondButtonBackground;
	private StateListDrawable thirdButtonBackground;
	/**
	 * Fill of the title bar and the outline drawable, taken from the styler's reward theme color
	 * unless that color is the default.
	 */
	private int rewardColor;

	/**
	 * Three-button form; createContentView places the third button between the first and the
	 * second.
	 */
	public ConfirmDialog(Context context, String title, String message, String firstButtonText, View.OnClickListener firstClickListener, String secondButtonText, View.OnClickListener secondClickListener, String thirdButtonText, View.OnClickListener thirdClickListener, boolean fullScreen, View.OnClickListener linkClickListener) {
		// The translucent, title-less theme lets the custom layout float over the dimmed content
		// behind it.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		// A fresh LayoutParams replaces the window attributes with just the dim flag and a dim
		// amount of 0.4; the other two constructors do the same.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.4f;
		this.getWindow().setAttributes(layoutParams);

		this.context = context;
		this.firstClickListener = firstClickListener;
		this.secondClickListener = secondClickListener;
		this.thirdClickListener = thirdClickListener;
		this.fullScreen = fullScreen;
		this.title = title;
		this.message = message;
		this.firstButtonText = firstButtonText;
		this.secondButtonText = secondButtonText;
		this.thirdButtonText = thirdButtonText;
		this.buttonCount = 3;

		this.linkClickListener = linkClickListener;
	}

	/**
	 * Two-button form; the two buttons share the row equally.
	 */
	public ConfirmDialog(Context context, String title, String message, String firstButtonText, View.OnClickListener firstClickListener, String secondButtonText, View.OnClickListener secondClickListener, boolean fullScreen, View.OnClickListener linkClickListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.4f;
		this.getWindow().setAttributes(layoutParams);

		this.context = context;
		this.firstClickListener = firstClickListener;
		this.secondClickListener = secondClickListener;
		this.fullScreen = fullScreen;
		this.title = title;
		this.message = message;
		this.firstButtonText = firstButtonText;
		this.secondButtonText = secondButtonText;
		this.buttonCount = 2;

		this.linkClickListener = linkClickListener;
	}

	/**
	 * One-button form; the single button is half the content width and centered.
	 */
	public ConfirmDialog(Context context, String title, String message, String firstButtonText, View.OnClickListener firstClickListener, boolean fullScreen, View.OnClickListener linkClickListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.4f;
		this.getWindow().setAttributes(layoutParams);

		this.context = context;
		this.firstClickListener = firstClickListener;
		this.fullScreen = fullScreen;
		this.title = title;
		this.message = message;
		this.firstButtonText = firstButtonText;
		this.buttonCount = 1;

		this.linkClickListener = linkClickListener;
	}

	/**
	 * Must run before createContentView, which uses the scale, colors and drawables made here; the
	 * string resources are fetched and initialized here as well.
	 */
	private void applyTheme() {
		this.stringResources = StringResources.getInstance(this.context);
		this.stringResources.initialize();

		// A styler color other than the default wins; in the default case, fixed ARGB values are
		// used for the normal and pressed button colors.
		if(AdPOPcornStyler.themeStyle.themeColor != AdPOPcornStyler.themeStyle.DEFAULT_THEME){
			this.themeColor = AdPOPcornStyler.themeStyle.themeColor;
			// The pressed color lowers the red channel by 0x20, stopping at 0 so alpha is kept.
			this.themeColorPressed = Color.argb(Color.alpha(themeColor), Math.max(Color.red(themeColor) - 0x20, 0), Color.green(themeColor), Color.blue(themeColor));
		}else{
			this.themeColor = -8669133;
			this.themeColorPressed = -10445543;
		}

		if(AdPOPcornStyler.themeStyle.rewardThemeColor != AdPOPcornStyler.themeStyle.DEFAULT_REWARD_THEME ) {
			this.rewardColor = AdPOPcornStyler.themeStyle.rewardThemeColor;
		}else{
			this.rewardColor = -631551;
		}

		// Every pixel size below and in createContentView is a design value multiplied by this
		// scale and truncated; for example, a radius of 12 at scale 1.5 becomes 18 px.
		this.scale = DisplayScale.getScale(this.context);

		this.outlineDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ rewardColor, rewardColor});
		this.outlineDrawable.setShape(GradientDrawable.RECTANGLE);
		this.outlineDrawable.setCornerRadius(5f);
		this.outlineDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		this.outlineDrawable.setStroke(2, Color.parseColor("#ffffff"));

		int titleViewBorderRadius = (int)(12f * this.scale);
		this.titleDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ rewardColor, rewardColor});
		this.titleDrawable.setShape(GradientDrawable.RECTANGLE);
		// Corner radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so
		// only the top corners of the title bar are rounded and it joins the square-cornered
		// message below.
		this.titleDrawable.setCornerRadii(new float[] {titleViewBorderRadius,titleViewBorderRadius,titleViewBorderRadius,titleViewBorderRadius,0,0,0,0});
		this.titleDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		titleViewBorderRadius = (int)(12f * this.scale);
		this.contentDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ 0xffffffff, 0xffffffff});
		this.contentDrawable.setShape(GradientDrawable.RECTANGLE);
		// Only the bottom corners are rounded, so the button row closes the card under the
		// message.
		this.contentDrawable.setCornerRadii(new float[] {0,0,0,0,titleViewBorderRadius,titleViewBorderRadius,titleViewBorderRadius,titleViewBorderRadius});
		this.contentDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		int buttonBorderRadius = (int)(12f * this.scale);
		// Buttons are rounded on all four corners.
		this.normalButtonColorDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ themeColor, themeColor});
		this.normalButtonColorDrawable.setShape(GradientDrawable.RECTANGLE);
		this.normalButtonColorDrawable.setCornerRadii(new float[] {buttonBorderRadius,buttonBorderRadius,buttonBorderRadius,buttonBorderRadius,buttonBorderRadius,buttonBorderRadius,buttonBorderRadius,buttonBorderRadius});
		this.normalButtonColorDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		buttonBorderRadius = (int)(12f * this.scale);
		this.pressedButtonColorDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ themeColorPressed, themeColorPressed});
		this.pressedButtonColorDrawable.setShape(GradientDrawable.RECTANGLE);
		this.pressedButtonColorDrawable.setCornerRadii(new float[] {buttonBorderRadius,buttonBorderRadius,buttonBorderRadius,buttonBorderRadius,buttonBorderRadius,buttonBorderRadius,buttonBorderRadius,buttonBorderRadius});
		this.pressedButtonColorDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		// Each button gets its own StateListDrawable, but all three share the same normal and
		// pressed GradientDrawables.
		this.firstButtonBackground = new StateListDrawable();
		// The pressed state is added first because a StateListDrawable uses the first matching
		// entry, and the empty state set matches any state.
		this.firstButtonBackground.addState(new int[]{android.R.attr.state_pressed}, this.pressedButtonColorDrawable);
		this.firstButtonBackground.addState(new int[]{}, this.normalButtonColorDrawable);

		this.secondButtonBackground = new StateListDrawable();
		this.secondButtonBackground.addState(new int[]{android.R.attr.state_pressed}, this.pressedButtonColorDrawable);
		this.secondButtonBackground.addState(new int[]{}, this.normalButtonColorDrawable);

		this.thirdButtonBackground = new StateListDrawable();
		this.thirdButtonBackground.addState(new int[]{android.R.attr.state_pressed}, this.pressedButtonColorDrawable);
		this.thirdButtonBackground.addState(new int[]{}, this.normalButtonColorDrawable);
	}

	/**
	 * Font sizes are in design units, multiplied by the display scale and truncated to whole
	 * pixels. For example, 40 at scale 1.5 gives 60 px. A width of 0 means no max width. The
	 * singleLine argument is not applied. When fakeBold is true the text is drawn fake-bold.
	 */
	private void styleText(final TextView textView, final String textString, final int fontSize, final int width, final int color, final Typeface typeface, final int typefaceStyle, final boolean singleLine, final TextUtils.TruncateAt truncateAt, final boolean fakeBold) {
		textView.setText(textString);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(fontSize * DisplayScale.getScale(this.context)));

		if(width != 0) {
			textView.setMaxWidth(width);
		}

		textView.setTextColor(color);

		if(typeface == null) {
			textView.setTypeface(Typeface.DEFAULT, typefaceStyle);

		} else {
			textView.setTypeface(typeface, typefaceStyle);
		}

		textView.setEllipsize(truncateAt);

		if(fakeBold) {
			textView.setPaintFlags(textView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		}
	}

	/**
	 * Lays out the card from top to bottom: title, message, then a horizontal button row. Every
	 * width is a design width times scale minus horizontalInset. For example, at scale 1.0 on a
	 * 600 px screen that is not full screen, 600 < 654 gives an inset of 60, so the outline is 598
	 * px wide and the title, message and row are 580 px.
	 */
	private View createContentView() {
		WindowManager windowManager = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// Display.getWidth gives the default display's width in pixels, which is compared with the
		// scaled design width of 654.
		screenWidth = display.getWidth();

		if(fullScreen) {
			horizontalInset = 0;
		} else {
			// Only screens narrower than the scaled design width lose 10% of their width; wider
			// screens and full-screen mode keep the full design width.
			if(screenWidth < (int)(654 * this.scale)) {
				horizontalInset = (int) (screenWidth * 0.10);
			} else {
				horizontalInset = 0;
			}
		}

		LinearLayout outline = new LinearLayout(this.context);
		LinearLayout.LayoutParams outlineLayoutParams = new LinearLayout.LayoutParams((int)(658f * this.scale) - horizontalInset, LinearLayout.LayoutParams.WRAP_CONTENT);
		outline.setLayoutParams(outlineLayoutParams);
		outline.setOrientation(LinearLayout.VERTICAL);
		outline.setGravity(Gravity.CENTER);

		TextView titleView = new TextView(context);
		titleView.setLayoutParams(new LinearLayout.LayoutParams((int)(640f * this.scale) - horizontalInset, (int)(90f * this.scale)));
		titleView.setBackgroundDrawable(this.titleDrawable);
		titleView.setGravity(Gravity.CENTER);
		// The title is thickened with the fake-bold paint flag at 40 design units, which is 60 px
		// at scale 1.5.
		styleText(titleView, title, 40, 0, Color.parseColor("#ffffff"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, true);
		outline.addView(titleView);

		TextView messageView = new TextView(context);
		messageView.setLayoutParams(new LinearLayout.LayoutParams((int)(640f * this.scale) - horizontalInset, LinearLayout.LayoutParams.WRAP_CONTENT));
		messageView.setPadding((int)(24f*this.scale), (int)(30f*this.scale), (int)(24f*this.scale), (int)(30f*this.scale) );
		messageView.setBackgroundColor(Color.parseColor("#ffffff"));

		if(linkClickListener != null){
			// styleText sets the size, color and typeface; the setText call below then replaces
			// this plain text with the spannable one and keeps that styling.
			styleText(messageView, message, 30, 0, Color.parseColor("#000000"), null, Typeface.NORMAL, false, null, false);

			// The text between the first "[" and the last "]" becomes a clickable link
			SpannableString ss = new SpannableString(message);
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					linkClickListener.onClick(widget);
				}
			};
			// The span runs from just after the first "[" to just before the last "]", so the
			// brackets stay visible but are not clickable. In "See [terms] now", "[" is at 4 and
			// "]" at 10, giving a span from 5 to 10, which is "terms". Without a "[", indexOf
			// gives -1 and the span starts at 0. setSpan throws when there is no "]" or when it
			// comes before that start.
			ss.setSpan(clickableSpan, ss.toString().indexOf("[") + 1, ss.toString().lastIndexOf("]"), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			messageView.setText(ss, TextView.BufferType.SPANNABLE);
			// LinkMovementMethod routes touches on the text to the ClickableSpan; without it the
			// link would not react.
			messageView.setMovementMethod(LinkMovementMethod.getInstance());

		}else{
			styleText(messageView, message, 30, 0, Color.parseColor("#000000"), null, Typeface.NORMAL, false, null, false);
		}
		outline.addView(messageView);

		LinearLayout contentView = new LinearLayout(this.context);
		LinearLayout.LayoutParams contentViewLayoutParams = new LinearLayout.LayoutParams( (int)(640f * this.scale) - horizontalInset, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Bottom padding keeps the buttons clear of the rounded bottom edge.
		contentView.setPadding(0, 0, 0, (int)(24f * this.scale));
		contentView.setLayoutParams(contentViewLayoutParams);
		contentView.setOrientation(LinearLayout.HORIZONTAL);
		contentView.setBackgroundDrawable(this.contentDrawable);
		contentView.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams firstButtonParams = null;
		// A single button gets a fixed width of half the content width, for example (640 - 0) / 2
		// = 320 px at scale 1.0. With more buttons, a width of 0 and a weight of 1 split the row
		// equally.
		if(buttonCount == 1) {
			firstButtonParams = new LinearLayout.LayoutParams(((int) (640f * this.scale) - horizontalInset)/2, (int) (80f * this.scale));
			firstButtonParams.gravity = Gravity.CENTER;
			firstButtonParams.rightMargin = (int)(20f * this.scale);
			firstButtonParams.leftMargin = (int)(20f * this.scale);
		}else{
			firstButtonParams = new LinearLayout.LayoutParams(0, (int)(80f * this.scale), 1);
			firstButtonParams.gravity = Gravity.CENTER;
			firstButtonParams.rightMargin = (int)(20f * this.scale);
			firstButtonParams.leftMargin = (int)(20f * this.scale);
		}

		// All three buttons are always built; buttonCount only decides which of them are added to
		// the row.
		TextView firstButton = new TextView(this.context);
		firstButton.setGravity(Gravity.CENTER);
		firstButton.setLayoutParams(firstButtonParams);
		styleText(firstButton, this.firstButtonText, 34, 0, Color.parseColor("#ffffff"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, true);
		firstButton.setBackgroundDrawable(this.firstButtonBackground);
		firstButton.setOnClickListener(this.firstClickListener);


		// The second and third buttons get only a right margin, so together with the first
		// button's margins on both sides, every gap in the row is 20 design units.
		LinearLayout.LayoutParams secondButtonParams = new LinearLayout.LayoutParams( 0, (int) (80f * this.scale), 1);
		secondButtonParams.gravity = Gravity.CENTER;
		secondButtonParams.rightMargin = (int)(20f * this.scale);

		TextView secondButton = new TextView(this.context);
		secondButton.setGravity(Gravity.CENTER);
		secondButton.setLayoutParams(secondButtonParams);
		styleText(secondButton, this.secondButtonText, 34, 0, Color.parseColor("#ffffff"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, true);
		secondButton.setBackgroundDrawable(this.secondButtonBackground);
		secondButton.setOnClickListener(this.secondClickListener);

		LinearLayout.LayoutParams thirdButtonParams = new LinearLayout.LayoutParams( 0, (int) (80f * this.scale), 1);
		thirdButtonParams.gravity = Gravity.CENTER;
		thirdButtonParams.rightMargin = (int)(20f * this.scale);

		TextView thirdButton = new TextView(this.context);
		thirdButton.setGravity(Gravity.CENTER);
		thirdButton.setLayoutParams(thirdButtonParams);
		styleText(thirdButton, this.thirdButtonText, 34, 0, Color.parseColor("#ffffff"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, true);
		thirdButton.setBackgroundDrawable(this.thirdButtonBackground);
		thirdButton.setOnClickListener(this.thirdClickListener);

		// With three buttons the order is first, third, second, so the third button sits in the
		// middle.
		if(buttonCount == 1) {
			contentView.addView(firstButton);
		}else if(buttonCount == 2){
			contentView.addView(firstButton);
			contentView.addView(secondButton);
		}else{
			contentView.addView(firstButton);
			contentView.addView(thirdButton);
			contentView.addView(secondButton);
		}

		outline.addView(contentView);

		return outline;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// applyTheme has to come before createContentView, which reads the scale, colors and
		// drawables it sets.
		applyTheme();
		setContentView(createContentView());
	}
}
