/*
 * Builds a selection-confirmation dialog that cannot be cancelled: a title, a blue and a gray
 * divider, a line naming the selected item, a scroll hint and one confirm button. The constructor
 * only stores its inputs. buildDialog does all the view work, resolves the shown name from the
 * item list, and keeps the created dialog in a field so DismissClickListener can close it and
 * clear it. Calling buildDialog again replaces the stored dialog.
 */
package com.igaworks.adpopcorn.activity.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.common.ListItem;
import com.igaworks.adpopcorn.cores.common.StringResources;
import com.igaworks.core.DisplaySetter;

import java.util.List;

public class AlertDialogBuilder {

	private Context context;
	private int width;
	private StringResources stringResources;
	/**
	 * Raw list whose elements are cast to ListItem in buildDialog, so an element of any other type
	 * throws ClassCastException.
	 */
	private List items;
	private int itemCount;
	/**
	 * The name that is shown; buildDialog overwrites it when an item's id matches selectedId,
	 * otherwise the passed-in value is shown.
	 */
	private String selectedName;
	private String selectedId;
	private String title;
	/**
	 * Package-private so DismissClickListener can dismiss it and set it back to null; it stays
	 * null until buildDialog runs.
	 */
	AlertDialog dialog;

	public AlertDialogBuilder(Context context, int width, StringResources stringResources, List items, String selectedName, String title, String selectedId) {
		this.context = context;
		this.width = width;
		this.stringResources = stringResources;
		this.items = items;
		// A null list counts as empty, so the lookup loop in buildDialog is skipped and
		// selectedName stays as given.
		this.itemCount = items == null ? 0 : items.size();
		this.selectedName = selectedName;
		this.title = title;
		this.selectedId = selectedId;
	}

	/**
	 * Makes a centered TextView whose text is parsed as HTML, so tags in resource strings render
	 * as styling. fontSize is in sp and is converted to pixels with the display metrics; for
	 * example, 18 sp at density 2.0 gives 36 px. A width of 0 leaves the max width unset.
	 */
	private TextView createTextView(String textString, int fontSize, int width, int fontColor, Typeface typeface, int style, boolean singleLine, TextUtils.TruncateAt ellipsize) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);

		// Null or empty text leaves the view without text instead of passing it to Html.fromHtml.
		if(textString != null && textString.length() > 0) {
			textView.setText(Html.fromHtml(textString));
		}

		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSize, context.getResources().getDisplayMetrics()));

		if(width != 0) {
			textView.setMaxWidth(width);
		}
		textView.setTextColor(fontColor);

		if(typeface == null) {
			textView.setTypeface(Typeface.DEFAULT, style);
		} else {
			textView.setTypeface(typeface, style);
		}
		textView.setTypeface(typeface, style);
		textView.setSingleLine(singleLine);
		textView.setEllipsize(ellipsize);
		textView.setSingleLine(false);

		return textView;
	}

	public AlertDialog buildDialog() {
		// Vertical root that stacks every part; its light gray fill is what shows, because the
		// dialog window is made transparent at the end.
		LinearLayout outline = new LinearLayout(context);
		LinearLayout.LayoutParams outlineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		outline.setBackgroundColor(Color.parseColor("#e9edf0"));
		outline.setLayoutParams(outlineLayoutParams);
		outline.setOrientation(LinearLayout.VERTICAL);


		View viewLayout = new View(context);
		// Its height is 0, so the gray color never shows; only its width takes part in layout.
		viewLayout.setLayoutParams(new LinearLayout.LayoutParams(width, 0));
		viewLayout.setBackgroundColor(Color.GRAY);
		outline.addView(viewLayout);

		TextView titleView = new TextView(context);
		titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		titleView.setPadding(6, 6, 6, 5);
		titleView.setText(stringResources.selectTitle);
		titleView.setTextColor(Color.parseColor("#202020"));
		titleView.setTypeface(Typeface.DEFAULT);
		titleView.setGravity(Gravity.LEFT);
		// The title size is 28 scaled by DisplaySetter.getInverseOfScale rather than converted
		// from sp; the confirm button uses the same scheme at 24.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(28.0 * DisplaySetter.getInverseOfScale(context)));
		outline.addView(titleView);


		ImageView topLine = new ImageView(context);
		topLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5));
		topLine.setBackgroundColor(Color.parseColor("#71a3f5"));
		outline.addView(topLine);

		ImageView bottomLine = new ImageView(context);
		bottomLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3));
		bottomLine.setBackgroundColor(Color.parseColor("#e3e3e3"));
		outline.addView(bottomLine);

		// The name of the item whose id is selectedId replaces selectedName. A null getId() throws.
		for(int i = 0; i < this.itemCount; ++i) {
			ListItem item = (ListItem)this.items.get(i);

			if(item.getId().equals(selectedId)) {
				this.selectedName = item.getName();
				break;
			}
		}

		// The format gets selectedName as its only argument; with a %s placeholder, a null name
		// prints as "null".
		TextView selectedNameView = createTextView(String.format(stringResources.selectedItemFormat, selectedName), 18, 0, Color.parseColor("#41332a"), null, Typeface.NORMAL, false, TextUtils.TruncateAt.END);
		selectedNameView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		selectedNameView.setGravity(Gravity.CENTER);
		selectedNameView.setPadding(10, 0, 0, 0);


		outline.addView(selectedNameView);

		TextView txtScrollGuide = createTextView(stringResources.scrollGuide, 11, 0, Color.parseColor("#6f3f45"), null, Typeface.NORMAL, false, TextUtils.TruncateAt.END);
		txtScrollGuide.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		txtScrollGuide.setGravity(Gravity.CENTER);
		txtScrollGuide.setPadding(10, 0, 0, 0);

		outline.addView(txtScrollGuide);

		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(Color.WHITE);

		Button confirmButton = new Button(context);
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonLayoutParams.setMargins(10, 10, 10, 10);
		confirmButton.setLayoutParams(buttonLayoutParams);
		// This button is the only way to close the dialog, because back-press and outside touches
		// are disabled below.
		confirmButton.setOnClickListener(new DismissClickListener(this));
		confirmButton.setClickable(true);
		confirmButton.setBackgroundColor(Color.parseColor("#bec3c7"));
		confirmButton.setTextColor(Color.parseColor("#585858"));
		confirmButton.setGravity(Gravity.CENTER);
		confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(24.0 * DisplaySetter.getInverseOfScale(context)));
		confirmButton.setText(stringResources.confirmButtonText);
		layout.addView(confirmButton);

		outline.addView(layout);

		// The dialog is stored before it is returned so the confirm button's listener can find it
		// later.
		dialog = new AlertDialog.Builder(context).create();
		// Zero view spacing lets the outline fill the dialog frame edge to edge.
		dialog.setView(outline, 0, 0, 0, 0);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		// A transparent window background removes the default dialog frame, leaving only the
		// outline's colors.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		return dialog;
	}
}
