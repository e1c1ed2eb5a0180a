package com.igaworks.adpopcorn.activity.popup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.common.StringResources;

/**
 * Stand-in of the AdPOPcorn SDK's share popup, the host of this package's share listeners: the
 * share text (tap it to pick another in alertDialog), SMS, apps (optionsDialog), other and close
 * buttons. Not the SDK's own code. The context must be an Activity: shares start activities from it.
 */
public class ShareActivity extends Dialog implements View.OnClickListener, DialogInterface.OnClickListener {

	Context context;
	TextView shareTextView;
	StringResources stringResources;
	Dialog alertDialog;
	Dialog optionsDialog;
	int selection;
	private final String[] shareTexts;

	public ShareActivity(Context context, String... shareTexts) {
		super(context);
		this.context = context;
		this.shareTexts = shareTexts;
		this.stringResources = StringResources.getInstance(context);
		this.stringResources.initialize();
	}

	/** Shows the popup; may be called from any thread. */
	public void open() {
		new Handler(Looper.getMainLooper()).post(new PopupShowTask(this));
	}

	void showPopup() {
		shareTextView = new TextView(context);
		shareTextView.setText(shareTexts[selection]);
		shareTextView.setOnClickListener(this);
		setContentView(column(shareTextView, button("SMS", new SmsShareClickListener(this)), button("Apps", this),
				button("Other", new EtcShareClickListener(this)), button("Close", new DismissAllClickListener(this))));

		optionsDialog = new Dialog(context);
		optionsDialog.setContentView(column(appButton("KakaoTalk", "com.kakao.talk", View.NO_ID), appButton("Facebook", "com.facebook.katana", 3),
				button("Close", new DismissPopupClickListener(this))));

		alertDialog = new AlertDialog.Builder(context).setSingleChoiceItems(shareTexts, selection, this)
				.setView(button(stringResources.confirmButtonText, new CloseAndDismissListener(this))).create();
		show();
	}

	void applySelection(int selection) {
		shareTextView.setText(shareTexts[selection]);
	}

	void copyShareText(String text) {
		((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("share", text));
	}

	/** The share text opens the text picker, the apps button the app list. */
	@Override
	public void onClick(View view) {
		(view == shareTextView ? alertDialog : optionsDialog).show();
	}

	/** A text picked in the picker, applied when the picker is closed. */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		selection = which;
	}

	private Button button(String text, View.OnClickListener listener) {
		Button button = new Button(context);
		button.setText(text);
		button.setOnClickListener(listener);
		return button;
	}

	/** A button sharing to the app of package packageName; id 3 gets the text by the clipboard. */
	private Button appButton(String text, String packageName, int id) {
		Button button = button(text, new AppShareClickListener(this));
		button.setTag(packageName);
		button.setId(id);
		return button;
	}

	private LinearLayout column(View... views) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (View view : views) {
			layout.addView(view);
		}
		return layout;
	}
}
