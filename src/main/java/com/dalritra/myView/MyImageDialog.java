/*
 * Shows a popup dialog with a main image, a go button, an ok button and a close button, and
 * reports which one was pressed to an IResultListener along with the object from setCallbackParam.
 * It can be built in two ways. One way takes resource names, and onCreate inflates a named layout
 * and finds the views by id name; when either URL is missing it fetches image and page URLs as
 * JSON and loads the image through a shared bitmap cache. The other way takes ready bitmaps, and
 * the constructor builds the view tree in code. Pressing the image or go button opens the page URL
 * in a browser, and show sizes the window.
 */
package com.dalritra.myView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalritra.funtero.FunteroMain;
import com.dalritra.gof2d.http.GofHttpService;
import com.dalritra.gof2d.http.IHttpListener;
import com.dalritra.gof2d.sys.MyLog;
import com.dalritra.gof2d.utils.GofUtil;
import com.dalritra.util.FttImageCacheManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MyImageDialog extends Dialog
{
	final String TAG = "MyImageDialog Debug";
	final String funterStartupActivity = "FunterStartupActivity";

	private final int marginPadding	= 5;
	private final int textPadding	= 5;
	private final int DLG_HEIGHT	= 259;
	private final int DLG_WIDTH		= 474;

	/**
	 * Result codes passed to onDialogResult: -1 for ok, -2 for close (sent after the dialog is
	 * dismissed), -3 for a move to the browser.
	 */
	public static final int RESULT_OK	= -1;
	public static final int RESULT_CLOSE= -2;
	public static final int RESULT_MOVE	= -3;

	Activity activity;
	
	String customUrl	= null;
	String customImgUrl	= null;
	/**
	 * Opaque value handed back unchanged in every onDialogResult call; set through
	 * setCallbackParam.
	 */
	Object arg			= null;

	IResultListener		resultListener	=	null;

	String layoutName		= null;
	String browseBtnName	= null;
	String finishBtnName	= null;
	String closeBtnName		= null;
	String browseImgName	= null;
	String launchPkgName	= null;
	/**
	 * Window size in dp used by show; 0 means the DLG_WIDTH or DLG_HEIGHT default.
	 */
	int		width			= 0;
	int		height			= 0;

	private final RelativeLayout.LayoutParams LAYOUT_FILL = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.FILL_PARENT,
			RelativeLayout.LayoutParams.FILL_PARENT);

	/**
	 * Click dispatcher for the resource-based construction, attached in onCreate. When
	 * resultListener is null it does nothing at all, not even open the browser. Ok reports
	 * RESULT_OK but leaves the dialog open, while close dismisses first and then reports. The
	 * image and go button open customUrl, or a fixed service page when customUrl is null or empty,
	 * and then report RESULT_MOVE.
	 */
	View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			if(resultListener != null)
			{
				if(v == okBtn) {
					resultListener.onDialogResult(RESULT_OK, arg);
				} else if(v == closeBtn) {
					dismiss();
					resultListener.onDialogResult(RESULT_CLOSE, arg);
				} else if(v == browseImgView || v == goBtn) {
					if(customUrl != null && !customUrl.equals("")) {
						launchBrowser(customUrl);
					} else {
						String requestUrl = String.format("http://endingpopup.example:10005/Service/KR.aspx?ssn=%d&market=%d", 34, 12);
						launchBrowser(requestUrl);
					}
					resultListener.onDialogResult(RESULT_MOVE, arg);
				}
			}
		}
	};

	// Main image
	ImageView browseImgView;

	// Ok button
	ImageButton okBtn;
	// Move button
	ImageButton goBtn;
	// Close button
	ImageButton closeBtn;

	ViewGroup wholeGrp;
	ViewGroup upperGrp;
	ViewGroup buttonGrp;

	/**
	 * Keeps the resource names for onCreate to resolve; no views are created here. With
	 * isUrlEncoded false both URLs go through urlencode, otherwise they are stored as given.
	 */
	public MyImageDialog (
			Activity in_activity,
			int		inWidth,
			int		inHeight,
			String	inlayoutName,
			String  inBrowseBtnName,
			String  inFinishBtnName,
			String  inCloseBtnName,
			String  inBrowseImgName,
			String  inlaunchPkgName,
			String	moveUrl,
			String	imageUrl,
			boolean	isUrlEncoded,
			IResultListener inListener)
	{
		super(in_activity);

		activity = in_activity;
		resultListener = inListener;
		layoutName		= inlayoutName;
		browseBtnName	= inBrowseBtnName;
		finishBtnName	= inFinishBtnName;
		closeBtnName	= inCloseBtnName;
		browseImgName	= inBrowseImgName;
		launchPkgName	= inlaunchPkgName;
		width  = inWidth;
		height = inHeight;
		if(isUrlEncoded) {
			this.customImgUrl = imageUrl;
		} else {
			this.customImgUrl = GofUtil.urlencode(imageUrl);
		}
		if(isUrlEncoded) {
			this.customUrl = moveUrl;
		} else {
			this.customUrl = GofUtil.urlencode(moveUrl);
		}
	}

	/**
	 * Builds the whole dialog in code from the given bitmaps, so layoutName stays null and
	 * onCreate skips its own setup. An empty or null moveUrl leaves customUrl null, and
	 * launchBrowser then does nothing.
	 */
	public MyImageDialog (
			Activity		in_activity,
			Bitmap			mainImage,
			Bitmap			okBtnImg,
			Bitmap			goBtnImg,
			Bitmap			closeBtnImg,
			Rect			area,
			String			moveUrl,
			boolean			isUrlEncoded,
			IResultListener inListener)
	{
		super(in_activity);

		activity = in_activity;
		resultListener = inListener;
		if(moveUrl != null && !moveUrl.equals("")) {
			if(isUrlEncoded) {
				this.customUrl = moveUrl;
			} else {
				this.customUrl = GofUtil.urlencode(moveUrl);
			}
		}

		browseImgView = new ImageView(in_activity);
		okBtn = new ImageButton(in_activity);
		goBtn = new ImageButton(in_activity);
		closeBtn = new ImageButton(in_activity);

		// The image and go button only open the browser and report nothing to the listener.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchBrowser(customUrl);
			}
		};

		browseImgView.setImageBitmap(mainImage);
		browseImgView.setOnClickListener(clickListener);
		goBtn.setImageBitmap(goBtnImg);
		goBtn.setOnClickListener(clickListener);
		okBtn.setImageBitmap(okBtnImg);
		closeBtn.setImageBitmap(closeBtnImg);

		// Must come before the content is added below, since Android rejects window features
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Vertical tree: upperGrp holds the image centred with the close button at the right edge
		// on top of it, and buttonGrp below holds go and then ok side by side.
		wholeGrp = new LinearLayout(in_activity);
		wholeGrp.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		wholeGrp.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
		((LinearLayout)wholeGrp).setOrientation(LinearLayout.VERTICAL);
		{
			upperGrp = new RelativeLayout(in_activity);
			upperGrp.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			{
				RelativeLayout.LayoutParams rparam1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				rparam1.addRule(RelativeLayout.CENTER_IN_PARENT);
				upperGrp.addView(browseImgView,rparam1);

				RelativeLayout.LayoutParams rparam2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				rparam2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				upperGrp.addView(closeBtn,rparam2);
			}
			wholeGrp.addView(upperGrp);

			buttonGrp = new LinearLayout(in_activity);
			buttonGrp.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			((LinearLayout)buttonGrp).setOrientation(LinearLayout.HORIZONTAL);
			{
				buttonGrp.addView(goBtn);
				buttonGrp.addView(okBtn);
			}
			wholeGrp.addView(buttonGrp);
		}

		// This local listener is attached only to ok and close; the image and go button keep
		// clickListener, so in this construction they never produce RESULT_MOVE.
		View.OnClickListener btnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if(resultListener != null)
				{
					if(v == okBtn) {
						resultListener.onDialogResult(RESULT_OK, arg);
					} else if(v == closeBtn) {
						dismiss();
						resultListener.onDialogResult(RESULT_CLOSE, arg);
					} else if(v == browseImgView || v == goBtn) {
						resultListener.onDialogResult(RESULT_MOVE, arg);
					}
				}
			}
		};

		okBtn.setOnClickListener(btnClickListener);
		closeBtn.setOnClickListener(btnClickListener);

		// With an area, the content is added at the area's width and height in pixels; otherwise
		// it is set with default layout parameters. For example, Rect(0, 0, 300, 200) gives a 300
		// by 200 content view.
		if(area != null) {
			addContentView(wholeGrp, new LinearLayout.LayoutParams(area.width(), area.height()));
		} else {
			setContentView(wholeGrp);
		}
	}

	/**
	 * Runs when the dialog is first shown. For the resource-based construction it inflates the
	 * layout, wires the views found by id name to btnClickListener, and fills in the image,
	 * fetching URLs from the service when either one is missing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(layoutName == null) {
			return; // the bitmap constructor has set the content already
		}
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		// A transparent window background means only the inflated layout's own graphics show
		// around the content.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setContentView(GofUtil.getResId(activity, "layout", layoutName));

		// Main image
		if(browseImgName != null && browseImgName != ""){
			browseImgView = (ImageView)findViewById(GofUtil.getResId(activity, "id", browseImgName));
			if(browseImgView != null) {
				browseImgView.setOnClickListener(btnClickListener);
			}
		}

		// Both URLs must be non-empty to skip the fetch; if either one is missing, the service
		// response replaces both.
		if(customUrl == null || customUrl == "" ||
		   customImgUrl == null || customImgUrl == "") {
			String requestUrl = String.format("http://endingpopup.example:10005/Service/Game.aspx?ssn=%d&market=%d", 34, 12);
			// The response is handled by the String overload of httpDidFinishLoading below, since
			// the byte-array overload is empty.
			GofHttpService.setResultAsByteArray(false);
			GofHttpService.asyncRequestWithGet(0, requestUrl, new IHttpListener() {
				@Override
				public void httpDidFinishLoading(int senderKey, String data) {
					try{
						// Expects a JSON object with ImageURL and PageURL; a missing key throws
						// JSONException, which leads to the default image.
						JSONObject jobj = new JSONObject(data);
						customImgUrl = jobj.getString("ImageURL");
						customUrl = jobj.getString("PageURL");

						if(browseImgView != null) {
							if (customImgUrl == null || customImgUrl.equals("")) {

								drawDefaultImage();

							} else {
								// The cache key is the last path segment up to its first dot; for
								// example a/b/banner.v2.png gives banner.
								String[] splittedUrl = customImgUrl.split("/");
								final String[] imgName = splittedUrl[splittedUrl.length - 1].split("\\.");
								Bitmap cachedBitmap = FttImageCacheManager.getInstance().GetBitmap(imgName[0]);

								if (cachedBitmap != null && browseImgView != null) {
									MyLog.log(TAG, "[MyImageDialog] use cached image.");
									browseImgView.setBackgroundDrawable(new BitmapDrawable(cachedBitmap));
								} else {
									// Downloads on a background thread. onPostExecute runs on the
									// UI thread, where the bitmap is shown and stored under the
									// same key so the next dialog can use the cache.
									AsyncTask<String, Void, Bitmap> at = new AsyncTask<String, Void, Bitmap>(){

										@Override
										protected Bitmap doInBackground(String... params) {
											MyLog.log(TAG, "browse image url = " + params[0]);
											return FunteroMain.getBitmapFromURL(params[0]);

										}

										@Override
										protected void onPostExecute(Bitmap aBitmap) {
											if (browseImgView != null) {

												if (aBitmap != null) {
													browseImgView.setBackgroundDrawable(new BitmapDrawable(aBitmap));
													FttImageCacheManager.getInstance().PutBitmap(imgName[0], aBitmap);
												} else {
													// A failed download shows the bundled quit_default
													// image instead.
													drawDefaultImage();
												}
											}
										}
									};
									at.execute(customImgUrl);
								}
							}
						}

					} catch (JSONException e) {
						// Posted to the activity's UI thread because drawing the default image
						// changes a view.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(browseImgView != null) {
									drawDefaultImage();
								}
							}
						});
						e.printStackTrace();
					}
				}

				@Override
				public void httpDidFinishError(int sender_key, String emsg) {

				}

				@Override
				public void httpDidReceiveResponse(int senderKey,
						int responseCode, Object data) {
				}

				@Override
				public boolean httpNoNeedToVerifySSLCerts(int sender_key) {
					return false;
				}

				@Override
				public boolean httpSSLCertFingerprintMatches(int sender_key,
						byte[] fingerprint_) {
					return true;
				}

				// A failed request also falls back to the default image, and customUrl keeps the
				// value it was given. A go click then opens that URL, or the fixed page when it is
				// empty.
				@Override
				public void httpDidFailWithError(int senderKey,
						String errorReason) {
					if(browseImgView != null) {
						drawDefaultImage();
					}
				}

				@Override
				public void httpDidFinishLoading(int senderKey,
						byte[] responseBody, int length) {
				}

				@Override
				public void httpDidReceiveData(int senderKey, int length) {
				}
			});
		}

		// Each button is looked up by its id name only when a name is given; a name that resolves
		// to no view leaves that button without a listener.
		if(browseBtnName != null && browseBtnName != "") {
			goBtn = (ImageButton) findViewById(GofUtil.getResId(activity, "id", browseBtnName));
			if(goBtn != null) {
				goBtn.setOnClickListener(btnClickListener);
			}
		}
		if(finishBtnName != null && finishBtnName != "") {
			okBtn = (ImageButton)findViewById(GofUtil.getResId(activity, "id", finishBtnName));
			if(okBtn != null) {
				okBtn.setOnClickListener(btnClickListener);
			}
		}
		if(closeBtnName != null && closeBtnName != "") {
			closeBtn = (ImageButton) findViewById(GofUtil.getResId(activity, "id", closeBtnName));
			if(closeBtn != null) {
				closeBtn.setOnClickListener(btnClickListener);
			}
		}
	}

	/**
	 * The value is read at each click, so a later call changes what the following results carry.
	 */
	public void setCallbackParam(Object o)
	{
		arg = o;
	}

	/**
	 * Opens the URL with an ACTION_VIEW intent limited to browsable activities; a null URL is
	 * ignored.
	 */
	private void launchBrowser(String moveUrl)
	{
		if(moveUrl == null) {
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(moveUrl));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		// Clearing the component and selector leaves resolution to the action, category and URI
		// alone.
		intent.setComponent(null);
		intent.setSelector(null);

		activity.startActivity(intent);
	}

	/**
	 * Sizes the window after super.show(), so the layout applies to a window that is already
	 * showing. With width 0 and height 300 the window becomes 474 by 300 dp, which dipToPixel
	 * turns into pixels.
	 */
	@Override
	public void show()
	{
		super.show();

		int dlgWidth =
			GofUtil.dipToPixel(activity, (width == 0) ?
								DLG_WIDTH : width);
		int dlgHeight =
			GofUtil.dipToPixel(activity, (height == 0) ?
								DLG_HEIGHT : height);

		getWindow().setLayout(dlgWidth, dlgHeight);
	}

	/**
	 * Decodes the drawable named quit_default and sets it as the image view's background, the same
	 * way loaded images are shown; callers check that browseImgView is not null first.
	 */
	private void drawDefaultImage() {
		Bitmap postBitmap = BitmapFactory.decodeResource(activity.getResources(), GofUtil.getResId(activity,"drawable", "quit_default"));
		browseImgView.setBackgroundDrawable(new BitmapDrawable(postBitmap));
	}

	/**
	 * Receives one of the RESULT_ codes together with the value from setCallbackParam.
	 */
	public interface IResultListener
	{
		public void onDialogResult(int result, Object arg);
	}
}
