/*
 * Shows one offerwall item as a centred box over a half-transparent black backdrop. The box holds
 * a prompt line, the item icon, title, type label, reward price, scrollable description, and
 * cancel and install buttons. showItem stores the item, and start works out a scale from the
 * configured screen size and then runs a DetailLoader that reports back through onLoadResult. On
 * success, buildLayout chooses the landscape or the portrait builder. Every size is a design pixel
 * value passed through scaleValue, and the drawable fields that the builders read are released
 * again in onDetachedFromWindow.
 */
package com.fsn.cauly.mraview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fsn.cauly.blackdragoncore.utils.BitmapUtil;
import com.fsn.cauly.blackdragoncore.utils.LogLevel;
import com.fsn.cauly.blackdragoncore.utils.Logger;

import java.util.zip.ZipFile;

public class OfferwallDetailView extends AdBase implements AdWallFeatures
{
    OfferwallListener listener;
    /**
     * The loader currently running, or null; start cancels any old one, and stop and onLoadResult
     * both reset it to null.
     */
    DetailLoader contentLoader;
    /**
     * Backgrounds read by the layout builders; a field that is still null leaves its view with no
     * background drawable.
     */
    NinePatchDrawable cancelBackground;
    NinePatchDrawable installBackground;
    NinePatchDrawable pressedBackground;
    NinePatchDrawable boxBackground;
    NinePatchDrawable labelBackground;
    Drawable dividerBackground;
    /**
     * Default image for the price icon; a thumbnail URL starting with "http" replaces it through
     * ImageLoader.
     */
    Bitmap iconBitmap;
    /**
     * Picks buildLandscapeLayout over buildPortraitLayout; start sets it.
     */
    boolean landscape;
    /**
     * Ratio of the shorter configured screen side to 1080, used by scaleValue; it stays at 1.0
     * until start sees a positive width and height.
     */
    double scale;

    public OfferwallDetailView(AdContext context, AdConfig config)
    {
        super(context, config);
        this.landscape = false;
        this.scale = 1.0D;
    }

    public void setListener(OfferwallListener listener)
    {
        this.listener = listener;
    }

    /**
     * Rounds to the nearest pixel; at scale 720/1080 ≈ 0.667, scaleValue(1334) = round(889.3) =
     * 889 and scaleValue(4) = round(2.67) = 3.
     */
    private int scaleValue(int value) {
        return (int) Math.round(value * this.scale);
    }

    /**
     * Both sides are resized by the same scale with filtering on, and null is returned when
     * BitmapUtil yields no bitmap for the entry.
     */
    final Bitmap loadScaledBitmap(ZipFile zipFile, String entryPath) {
        Bitmap original = BitmapUtil.loadFromZip(zipFile, entryPath);
        if (original == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(original, this.scaleValue(original.getWidth()), this.scaleValue(original.getHeight()), true);
    }

    @Override
    public void showItem(AdItem adItem) {
        // A null item keeps the previous one, so showItem(null) reloads and rebuilds for the last
        // item shown.
        if (adItem != null) {
            this.adItem = adItem;
        }
        this.start();
    }

    @Override
    public void release() {
        this.stop();
    }

    @Override
    protected void start() {
        Logger.log(LogLevel.Debug, "Start offerwall detail content");

        // Scale relative to a 1080px reference on the shorter screen side
        if (this.adConfig != null && this.adConfig.x > 0 && this.adConfig.y > 0) {
            // For example, 720x1280 gives portrait at scale 0.667, and 1920x1080 gives landscape
            // at scale 1.0; equal sides count as landscape.
            if (this.adConfig.x < this.adConfig.y) {
                this.scale = this.adConfig.x / 1080.0;
            } else {
                this.landscape = true;
                this.scale = this.adConfig.y / 1080.0;
            }
        }

        // Each start cancels a pending loader and creates a fresh one, and this view receives its
        // result in onLoadResult.
        if (this.contentLoader != null) {
            this.contentLoader.cancel();
        }
        // The placement code and this view as listener are both set before load() is called.
        this.contentLoader = new DetailLoader(this);
        this.contentLoader.setPlacementCode(this.adContext.placementCode);
        this.contentLoader.setListener(this);
        this.contentLoader.load();
    }

    @Override
    public void onPause() {

    }

    @Override
    protected void stop() {
        // Cancels and drops the current loader; it does nothing when no loader is running.
        Logger.log(LogLevel.Debug, "Stop offerwall content");
        if (this.contentLoader != null) {
            this.contentLoader.cancel();
            this.contentLoader = null;
        }
    }

    @Override
    public void onLoadResult(AdEvent adEvent) {
        int resultCode = adEvent.getResultCode();
        // Only result code 0 counts as success; any other code goes to notifyLoadFailed together
        // with a fixed message.
        if (resultCode == 0) {
            Logger.log(LogLevel.Debug, "loadResource success");
            this.buildLayout();
            this.onContentReady();
        } else {
            Logger.log(LogLevel.Debug, "loadResource fail");
            this.notifyLoadFailed(resultCode, "Failed to load AD image");
        }

        // Reset on both paths, so a later stop does not cancel a loader that has already finished.
        this.contentLoader = null;
    }

    void buildLayout()
    {
        // Old children are removed first, so a second successful load replaces the layout instead
        // of adding a second box.
        removeAllViews();
        setBackgroundColor(Color.BLACK);
        // setBackgroundColor installs a color drawable, and alpha 128 of 255 makes the black
        // backdrop about half transparent.
        getBackground().setAlpha(128);

        RelativeLayout relativeLayout = new RelativeLayout(this.adContext.context);
        // -1 is MATCH_PARENT, so the holder fills this view and the box can centre itself inside
        // it.
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        this.addView(relativeLayout);

        if (this.landscape)
        {
            relativeLayout.addView(this.buildLandscapeLayout());
        } else
        {
            relativeLayout.addView(this.buildPortraitLayout());
        }
    }

    /**
     * Builds a 1334x882 design-pixel box with the prompt and a divider on top, then two columns: a
     * 442-wide left column with the icon, title, type label and price, and a right column with the
     * description and buttons.
     */
    View buildLandscapeLayout()
    {
        LinearLayout root = new LinearLayout(this.adContext.context);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(this.scaleValue(1334), this.scaleValue(882));
        rootParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        root.setLayoutParams(rootParams);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundDrawable(this.boxBackground);

        TextView headerText = new TextView(this.adContext.context);
        headerText.setGravity(Gravity.CENTER);
        // The prompt is built from statusLabel of the item type, so this layout ignores
        // adItem.resultText.
        headerText.setText(statusLabel(this.adItem.type) + " 완료 후 지급됩니다.");
        headerText.setTextColor(Color.BLACK);
        headerText.setSingleLine(true);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleValue(52));

        root.addView(headerText, new LinearLayout.LayoutParams(-1, this.scaleValue(132)));

        LinearLayout divider = new LinearLayout(this.adContext.context);
        divider.setBackgroundDrawable(this.dividerBackground);

        // The divider is 1254 wide with a 40 left margin, which leaves 40 on each side of the 1334
        // box.
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(this.scaleValue(1254), this.scaleValue(4));
        dividerParams.leftMargin = this.scaleValue(40);

        root.addView(divider, dividerParams);

        LinearLayout content = new LinearLayout(this.adContext.context);

        LinearLayout detailArea = new LinearLayout(this.adContext.context);
        detailArea.setOrientation(LinearLayout.VERTICAL);

        ImageView iconImage = new ImageView(this.adContext.context);
        iconImage.setScaleType(ImageView.ScaleType.FIT_XY);

        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(this.scaleValue(214), this.scaleValue(214));
        iconParams.topMargin = this.scaleValue(40);
        iconParams.leftMargin = this.scaleValue(80);

        // The icon comes from adItem.iconUrl through the shared ImageLoader instance.
        ImageLoader.getInstance(this.adContext.context).loadImage(this.adItem.iconUrl, iconImage);
        detailArea.addView(iconImage, iconParams);

        TextView titleText = new TextView(this.adContext.context);
        titleText.setText("" + this.adItem.title);
        titleText.setTextColor(Color.BLACK);
        titleText.setLines(2);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleValue(52));

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2);
        titleParams.topMargin = this.scaleValue(56);
        titleParams.leftMargin = this.scaleValue(80);
        titleParams.rightMargin = this.scaleValue(40);

        detailArea.addView(titleText, titleParams);

        TextView typeLabel = new TextView(this.adContext.context);
        typeLabel.setText(statusLabel(this.adItem.type) + "형");
        typeLabel.setGravity(Gravity.CENTER);
        typeLabel.setBackgroundDrawable(this.labelBackground);
        typeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleValue(28));

        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(this.scaleValue(114), this.scaleValue(52));
        labelParams.topMargin = this.scaleValue(40);
        labelParams.leftMargin = this.scaleValue(80);
        labelParams.rightMargin = this.scaleValue(40);

        detailArea.addView(typeLabel, labelParams);

        LinearLayout priceRow = new LinearLayout(this.adContext.context);
        priceRow.setOrientation(LinearLayout.HORIZONTAL);

        ImageView priceIcon = new ImageView(this.adContext.context);
        priceIcon.setImageBitmap(this.iconBitmap);
        priceIcon.setScaleType(ImageView.ScaleType.FIT_XY);

        LinearLayout.LayoutParams priceIconParams = new LinearLayout.LayoutParams(this.scaleValue(50), this.scaleValue(50));
        priceIconParams.leftMargin = this.scaleValue(80);
        priceIconParams.topMargin = this.scaleValue(20);

        priceRow.addView(priceIcon, priceIconParams);
        // Only a thumbnail URL starting with "http", which also covers https, replaces the bundled
        // icon; an empty or other URL keeps iconBitmap.
        if (!TextUtils.isEmpty(this.adItem.thumbnailUrl) && this.adItem.thumbnailUrl.startsWith("http")) {
            ImageLoader.getInstance(this.adContext.context).loadImage(this.adItem.thumbnailUrl, priceIcon);
        }

        TextView priceText = new TextView(this.adContext.context);
        priceText.setText("" + this.adItem.priceText);
        priceText.setTextColor(-551907);
        priceText.setGravity(Gravity.CENTER);
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleValue(74));
        LinearLayout.LayoutParams priceTextParams = new LinearLayout.LayoutParams(-2, -2);
        priceTextParams.leftMargin = this.scaleValue(20);
        // Negative top padding shifts the 74-pixel price text up by 5 design pixels.
        priceText.setPadding(0, -this.scaleValue(5), 0, 0);

        priceRow.addView(priceText, priceTextParams);
        LinearLayout.LayoutParams priceRowParams = new LinearLayout.LayoutParams(-2, -2);
        priceRowParams.topMargin = this.scaleValue(10);
        detailArea.setGravity(Gravity.CENTER_VERTICAL);
        detailArea.addView(priceRow, priceRowParams);

        LinearLayout descriptionArea = new LinearLayout(this.adContext.context);
        descriptionArea.setOrientation(LinearLayout.VERTICAL);

        ScrollView descScroll = new ScrollView(this.adContext.context);
        TextView descText = new TextView(this.adContext.context);
        descText.setText("" + this.adItem.description);
        descText.setTextColor(-8355195);
        descText.setPadding(this.scaleValue(10), this.scaleValue(10), 0, 0);
        descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleValue(40));

        // The description has a fixed 824x420 box, and the ScrollView lets longer text scroll
        // inside it.
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(this.scaleValue(824), this.scaleValue(420));
        descParams.topMargin = this.scaleValue(40);

        descScroll.addView(descText);
        descriptionArea.addView(descScroll, descParams);

        LinearLayout buttonRow = new LinearLayout(this.adContext.context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);

        TextView cancelButton = new TextView(this.adContext.context);
        cancelButton.setText("취소");
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setBackgroundDrawable(this.cancelBackground);
        cancelButton.setTextColor(-551907);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleValue(52));

        buttonRow.addView(cancelButton, new LinearLayout.LayoutParams(this.scaleValue(340), this.scaleValue(134)));

        TextView installButton = new TextView(this.adContext.context);
        installButton.setText(actionLabel(this.adItem.type));
        installButton.setGravity(Gravity.CENTER);
        installButton.setBackgroundDrawable(this.installBackground);
        installButton.setTextColor(Color.WHITE);
        installButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleValue(52));

        LinearLayout.LayoutParams installParams = new LinearLayout.LayoutParams(this.scaleValue(340), this.scaleValue(134));
        installParams.leftMargin = this.scaleValue(40);

        buttonRow.addView(installButton, installParams);
        LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(-2, -2);
        buttonRowParams.topMargin = this.scaleValue(80);

        descriptionArea.addView(buttonRow, buttonRowParams);

        // The left column is fixed at 442, and the right column takes the rest of the row width.
        content.addView(detailArea, new LinearLayout.LayoutParams(this.scaleValue(442), -1));
        content.addView(descriptionArea, new LinearLayout.LayoutParams(-1, -1));

        root.addView(content);

        // Listeners are attached only after both buttons exist; the portrait builder does the
        // same.
        this.setCancelClick(cancelButton);
        this.setInstallClick(installButton);

        return root;
    }

    /**
     * Builds an 882x1378 design-pixel box stacked vertically: prompt, divider, an icon row with
     * title, type label and price, the description, then the buttons.
     */
    View buildPortraitLayout()
    {
        LinearLayout root = new LinearLayout(this.adContext.context);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(this.scaleValue(882), this.scaleValue(1378));
        rootParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        root.setLayoutParams(rootParams);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundDrawable(this.boxBackground);

        TextView statusText = new TextView(this.adContext.context);
        statusText.setGravity(Gravity.CENTER);
        // Unlike the landscape prompt, this uses resultMessage, so the item's own resultText is
        // shown when it is not empty.
        statusText.setText("" + resultMessage(this.adItem.resultText, this.adItem.type));
        statusText.setTextColor(Color.BLACK);
        statusText.setSingleLine(true);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleValue(60));
        root.addView(statusText, new LinearLayout.LayoutParams(-1, this.scaleValue(230)));

        LinearLayout divider = new LinearLayout(this.adContext.context);
        divider.setBackgroundDrawable(this.dividerBackground);

        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(this.scaleValue(802), this.scaleValue(4));
        dividerParams.leftMargin = this.scaleValue(40);

        root.addView(divider, dividerParams);

        LinearLayout infoRow = new LinearLayout(this.adContext.context);

        ImageView iconImage = new ImageView(this.adContext.context);
        iconImage.setScaleType(ImageView.ScaleType.FIT_XY);

        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(this.scaleValue(214), this.scaleValue(214));
        iconParams.leftMargin = this.scaleValue(40);
        iconParams.topMargin = this.scaleValue(8);
        ImageLoader.getInstance(this.adContext.context).loadImage(this.adItem.iconUrl, iconImage);
        infoRow.addView(iconImage, iconParams);

        LinearLayout textInfoLayout = new LinearLayout(this.adContext.context);
        textInfoLayout.setOrientation(LinearLayout.VERTICAL);

        TextView titleText = new TextView(this.adContext.context);
        titleText.setText("" + this.adItem.title);
        titleText.setTextColor(Color.BLACK);
        titleText.setLines(2);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleValue(52));

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2);
        titleParams.leftMargin = this.scaleValue(40);
        titleParams.rightMargin = this.scaleValue(40);
        titleParams.topMargin = this.scaleValue(7);
        textInfoLayout.addView(titleText, titleParams);

        LinearLayout priceRow = new LinearLayout(this.adContext.context);
        priceRow.setOrientation(LinearLayout.HORIZONTAL);

        TextView typeLabel = new TextView(this.adContext.context);
        typeLabel.setText(statusLabel(this.adItem.type) + "형");
        typeLabel.setGravity(Gravity.CENTER);
        typeLabel.setBackgroundDrawable(this.labelBackground);
        typeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleValue(28));

        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(this.scaleValue(114), this.scaleValue(52));
        // A negative top margin raises the type label by 20 design pixels inside the price row.
        labelParams.topMargin = this.scaleValue(-20);
        labelParams.leftMargin = this.scaleValue(40);
        priceRow.addView(typeLabel, labelParams);

        ImageView priceIcon = new ImageView(this.adContext.context);
        priceIcon.setImageBitmap(this.iconBitmap);
        priceIcon.setScaleType(ImageView.ScaleType.FIT_XY);

        LinearLayout.LayoutParams priceIconParams = new LinearLayout.LayoutParams(this.scaleValue(50), this.scaleValue(50));
        priceIconParams.leftMargin = this.scaleValue(20);
        priceIconParams.topMargin = this.scaleValue(20);
        priceRow.addView(priceIcon, priceIconParams);

        if (!TextUtils.isEmpty(this.adItem.thumbnailUrl) && this.adItem.thumbnailUrl.startsWith("http")) {
            ImageLoader.getInstance(this.adContext.context).loadImage(this.adItem.thumbnailUrl, priceIcon);
        }

        TextView priceText = new TextView(this.adContext.context);
        priceText.setText("" + this.adItem.priceText);
        priceText.setTextColor(-551907);
        priceText.setPadding(0, 0, 0, 0);
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleValue(74));

        LinearLayout.LayoutParams priceTextParams = new LinearLayout.LayoutParams(-2, -2);
        priceTextParams.leftMargin = this.scaleValue(20);
        priceText.setPadding(0, -this.scaleValue(5), 0, 0);

        priceRow.addView(priceText, priceTextParams);
        textInfoLayout.addView(priceRow);
        infoRow.addView(textInfoLayout);

        // The info row has a fixed height of 220, just above the 214-pixel icon plus its 8 top
        // margin.
        LinearLayout.LayoutParams infoRowParams = new LinearLayout.LayoutParams(-1, this.scaleValue(220));
        infoRowParams.topMargin = this.scaleValue(66);
        root.addView(infoRow, infoRowParams);

        ScrollView descScroll = new ScrollView(this.adContext.context);
        TextView descText = new TextView(this.adContext.context);
        descText.setText("" + this.adItem.description);
        descText.setTextColor(-8355195);
        descText.setPadding(this.scaleValue(10), this.scaleValue(10), 0, 0);
        descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleValue(40));
        descScroll.addView(descText);

        // The description fills the width less 40 on each side, with a fixed height of 510, and
        // scrolls beyond that.
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(-1, this.scaleValue(510));
        descParams.topMargin = this.scaleValue(80);
        descParams.leftMargin = this.scaleValue(40);
        descParams.rightMargin = this.scaleValue(40);
        root.addView(descScroll, descParams);

        LinearLayout buttonRow = new LinearLayout(this.adContext.context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);

        TextView cancelButton = new TextView(this.adContext.context);
        cancelButton.setText("취소");
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setBackgroundColor(Color.GRAY);
        cancelButton.setBackgroundDrawable(this.cancelBackground);
        cancelButton.setTextColor(-551907);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleValue(52));
        buttonRow.addView(cancelButton, new LinearLayout.LayoutParams(this.scaleValue(340), this.scaleValue(134)));

        TextView installButton = new TextView(this.adContext.context);
        installButton.setText(actionLabel(this.adItem.type));
        installButton.setGravity(Gravity.CENTER);
        installButton.setBackgroundDrawable(this.installBackground);
        installButton.setTextColor(Color.WHITE);
        installButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleValue(52));
        LinearLayout.LayoutParams installParams = new LinearLayout.LayoutParams(this.scaleValue(340), this.scaleValue(134));
        installParams.leftMargin = this.scaleValue(40);
        buttonRow.addView(installButton, installParams);

        LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(-2, -2);
        buttonRowParams.topMargin = this.scaleValue(80);
        // 80 left margin plus 340 + 40 + 340 for the buttons comes to 800, which fits inside the
        // 882 box.
        buttonRowParams.leftMargin = this.scaleValue(80);
        root.addView(buttonRow, buttonRowParams);

        this.setCancelClick(cancelButton);
        this.setInstallClick(installButton);

        return root;
    }

    /**
     * Each button gets a click listener and a touch listener of the matching kind, both
     * constructed with this view.
     */
    private void setCancelClick(View view) {
        view.setOnClickListener(new CancelClickListener(this));
        view.setOnTouchListener(new CancelTouchListener(this));
    }

    private void setInstallClick(View view) {
        view.setOnClickListener(new InstallClickListener(this));
        view.setOnTouchListener(new InstallTouchListener(this));
    }

    @Override
    public boolean hasHeader() {
        return true;
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    /**
     * The box reports itself as not scrollable; only its description scrolls, inside its own
     * ScrollView.
     */
    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public boolean isCached() {
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // setCallback(null) unhooks each drawable from its view, and nulling the field lets it be
        // freed; a later buildLayout on this instance gets null backgrounds unless the fields are
        // filled again. iconBitmap is not cleared here.
        if (this.cancelBackground != null) {
            this.cancelBackground.setCallback(null);
            this.cancelBackground = null;
        }

        if (this.installBackground != null) {
            this.installBackground.setCallback(null);
            this.installBackground = null;
        }

        if (this.pressedBackground != null) {
            this.pressedBackground.setCallback(null);
            this.pressedBackground = null;
        }

        if (this.labelBackground != null) {
            this.labelBackground.setCallback(null);
            this.labelBackground = null;
        }

        if (this.boxBackground != null) {
            this.boxBackground.setCallback(null);
            this.boxBackground = null;
        }

        if (this.dividerBackground != null) {
            this.dividerBackground.setCallback(null);
            this.dividerBackground = null;
        }
    }

    /**
     * Returns s unchanged when it is non-empty. A null or empty s is replaced by a prompt chosen
     * by type: 3 for install, 4 for run, 5 for mission, and a basic label for any other type. So a
     * null resultText with type 4 gives "실행 완료 후 지급됩니다.", and the result is never null.
     */
    private String resultMessage(String s, int type) {
        if (TextUtils.isEmpty(s)) {
            switch(type) {
                case 3:
                    s = "설치 완료 후 지급됩니다.";
                    break;
                case 4:
                    s = "실행 완료 후 지급됩니다.";
                    break;
                case 5:
                    s = "미션 완료 후 지급됩니다.";
                    break;
                default:
                    s = "기본";
                    break;
            }
        }
        return s;
    }

    /**
     * Types 1 and 2 and any unknown type all map to the basic label, and 3 to 5 each have their
     * own label.
     */
    private String statusLabel(int status) {
        switch(status) {
            case 1:
            case 2:
                return "기본";
            case 3:
                return "설치";
            case 4:
                return "실행";
            case 5:
                return "미션";
            default:
                return "기본";
        }
    }

    /**
     * Types 3 and 4 share the install label, 5 gets the join label, and every other type shows the
     * view-ad label.
     */
    private String actionLabel(int action) {
        switch (action) {
            case 1:
            case 2:
                return "광고보기";
            case 3:
            case 4:
                return "설치하기";
            case 5:
                return "참여하기";
            default:
                return "광고보기";
        }
    }
}
