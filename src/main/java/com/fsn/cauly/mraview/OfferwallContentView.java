/*
 * Shows an offerwall of ad items as a full-screen view. start derives a scale factor from the
 * configured screen size and launches a ContentLoader. When the loader reports success through
 * onLoadResult, buildContent builds a view tree with a header, a scrolling item list and a bottom
 * footer. Premium items become wide cards. Normal items are grouped three to a row in portrait or
 * two to a column in landscape. Each card stores its AdItem as its tag, so onClick can hand it to
 * ClickHandler, and onTouch toggles a hidden focus overlay on the card. stop cancels the loader
 * and recycles the bitmaps, and detaching from the window drops the drawables.
 */
package com.fsn.cauly.mraview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fsn.cauly.blackdragoncore.utils.BitmapUtils;
import com.fsn.cauly.blackdragoncore.utils.LogLevel;
import com.fsn.cauly.blackdragoncore.utils.Logger;
import com.fsn.cauly.blackdragoncore.utils.ObservableHorizontalScrollView;
import com.fsn.cauly.blackdragoncore.utils.ObservableScrollView;
import com.fsn.cauly.blackdragoncore.utils.ViewUtils;

import java.util.ArrayList;
import java.util.zip.ZipFile;

/**
 * The view is itself the click and touch listener for every item card, so one onClick and one
 * onTouch serve every card. The AdWallFeatures methods near the end are constant flags.
 */
public class OfferwallContentView extends AdBase implements OnClickListener, OnTouchListener, AdWallFeatures {
	/**
	 * Becomes true in start when the configured width is not smaller than the height. start never
	 * sets it back to false. It picks the horizontal scroll view and the two-per-column grouping
	 * in buildItemList and buildNormalItem.
	 */
	boolean landscape = false;
	ContentLoader loader;
	/**
	 * The full list given to setItems. getPremiumItemList and getNormalItemList split it by
	 * isPremium, keeping the array order.
	 */
	AdItem[] items;
	/**
	 * Header, card, price and focus images read while building the views. In this class they are
	 * only read, recycled or cleared to null, so they must already be set when onLoadResult calls
	 * buildContent.
	 */
	Bitmap headerIconBitmap;
	Drawable headerBackground;
	Drawable inquiryBackground;
	Bitmap headerIconPressedBitmap;
	NinePatchDrawable wideCardBackground;
	NinePatchDrawable cardBackground;
	NinePatchDrawable priceBackground;
	NinePatchDrawable wideFocusBackground;
	NinePatchDrawable focusBackground;
	Drawable inquiryPressedBackground;
	Bitmap actionIconBitmap;
	Bitmap emptyStateBitmap;
	//Final scale factor (Design target = 1080)
	double scale = 1.0;

	public OfferwallContentView(AdContext c, AdConfig config) {
		super(c, config);
	}


	/**
	 * Converts a size on the 1080-unit design grid to real pixels by multiplying by scale and
	 * rounding. For example, scale 0.6667 on a 720-pixel-wide portrait screen turns 30 into 20 and
	 * 214 into 143.
	 */
	private int getScaledDimension(int dimen){
		return (int) Math.round(dimen*scale);
	}

	/**
	 * Decodes one entry of the zip and resizes it by the same design scale used for layout.
	 * Returns null when decoding yields no bitmap. Bitmap.createScaledBitmap needs both scaled
	 * sizes to stay above zero, so a very small image with a very small scale would fail there.
	 */
	final Bitmap loadScaledBitmap(ZipFile zip, String key) {
		Bitmap b = BitmapUtils.decodeFromZip(zip, key);
		if (b == null){
			return null;
		}
		return Bitmap.createScaledBitmap(b, getScaledDimension(b.getWidth()), getScaledDimension(b.getHeight()),
				true);
	}

	@Override
	public void showItem(AdItem item) {

		// A null argument keeps the current item, but the view is still restarted.
		if (item != null) {
			this.item = item;
		}
		start();
	}

	public void setItems(AdItem[] items) {
		// A null or empty array leaves both items and item unchanged, but start still runs. With a
		// non-empty array the first element becomes the current item.
		if (items != null && items.length > 0) {
			this.items = items;
			this.item = items[0];
		}
		start();
	}

	@Override
	public void release() {
		// stop runs before adContext is cleared because it sends its close notification through
		// adContext.
		stop();
		this.item = null;
		this.adContext = null;
	}

	@Override
	protected void start() {
		Logger.log(LogLevel.Debug, "Start offerwall content");
		// This event is sent before any loading begins; stop sends the matching close event.
		adContext.notifyEvent(107, 0, null);
		
		//Resolution and Orientation judgement
		if (adConfig != null && adConfig.x > 0 && adConfig.y > 0) {
			if (adConfig.x < adConfig.y) {
				scale = adConfig.x / 1080.0;
			} else {
				landscape = true;
				scale = adConfig.y / 1080.0;
			}
		}
		Logger.log(LogLevel.Debug, "Calculated Device Scale:" + scale);
		// A new loader is created on every start, and it reports back through onLoadResult. A pending
		// one is cancelled first.
		if (this.loader != null)
			this.loader.cancel();
		this.loader = new ContentLoader(this);
		this.loader.setSource(adContext.source);
		this.loader.setListener(this);
		// The source and the listener are both set before load is called, so the loader has what
		// it needs from the start.
		this.loader.load();
	}

	@Override
	public void onPause() {
		
	}

	@Override
	protected void stop() {
		// stop can be reached after release has cleared adContext, which is why the notification
		// below is guarded.
		Logger.log(LogLevel.Debug, "Stop offerwall content");
		if (adContext != null)
			adContext.notifyEvent(108, 0, "AdWall Closed");
		if (loader != null) {
			loader.cancel();
			loader = null;
		}
		// Each bitmap is checked with isRecycled and then set to null, so calling stop more than
		// once does not recycle twice. The nine-patch and other drawables are not released here;
		// onDetachedFromWindow handles them.
		if (headerIconBitmap != null && !headerIconBitmap.isRecycled()) {
			headerIconBitmap.recycle();
			headerIconBitmap = null;
		}
		if (headerIconPressedBitmap != null && !headerIconPressedBitmap.isRecycled()) {
			headerIconPressedBitmap.recycle();
			headerIconPressedBitmap = null;
		}
		if (actionIconBitmap != null && !actionIconBitmap.isRecycled()) {
			actionIconBitmap.recycle();
			actionIconBitmap = null;
		}

		if (emptyStateBitmap != null && !emptyStateBitmap.isRecycled()) {
			emptyStateBitmap.recycle();
			emptyStateBitmap = null;
		}
	}

	@Override
	public void onLoadResult(AdEvent evt) {
		// A result code of 0 means success and builds the views. Any other code goes to
		// reportError.
		int failcode = evt.getResultCode();
		
		if (failcode == 0) {
			buildContent();
			showContent();
		} else {
			reportError(failcode, "Failed to load AD image");
		}
		// The loader is cleared in both cases, so a later start or stop does not cancel a loader
		// that has already finished.
		loader = null;
	}

	/**
	 * Rebuilds the whole tree from scratch. removeAllViews runs first, so a second successful load
	 * replaces the old views. The root RelativeLayout holds the vertical content (header, then
	 * list). Over that it holds either the empty-state image and text or the footer aligned to the
	 * bottom. In these layout params, -1 means MATCH_PARENT and -2 means WRAP_CONTENT.
	 */
	void buildContent() {
		removeAllViews();
		RelativeLayout rootView = new RelativeLayout(adContext.context);
		this.addView(rootView, new RelativeLayout.LayoutParams(-1, -1));

		// Background //
		LinearLayout content = new LinearLayout(adContext.context);
		// A global flag chooses a dark gray or a light gray page background.
		if(ApkPathResolver.darkBackground){
			content.setBackgroundColor(0xFF444444);
		}else{
			content.setBackgroundColor(0xFFE6E7E9);
		}
		content.setOrientation(LinearLayout.VERTICAL);
		rootView.addView(content, new RelativeLayout.LayoutParams(-1, -1));
		// Title //
		RelativeLayout title = new RelativeLayout(adContext.context);
		TextView titleText = new TextView(adContext.context);
		// An empty title is replaced by a default, and the default is written back into adContext.
		if (TextUtils.isEmpty(adContext.title))
			adContext.title = "Square Offerwall";
		titleText.setText(adContext.title + "");
		titleText.setTextColor(0xFF6D6E71);
		titleText.setSingleLine(true);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledDimension(52));
		RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(-2, -2);
		titleTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		title.addView(titleText, titleTextParams);
		ImageView titleAdwall = new ImageView(adContext.context);
		// The header icon sits at the right edge of the title bar. Its click and touch handling
		// are separate from the item cards and go to IconClickListener and IconTouchListener.
		titleAdwall.setImageBitmap(this.headerIconBitmap);
		RelativeLayout.LayoutParams titleAdwallParams = new RelativeLayout.LayoutParams(-2, -2);
		titleAdwallParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		title.addView(titleAdwall, titleAdwallParams);
		titleAdwall.setOnClickListener(new IconClickListener(this));
		titleAdwall.setOnTouchListener(new IconTouchListener(this));

		title.setBackgroundDrawable(headerBackground);
		content.addView(title, new RelativeLayout.LayoutParams(-1, -2));
		// buildItemList returns null only when there are no premium and no normal items. In that
		// case the empty-state image is centered in the root, and the message is placed below it
		// through id 888.
		FrameLayout wallContent = buildItemList();
		if (wallContent == null) {
			ImageView nullimg = new ImageView(adContext.context);
			nullimg.setImageBitmap(emptyStateBitmap);
			nullimg.setId(888);
			RelativeLayout.LayoutParams nullimgPa = new RelativeLayout.LayoutParams(-2, -2);
			nullimgPa.addRule(RelativeLayout.CENTER_IN_PARENT);
			rootView.addView(nullimg, nullimgPa);

			// Empty State Text

			TextView emptyText = new TextView(adContext.context);
			emptyText.setText("리워드 게임이 준비중입니다");
			emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledDimension(38));
			emptyText.setTextColor(0xFF808285);
			RelativeLayout.LayoutParams emptyTextParams = new RelativeLayout.LayoutParams(-2, -2);
			emptyTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			emptyTextParams.addRule(RelativeLayout.BELOW, nullimg.getId());
			rootView.addView(emptyText, emptyTextParams);
		} else {
			// In landscape the list is wrapped in a full-size container so it can be centered
			// horizontally while filling the remaining height.
			if (landscape) {
				RelativeLayout container = new RelativeLayout(adContext.context);
				content.addView(container, new RelativeLayout.LayoutParams(-1, -1));
				RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(-2, -2);
				contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				container.addView(wallContent, contentParams);
			} else {
				RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(-2, -2);
				contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				content.addView(wallContent, contentParams);
			}

			// The footer starts INVISIBLE and is handed, with this view, to the scroll listener of
			// the list. The casts depend on buildItemList having chosen the scroll view type from
			// the same landscape flag, and landscape does not change between the two calls.
			if (landscape) {
				RelativeLayout footer = new RelativeLayout(adContext.context);
				footer.setVisibility(View.INVISIBLE);
				footer.setBackgroundDrawable(this.inquiryBackground);
				// The landscape footer is a fixed 388x80 design-unit button at the bottom-right
				// corner. The portrait footer is a full-width bar 90 units high.
				RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(getScaledDimension(388), getScaledDimension(80));
				footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				footerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rootView.addView(footer, footerParams);
				footer.setOnClickListener(new PanelClickListener(this));
				footer.setOnTouchListener(new PanelTouchListener(this));
				TextView footerText = new TextView(adContext.context);
				footerText.setIncludeFontPadding(false);
				footerText.setText("지급관련문의");
				footerText.setTextColor(0xFFFFFFFF);
				footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledDimension(40));
				RelativeLayout.LayoutParams footerTextParams = new RelativeLayout.LayoutParams(-2, -2);
				footerTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				footerTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
				footerTextParams.setMargins(0, 0, getScaledDimension(70), 0);
				footer.addView(footerText, footerTextParams);
				((ObservableHorizontalScrollView) wallContent).setScrollViewListener(new PanelScrollListener(this, footer));

			} else {
				// The portrait footer gets a click listener but no touch listener, unlike the
				// landscape one.
				RelativeLayout footer = new RelativeLayout(adContext.context);
				footer.setVisibility(View.INVISIBLE);
				footer.setBackgroundColor(0xFFFFFFFF);
				RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(-1, getScaledDimension(90));
				footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				rootView.addView(footer, footerParams);

				TextView footerText = new TextView(adContext.context);
				footerText.setText("지급관련 문의는 터치하세요.");
				footerText.setTextColor(0xFF000000);
				footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledDimension(38));
				RelativeLayout.LayoutParams footerTextParams = new RelativeLayout.LayoutParams(-2, -2);

				footerTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				footerTextParams.addRule(RelativeLayout.CENTER_VERTICAL);

				footerTextParams.setMargins(getScaledDimension(30), 0, 0, 0);
				footer.addView(footerText, footerTextParams);
				footer.setOnClickListener(new FooterClickListener(this));

				((ObservableScrollView) wallContent).setScrollViewListener(new FooterScrollListener(this, footer));
			}

		}

	}

	/**
	 * Builds the scroll view (horizontal in landscape, vertical in portrait) around one
	 * LinearLayout with id 100. That layout holds the premium cards, each followed by a 30-unit
	 * spacer, then the normal items in groups. The cards are created before the empty check, so
	 * all of this work is done even when null is returned.
	 */
	private FrameLayout buildItemList() {
		FrameLayout mainView = null;
		if (landscape) {
			mainView = new ObservableHorizontalScrollView(adContext.context);
		} else {
			mainView = new ObservableScrollView(adContext.context);
		}
		RelativeLayout base = new RelativeLayout(adContext.context);
		LinearLayout collection = new LinearLayout(adContext.context);
		collection.setId(100);
		collection.setGravity(Gravity.CENTER);
		// column is the number of normal items per group. Portrait makes horizontal rows of 3, and
		// landscape makes vertical columns of 2 that are laid side by side.
		int column = 0;
		if (landscape) {
			collection.setOrientation(LinearLayout.HORIZONTAL);
			column = 2;
		} else {
			collection.setOrientation(LinearLayout.VERTICAL);
			column = 3;
		}
		ArrayList<AdItem> premiumlist = getPremiumItemList();
		int itemCount = premiumlist.size();
		for (int i = 0; i < premiumlist.size(); i++) {
			RelativeLayout item = buildPremiumItem(premiumlist.get(i));
			if (landscape) {
				collection.addView(item, new RelativeLayout.LayoutParams(-2, -1));
			} else {
				collection.addView(item, new RelativeLayout.LayoutParams(-1, -2));
			}
			// The item is set as the tag after building. onClick casts the tag back to AdItem.
			item.setOnClickListener(this);
			item.setOnTouchListener(this);
			item.setTag(premiumlist.get(i));
			RelativeLayout space = new RelativeLayout(adContext.context);
			if (landscape) {
				collection.addView(space, new RelativeLayout.LayoutParams(getScaledDimension(30), -1));
			} else {
				collection.addView(space, new RelativeLayout.LayoutParams(-1, getScaledDimension(30)));
			}
		}
		ArrayList<AdItem> normallist = getNormalItemList();
		itemCount = itemCount + normallist.size();
		int normalCount = normallist.size();
		LinearLayout row = null;
		// The bound rounds normalCount up past a full group and pads with blank cells, so the last
		// group has as many cells as the others. For example, portrait with 7 normal items gives
		// (7/3+1)*3 = 9 cells: items 0 to 6, then two blanks.
		for (int i = 0; i < (normalCount / column + 1) * column; i++) {
			if (row == null) {
				row = new LinearLayout(adContext.context);
				// The loop always runs at least column times, so the collection's gravity always
				// ends up FILL, replacing the CENTER set above.
				collection.setGravity(Gravity.FILL);
				if (landscape) {
					row.setOrientation(LinearLayout.VERTICAL);
				} else {
					row.setOrientation(LinearLayout.HORIZONTAL);
				}
			}
			RelativeLayout normalItem = null;

			// Padding cells are bare layouts with no tag and no listeners, so onClick and onTouch
			// never receive them.
			if (i < normalCount) {
				normalItem = buildNormalItem(normallist.get(i));
				normalItem.setTag(normallist.get(i));
				normalItem.setOnClickListener(this);
				normalItem.setOnTouchListener(this);
			} else {
				normalItem = new RelativeLayout(adContext.context);

			}

			// Every cell fills the cross axis and has weight 1, so the cells in a group share its
			// length equally whether they are real or blank.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
			params.weight = 1;
			row.addView(normalItem, params);

			// i % column == column - 1 marks the last cell of a group: i = 2, 5, 8 for portrait
			// and i = 1, 3, 5 for landscape. The finished group is added to the collection, and
			// the next cell starts a new one.
			if (i % column == column - 1) {
				if (landscape) {
					collection.addView(row, new RelativeLayout.LayoutParams(-2, -1));
				} else {
					collection.addView(row, new RelativeLayout.LayoutParams(-1, -2));
				}
				// A 12-unit gap follows a group only when its last cell held a real item, so
				// padded groups get no trailing gap.
				if (i < normalCount) {
					if (landscape) {
						collection.addView(new RelativeLayout(adContext.context), new RelativeLayout.LayoutParams(getScaledDimension(12), -1));
					} else {
						collection.addView(new RelativeLayout(adContext.context), new RelativeLayout.LayoutParams(-1, getScaledDimension(12)));
					}
				}
				row = null;
			} else {
				// Between cells inside a group, a 12-unit spacer runs along the group's own axis:
				// vertical in landscape columns, horizontal in portrait rows.
				if (landscape) {
					row.addView(new RelativeLayout(adContext.context), new RelativeLayout.LayoutParams(-1, getScaledDimension(12)));
				} else {
					row.addView(new RelativeLayout(adContext.context), new RelativeLayout.LayoutParams(getScaledDimension(12), -1));
				}

			}

		}
		// itemCount counts premium plus normal items. Zero sends buildContent down the empty-state
		// path.
		if (itemCount == 0) {
			return null;
		}
		// The trailing spacer is 30 units in landscape and 190 units in portrait. The portrait one
		// is taller than the 90-unit footer bar that buildContent lays over the bottom of the
		// screen.
		if (landscape) {
			collection.addView(new RelativeLayout(adContext.context), new RelativeLayout.LayoutParams(getScaledDimension(30), -1));
		} else {
			collection.addView(new RelativeLayout(adContext.context), new RelativeLayout.LayoutParams(-1, getScaledDimension(190)));
		}
		RelativeLayout.LayoutParams cParams = new RelativeLayout.LayoutParams(-1, -1);
		// The 30-unit margin on all four sides keeps the cards away from the scroll view's edges.
		cParams.setMargins(getScaledDimension(30), getScaledDimension(30), getScaledDimension(30), getScaledDimension(30));
		base.addView(collection, cParams);
		mainView.addView(base, new RelativeLayout.LayoutParams(-1, -1));
		return mainView;
	}

	/**
	 * Returns the premium items in array order, or an empty list when items is null or empty,
	 * never null. Every element of items must be non-null, because isPremium is read on each one.
	 */
	ArrayList<AdItem> getPremiumItemList() {
		ArrayList<AdItem> settingItem = new ArrayList<AdItem>();
		if (this.items != null && this.items.length > 0) {
			for (int i = 0; i < this.items.length; i++) {
				if (items[i].isPremium) {
					settingItem.add(items[i]);
				}
			}
			return settingItem;
		}
		return settingItem;
	}

	/**
	 * Returns the items not returned by getPremiumItemList, keeping their original order.
	 */
	ArrayList<AdItem> getNormalItemList() {
		ArrayList<AdItem> settingItem = new ArrayList<AdItem>();
		// The same null and empty handling as getPremiumItemList, so together the two lists
		// contain every element of items exactly once.
		if (this.items != null && this.items.length > 0) {
			for (int i = 0; i < this.items.length; i++) {
				if (!items[i].isPremium) {
					settingItem.add(items[i]);
				}
			}
			return settingItem;
		}
		return settingItem;
	}
	
	/**
	 * Builds a wide card, 1020x888 design units: a 1020x600 banner across the top, then the icon
	 * below it, with title and description to its right. A bottom row to the right of the icon
	 * holds the type label, the reward icon and the reward amount. The card's child ids repeat in
	 * every card; RelativeLayout rules only resolve among siblings, so repeating them is harmless.
	 */
	private RelativeLayout buildPremiumItem(AdItem item) {

		RelativeLayout content = new RelativeLayout(adContext.context);
		RelativeLayout background = new RelativeLayout(adContext.context);
		background.setBackgroundDrawable(wideCardBackground);
		content.addView(background, new RelativeLayout.LayoutParams(getScaledDimension(1020), getScaledDimension(888)));
		ImageView image = new ImageView(adContext.context);
		image.setBackgroundColor(Color.TRANSPARENT);
		image.setId(101);
		image.setScaleType(ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(getScaledDimension(1020), getScaledDimension(600));
		imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		content.addView(image, imageParams);
		// Images are requested only for non-empty URLs starting with "http", which includes https.
		// Otherwise the view keeps its transparent background or default bitmap.
		if (!TextUtils.isEmpty(item.bannerImageUrl) && item.bannerImageUrl.startsWith("http")) {
			ImageLoader.getInstance(adContext.context).loadImage(item.bannerImageUrl, image);
		}
		ImageView adIcon = new ImageView(adContext.context);
		adIcon.setBackgroundColor(Color.TRANSPARENT);
		adIcon.setScaleType(ScaleType.FIT_XY);
		adIcon.setId(102);
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(getScaledDimension(214), getScaledDimension(214));
		iconParams.addRule(RelativeLayout.BELOW, image.getId());
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The icon's right margin of 34 units is the gap before the title and the bottom row,
		// which are both placed RIGHT_OF the icon.
		iconParams.setMargins(getScaledDimension(30), getScaledDimension(37), getScaledDimension(34), 0);
		content.addView(adIcon, iconParams);
		if (!TextUtils.isEmpty(item.iconUrl) && item.iconUrl.startsWith("http")) {
			ImageLoader.getInstance(adContext.context).loadImage(item.iconUrl, adIcon);
		}
		TextView title = new TextView(adContext.context);
		title.setSingleLine();
		title.setEllipsize(TruncateAt.END);
		title.setIncludeFontPadding(false);
		title.setText(item.title);
		title.setTextColor(0xFF000000);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledDimension(52));
		title.setId(103);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(getScaledDimension(680), -2);
		titleParams.addRule(RelativeLayout.RIGHT_OF, adIcon.getId());
		titleParams.addRule(RelativeLayout.ALIGN_TOP, adIcon.getId());
		content.addView(title, titleParams);

		TextView description = new TextView(adContext.context);
		description.setSingleLine();
		description.setEllipsize(TruncateAt.END);
		description.setIncludeFontPadding(false);
		description.setText(item.description);
		description.setTextColor(0xFF808285);
		description.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledDimension(38));
		description.setId(104);
		RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(getScaledDimension(680), -2);
		descParams.addRule(RelativeLayout.BELOW, title.getId());
		descParams.addRule(RelativeLayout.ALIGN_LEFT, title.getId());
		content.addView(description, descParams);

		RelativeLayout bottomLayer = new RelativeLayout(adContext.context);
		RelativeLayout.LayoutParams bottomLayerParams = new RelativeLayout.LayoutParams(-2, getScaledDimension(74));
		bottomLayerParams.addRule(RelativeLayout.RIGHT_OF, adIcon.getId());
		bottomLayerParams.addRule(RelativeLayout.ALIGN_BOTTOM, adIcon.getId());
		content.addView(bottomLayer, bottomLayerParams);

		RelativeLayout buttonLayout = new RelativeLayout(adContext.context);
		// The price background, id 105, is the anchor that places the action icon to its right.
		buttonLayout.setBackgroundDrawable(priceBackground);
		buttonLayout.setId(105);
		RelativeLayout.LayoutParams saleDrawableParams = new RelativeLayout.LayoutParams(getScaledDimension(114), getScaledDimension(52));
		saleDrawableParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		saleDrawableParams.addRule(RelativeLayout.CENTER_VERTICAL);
		saleDrawableParams.setMargins(0, 0, getScaledDimension(32), 0);
		bottomLayer.addView(buttonLayout, saleDrawableParams);

		TextView adTypeText = new TextView(adContext.context);
		adTypeText.setIncludeFontPadding(false);
		adTypeText.setText(getTypeLabel(item.adType));
		adTypeText.setTextColor(0xFF808285);
		adTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledDimension(28));
		RelativeLayout.LayoutParams adTypeParams = new RelativeLayout.LayoutParams(-2, -2);
		adTypeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		buttonLayout.addView(adTypeText, adTypeParams);

		// Action Icon
		ImageView actionIcon = new ImageView(adContext.context);
		// The shared action icon bitmap is the default picture. loadImage is only asked for a
		// reward icon when the item has an http URL.
		actionIcon.setImageBitmap(this.actionIconBitmap);
		actionIcon.setScaleType(ScaleType.FIT_XY);
		actionIcon.setId(106);
		RelativeLayout.LayoutParams actionIconParams = new RelativeLayout.LayoutParams(getScaledDimension(50), getScaledDimension(50));
		actionIconParams.addRule(RelativeLayout.RIGHT_OF, buttonLayout.getId());
		actionIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		actionIconParams.setMargins(0, 0, getScaledDimension(10), 0);
		bottomLayer.addView(actionIcon, actionIconParams);

		if (!TextUtils.isEmpty(item.rewardIconUrl) && item.rewardIconUrl.startsWith("http")) {
			ImageLoader.getInstance(adContext.context).loadImage(item.rewardIconUrl, actionIcon);
		}
		TextView rewardValue = new TextView(adContext.context);
		rewardValue.setIncludeFontPadding(false);
		rewardValue.setText(item.reward + "");
		// A negative top padding of 5 design units raises the 74-unit reward number slightly
		// within its vertically centered slot.
		rewardValue.setPadding(0, -getScaledDimension(5), 0, 0);
		rewardValue.setTextColor(0xFFF7941D);
		rewardValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledDimension(74));
		RelativeLayout.LayoutParams rewardValueParams = new RelativeLayout.LayoutParams(-2, -2);
		rewardValueParams.addRule(RelativeLayout.RIGHT_OF, actionIcon.getId());
		rewardValueParams.addRule(RelativeLayout.CENTER_VERTICAL);
		bottomLayer.addView(rewardValue, rewardValueParams);

		// An empty 30-unit strip below the icon.
		RelativeLayout packet = new RelativeLayout(adContext.context);
		RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(-2, getScaledDimension(30));
		footerParams.addRule(RelativeLayout.BELOW, adIcon.getId());
		content.addView(packet, footerParams);

		// The focus overlay, id 999, is added last so it is drawn above every other child. onTouch
		// looks it up by that id and shows it only while the card is pressed.
		RelativeLayout focus = new RelativeLayout(adContext.context);
		focus.setId(999);
		focus.setBackgroundDrawable(this.wideFocusBackground);
		focus.setVisibility(View.INVISIBLE);
		content.addView(focus, new RelativeLayout.LayoutParams(getScaledDimension(1020), getScaledDimension(888)));
		return content;
	}

	/**
	 * Premium cards always use the wide layout; only normal items depend on orientation.
	 */
	private RelativeLayout buildNormalItem(AdItem item) {
		if (landscape) {
			return buildLandscapeItem(item);
		}
		return buildPortraitItem(item);
	}

	/**
	 * Builds a normal landscape card of 744x436 design units. The icon is at the top-left with the
	 * title and description to its right. The title has at most 2 lines, and the description is
	 * fixed at 2 lines so the cards keep the same height. The type label sits at the bottom-left,
	 * and the reward row is bottom-aligned under the description's left edge.
	 */
	private RelativeLayout buildLandscapeItem(AdItem item) {
		RelativeLayout content = new RelativeLayout(adContext.context);
		RelativeLayout background = new RelativeLayout(adContext.context);
		background.setBackgroundDrawable(cardBackground);
		content.addView(background, new RelativeLayout.LayoutParams(getScaledDimension(744), getScaledDimension(436)));
		ImageView adIcon = new ImageView(adContext.context);
		adIcon.setBackgroundColor(Color.TRANSPARENT);
		adIcon.setScaleType(ScaleType.FIT_XY);
		adIcon.setId(102);
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(getScaledDimension(214), getScaledDimension(214));
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iconParams.setMargins(getScaledDimension(40), getScaledDimension(40), getScaledDimension(34), 0);
		content.addView(adIcon, iconParams);
		if (!TextUtils.isEmpty(item.iconUrl) && item.iconUrl.startsWith("http")) {
			ImageLoader.getInstance(adContext.context).loadImage(item.iconUrl, adIcon);
		}

		// Title
		TextView title = new TextView(adContext.context);
		title.setMaxLines(2);
		title.setEllipsize(TruncateAt.END);
		title.setIncludeFontPadding(false);
		title.setText(item.title + "");
		title.setTextColor(0xFF000000);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledDimension(38));
		title.setId(103);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(getScaledDimension(350), -2);
		titleParams.addRule(RelativeLayout.ALIGN_TOP, adIcon.getId());
		titleParams.addRule(RelativeLayout.RIGHT_OF, adIcon.getId());
		titleParams.setMargins(0, 0, getScaledDimension(10), 0);
		content.addView(title, titleParams);

		// Desc
		TextView description = new TextView(adContext.context);
		description.setLines(2);
		description.setEllipsize(TruncateAt.END);
		description.setIncludeFontPadding(false);
		description.setText(item.description);
		description.setTextColor(0xFF808285);
		description.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledDimension(38));
		description.setId(104);
		RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(getScaledDimension(350), -2);
		descParams.addRule(RelativeLayout.BELOW, title.getId());
		descParams.addRule(RelativeLayout.RIGHT_OF, adIcon.getId());
		// The description is pushed 40 units below the title.
		descParams.setMargins(0, getScaledDimension(40), 0, 0);
		content.addView(description, descParams);

		RelativeLayout bottomLayer = new RelativeLayout(adContext.context);
		RelativeLayout.LayoutParams bottomLayerParams = new RelativeLayout.LayoutParams(-2, getScaledDimension(74));
		bottomLayerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		bottomLayerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomLayerParams.setMargins(getScaledDimension(40), 0, 0, getScaledDimension(40));
		content.addView(bottomLayer, bottomLayerParams);

		RelativeLayout buttonLayout = new RelativeLayout(adContext.context);
		buttonLayout.setBackgroundDrawable(priceBackground);
		buttonLayout.setId(105);
		RelativeLayout.LayoutParams saleDrawableParams = new RelativeLayout.LayoutParams(getScaledDimension(114), getScaledDimension(52));
		saleDrawableParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		saleDrawableParams.addRule(RelativeLayout.CENTER_VERTICAL);
		bottomLayer.addView(buttonLayout, saleDrawableParams);

		// Ad Type Text
		TextView adTypeText = new TextView(adContext.context);
		adTypeText.setIncludeFontPadding(false);
		adTypeText.setText(getTypeLabel(item.adType));
		adTypeText.setTextColor(0xFF808285);
		adTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledDimension(28));
		RelativeLayout.LayoutParams adTypeParams = new RelativeLayout.LayoutParams(-2, -2);
		adTypeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		buttonLayout.addView(adTypeText, adTypeParams);

		// The reward row aligns its left edge with the description, not the icon, so it starts in
		// the text column.
		RelativeLayout point = new RelativeLayout(adContext.context);
		RelativeLayout.LayoutParams pointParams = new RelativeLayout.LayoutParams(-2, getScaledDimension(74));
		pointParams.addRule(RelativeLayout.ALIGN_LEFT, description.getId());
		pointParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pointParams.setMargins(0, 0, 0, getScaledDimension(40));
		content.addView(point, pointParams);

		// Action Icon
		ImageView actionIcon = new ImageView(adContext.context);
		actionIcon.setImageBitmap(this.actionIconBitmap);
		actionIcon.setId(106);
		RelativeLayout.LayoutParams actionIconParams = new RelativeLayout.LayoutParams(getScaledDimension(50), getScaledDimension(50));
		actionIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		actionIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		actionIconParams.setMargins(0, 0, getScaledDimension(10), 0);
		point.addView(actionIcon, actionIconParams);

		if (!TextUtils.isEmpty(item.rewardIconUrl) && item.rewardIconUrl.startsWith("http")) {
			ImageLoader.getInstance(adContext.context).loadImage(item.rewardIconUrl, actionIcon);
		}
		TextView rewardValue = new TextView(adContext.context);
		rewardValue.setIncludeFontPadding(false);
		rewardValue.setText(item.reward + "");
		rewardValue.setPadding(0, -getScaledDimension(5), 0, 0);
		rewardValue.setTextColor(0xFFF7941D);
		rewardValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledDimension(74));
		RelativeLayout.LayoutParams rewardValueParams = new RelativeLayout.LayoutParams(-2, -2);

		rewardValueParams.addRule(RelativeLayout.RIGHT_OF, actionIcon.getId());
		rewardValueParams.addRule(RelativeLayout.CENTER_VERTICAL);
		point.addView(rewardValue, rewardValueParams);

		RelativeLayout focus = new RelativeLayout(adContext.context);
		focus.setId(999);
		focus.setBackgroundDrawable(this.focusBackground);
		focus.setVisibility(View.INVISIBLE);
		content.addView(focus, new RelativeLayout.LayoutParams(getScaledDimension(744), getScaledDimension(436)));
		// buildItemList sets the tag again to the AdItem right after this returns, and onClick
		// casts the tag to AdItem, so that second tag is the one that counts.
		content.setTag(focus);
		return content;

	}

	/**
	 * Builds a normal portrait card of 332x592 design units, stacked top to bottom. The icon is
	 * centered with 40-unit margins, followed by the title, fixed at 2 lines so cards line up in a
	 * row, then the type label, then the reward row, all left-aligned at 30 units.
	 */
	private RelativeLayout buildPortraitItem(AdItem item) {
		RelativeLayout content = new RelativeLayout(adContext.context);
		RelativeLayout background = new RelativeLayout(adContext.context);
		background.setBackgroundDrawable(cardBackground);
		content.addView(background, new RelativeLayout.LayoutParams(getScaledDimension(332), getScaledDimension(592)));
		ImageView adIcon = new ImageView(adContext.context);
		adIcon.setBackgroundColor(Color.TRANSPARENT);
		adIcon.setScaleType(ScaleType.FIT_XY);
		adIcon.setId(102);
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(getScaledDimension(214), getScaledDimension(214));
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		iconParams.setMargins(0, getScaledDimension(40), 0, getScaledDimension(40));
		content.addView(adIcon, iconParams);
		if (!TextUtils.isEmpty(item.iconUrl) && item.iconUrl.startsWith("http")) {
			ImageLoader.getInstance(adContext.context).loadImage(item.iconUrl, adIcon);
		}
		// Title
		TextView title = new TextView(adContext.context);
		title.setLines(2);
		title.setEllipsize(TruncateAt.END);
		title.setIncludeFontPadding(false);
		title.setText(item.title + "");
		title.setTextColor(0xFF000000);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledDimension(38));
		title.setId(103);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(getScaledDimension(250), -2);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleParams.addRule(RelativeLayout.BELOW, adIcon.getId());
		titleParams.setMargins(getScaledDimension(30), 0, 0, getScaledDimension(40));
		content.addView(title, titleParams);

		RelativeLayout buttonLayout = new RelativeLayout(adContext.context);
		buttonLayout.setBackgroundDrawable(priceBackground);
		buttonLayout.setId(105);
		RelativeLayout.LayoutParams saleDrawableParams = new RelativeLayout.LayoutParams(getScaledDimension(114), getScaledDimension(52));
		saleDrawableParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		saleDrawableParams.addRule(RelativeLayout.BELOW, title.getId());
		// A 10-unit bottom margin separates the type label from the reward row placed BELOW it.
		saleDrawableParams.setMargins(getScaledDimension(30), 0, 0, getScaledDimension(10));
		content.addView(buttonLayout, saleDrawableParams);

		// Ad Type Text
		TextView adTypeText = new TextView(adContext.context);
		adTypeText.setIncludeFontPadding(false);
		adTypeText.setText(getTypeLabel(item.adType));
		adTypeText.setTextColor(0xFF808285);
		adTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledDimension(28));
		RelativeLayout.LayoutParams adTypeParams = new RelativeLayout.LayoutParams(-2, -2);
		adTypeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		buttonLayout.addView(adTypeText, adTypeParams);

		RelativeLayout bottomLayer = new RelativeLayout(adContext.context);
		RelativeLayout.LayoutParams bottomLayerParams = new RelativeLayout.LayoutParams(-2, getScaledDimension(74));
		bottomLayerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		bottomLayerParams.addRule(RelativeLayout.BELOW, buttonLayout.getId());
		bottomLayerParams.setMargins(getScaledDimension(30), 0, 0, getScaledDimension(30));
		content.addView(bottomLayer, bottomLayerParams);

		// Action Icon
		ImageView actionIcon = new ImageView(adContext.context);
		actionIcon.setImageBitmap(this.actionIconBitmap);
		actionIcon.setId(106);
		RelativeLayout.LayoutParams actionIconParams = new RelativeLayout.LayoutParams(getScaledDimension(50), getScaledDimension(50));
		actionIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		actionIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		actionIconParams.setMargins(0, 0, getScaledDimension(10), 0);
		bottomLayer.addView(actionIcon, actionIconParams);

		if (!TextUtils.isEmpty(item.rewardIconUrl) && item.rewardIconUrl.startsWith("http")) {
			ImageLoader.getInstance(adContext.context).loadImage(item.rewardIconUrl, actionIcon);
		}
		TextView rewardValue = new TextView(adContext.context);
		rewardValue.setIncludeFontPadding(false);
		rewardValue.setText(item.reward + "");
		rewardValue.setPadding(0, -getScaledDimension(5), 0, 0);
		rewardValue.setTextColor(0xFFF7941D);
		rewardValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledDimension(74));
		RelativeLayout.LayoutParams rewardValueParams = new RelativeLayout.LayoutParams(-2, -2);
		rewardValueParams.addRule(RelativeLayout.RIGHT_OF, actionIcon.getId());
		rewardValueParams.addRule(RelativeLayout.CENTER_VERTICAL);
		bottomLayer.addView(rewardValue, rewardValueParams);

		RelativeLayout focus = new RelativeLayout(adContext.context);
		focus.setId(999);
		focus.setBackgroundDrawable(this.focusBackground);
		focus.setVisibility(View.INVISIBLE);
		// The overlay has the same size as the card background, so when shown it covers the whole
		// card.
		content.addView(focus, new RelativeLayout.LayoutParams(getScaledDimension(332), getScaledDimension(592)));
		return content;
	}

	@Override
	public boolean hasHeader() {
		return true;
	}

	@Override
	public boolean hasFooter() {
		return true;
	}

	@Override
	public boolean isScrollable() {
		return false;
	}

	@Override
	public boolean isCached() {
		return false;
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored once release has cleared adContext or its context. Only item cards
		// use this listener, and each of them carries an AdItem tag, so the cast holds.
		if(this.adContext!=null&&this.adContext.context!=null){
			ClickHandler handler = new ClickHandler(this.adContext.context);
			handler.handleClick(adContext, (AdItem) v.getTag(), 0);
		}
	}

	/**
	 * Types 3, 4 and 5 each get their own label. Types 1 and 2, and any other value, get the
	 * first, basic label.
	 */
	private String getTypeLabel(int type) {
		switch (type) {
		case 1:
		case 2:
			return "기본형";
		case 3:
			return "설치형";
		case 4:
			return "실행형";
		case 5:
			return "액션형";
		}
		return "기본형";
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (this.headerBackground != null) {
			this.headerBackground.setCallback(null);
			this.headerBackground = null;
		}
		if (this.inquiryBackground != null) {
			this.inquiryBackground.setCallback(null);
			this.inquiryBackground = null;
		}
		if (this.inquiryPressedBackground != null) {
			this.inquiryPressedBackground.setCallback(null);
			this.inquiryPressedBackground = null;
		}
		if (this.wideCardBackground != null) {
			this.wideCardBackground.setCallback(null);
			this.wideCardBackground = null;
		}
		if (this.cardBackground != null) {
			this.cardBackground.setCallback(null);
			this.cardBackground = null;
		}
		if (this.priceBackground != null) {
			this.priceBackground.setCallback(null);
			this.priceBackground = null;
		}
		if (this.wideFocusBackground != null) {
			this.wideFocusBackground.setCallback(null);
			this.wideFocusBackground = null;
		}
		if (this.focusBackground != null) {
			this.focusBackground.setCallback(null);
			this.focusBackground = null;
		}
		ViewUtils.unbindDrawables(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// findViewById also searches nested children, so the parent check limits the overlay to
		// the one added directly to this card.
		RelativeLayout focus = (RelativeLayout) v.findViewById(999);
		if (focus != null && focus.getParent()==v) {
			int actionType = event.getAction();
			// DOWN shows the overlay and UP or CANCEL hides it. MOVE and other actions leave it
			// unchanged, so sliding off a card keeps it highlighted until the gesture ends or is
			// cancelled.
			if (actionType == MotionEvent.ACTION_DOWN) {
				focus.setVisibility(View.VISIBLE);
			} else if (actionType == MotionEvent.ACTION_CANCEL || actionType == MotionEvent.ACTION_UP) {
				focus.setVisibility(View.INVISIBLE);
			}
		}
		// Returning false leaves the event unconsumed, so the card's click listener still receives
		// the tap.
		return false;
	}

}
