/*
 * Shows a reward ad panel that slides over the activity's content view from the top or bottom
 * edge. startContent reads the position preference and calls onStart, which sets the scale and
 * runs ToastAdResourceLoader. Its command 12 event builds adView, which attachView needs before it
 * adds and slides the panel. Taps reach an AdClickRequest (command 11), whose success sends a
 * click TrackingRequest (command 10), whose reply opens the link, records adwall items and moves
 * the panel. onStop and a rotation remove the panel and notify closed. ToastAdSlideAnimator,
 * ToastAdTouchListener and ToastAdAutoHideTask share the slide fields.
 */
package com.fsn.cauly.mraview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

public class ToastAd extends AdBase implements AdEventListener,
    com.fsn.cauly.blackdragoncore.controls.OrientationListener,
    com.fsn.cauly.blackdragoncore.controls.AdInfoDialogListener {

  /**
   * Set by onStart from the screen shape; onLayoutChanged treats a mismatch with the current shape
   * as a rotation.
   */
  boolean landscape = false;
  /**
   * Multiplier used by scaleDp; onStart sets it to the shorter screen side over 720, e.g. 1080 /
   * 720 = 1.5, and leaves it at 1 when screenSize is missing or not positive.
   */
  double scale = 1;

  View adView;

  /**
   * Id that buildView gives the root layout; attachView, onStop and ToastAdAutoHideTask find the
   * panel in the content view by it.
   */
  final int containerId = 99179;

  /**
   * Read from the TOAST_TOP preference in startContent, false by default; picks top or bottom
   * anchoring for layout, slide direction, click dialog and auto-hide.
   */
  boolean topPosition = false;
  /**
   * Set by expand and cleared by collapse as soon as the slide starts, not when it ends; read by
   * the touch listener and the auto-hide task.
   */
  boolean expanded = false;
  /**
   * True when adItem has a non-empty backgroundImageUrl; buildView then loads that URL into the
   * frame instead of frameTop or frameBottom.
   */
  boolean hasBackgroundImage = false;
  /**
   * Set by buildView when adItem.layoutType is 3; switches the ad area to the bundled nine-patch
   * and adds the icon, title and description views.
   */
  boolean useLargeLayout = false;
  /**
   * Set at the end of attachView; onLayoutChanged ignores layout changes until then.
   */
  boolean isShown = false;

  /**
   * Fills the drawable fields in the background; onEvent clears the reference after any event and
   * onStop cancels it.
   */
  ToastAdResourceLoader resourceLoader;

  Handler uiHandler;
  /**
   * Posted on uiHandler by attachView when autoHideSeconds is positive.
   */
  Runnable autoHideTask = new ToastAdAutoHideTask(this);

  // 배경 비트맵들
  NinePatchDrawable innerShadow;
  NinePatchDrawable adAreaBackground;
  NinePatchDrawable rewardAreaBackground;
  Drawable appIcon;
  Drawable frameTop;
  Drawable frameBottom;
  Drawable rewardIcon;

  /**
   * Slide geometry: expand ends at topMargin startTop and collapse at startTop + slideDistance;
   * targetTop and stepsLeft describe the slide in progress and are read by ToastAdSlideAnimator.
   */
  int startTop;
  int targetTop;
  int slideDistance;
  Handler animHandler = new Handler();
  int stepsLeft;



  public ToastAd(AdContext context, AdConfig config) {
    super(context, config);

  }

  // === 헬퍼: dp 스케일링 ===
  int scaleDp(int value) {
    // Math.round gives a long that is cast back to int; e.g. 660 at scale 1.5 gives 990, and 281
    // gives 421.5, rounded to 422.
    return (int) Math.round(value * scale);
  }

  @Override
  public void startContent(AdItem item) {
    if (item != null) {
      this.adItem = item;
    }

    uiHandler = new Handler();

    topPosition = com.fsn.cauly.blackdragoncore.utils.PreferenceUtil.getBoolean(adContext.context, "TOAST_TOP", false);

    onStart();
  }

  @Override
  public void stopContent() {
    onStop();
  }

  @Override
  protected void onStart() {

    com.fsn.cauly.blackdragoncore.utils.Logger
        .log(
            com.fsn.cauly.blackdragoncore.utils.LogLevel.Debug,
            "Start ToastAd content " + adItem.title
        );

    // Scales by the shorter side: 1080x1920 gives landscape false and scale 1.5, 1920x1080 gives
    // landscape true and the same 1.5.
    if (screenSize != null && screenSize.x > 0 && screenSize.y > 0) {
      if (screenSize.x < screenSize.y) {
        landscape = false;
        scale = screenSize.x / 720.0;
      } else {
        landscape = true;
        scale = screenSize.y / 720.0;
      }
    }

    if (adItem != null) {
      if (adItem.backgroundImageUrl != null && !TextUtils.isEmpty(adItem.backgroundImageUrl)) {
        this.hasBackgroundImage = true;
      }
    }

    // The result comes back to onEvent as command 12, which builds adView, so attachView must not
    // run before that.
    this.resourceLoader = new ToastAdResourceLoader(this);
    this.resourceLoader.setCommand(12);
    this.resourceLoader.setExecutor(adContext.executor);
    this.resourceLoader.setListener(this);
    this.resourceLoader.execute();
  }

  @Override
  public void attachView() {
    Activity activity = (Activity) adContext.context;

    ViewGroup root = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);

    if (root == null) {
      root = (FrameLayout) getRootView().findViewById(android.R.id.content);
    }

    if (root != null) {
      if (root.findViewById(containerId) != null) {
        root.removeView(root.findViewById(containerId));
      }
    }

    FrameLayout.LayoutParams adParams
        = new FrameLayout.LayoutParams(
        scaleDp(660),
        scaleDp(260)
    );

    // Centres the panel: at screen width 1080 and scale 1.5 the margin is (1080 - 990) / 2 = 45.
    adParams.leftMargin = (com.fsn.cauly.blackdragoncore.utils.DisplayUtil.getScreenWidth(activity) - scaleDp(660)) / 2;
    adParams.gravity = Gravity.TOP;
    adParams.width = scaleDp(660);
    adParams.height = scaleDp(280);

    // At scale 1.5 this is 360 px, so moving the full distance leaves 60 px, the scaled 40 units,
    // of the 420 px panel on screen.
    slideDistance = scaleDp(280 - 40);

    int screenHeight = com.fsn.cauly.blackdragoncore.utils.DisplayUtil.getScreenHeight(activity);
    int systemBarsHeight = com.fsn.cauly.blackdragoncore.utils.DisplayUtil.getStatusBarHeight(activity.getWindow()) +
        com.fsn.cauly.blackdragoncore.utils.DisplayUtil.getNavigationBarHeight(activity.getWindow());
    // Usable height excludes the status and navigation bars, e.g. 1920 - 60 - 120 = 1740.
    int usableHeight = screenHeight - systemBarsHeight;

    if (root != null) {
      // After addView the view holds adParams as its layout params, so the topMargin set below is
      // the margin the slide animator starts from.
      root.addView(adView, adParams);

    }
    // 애니메이션
    if (topPosition) {
      // Top: the panel starts at -slideDistance with only its bottom 40 units showing, and
      // collapse slides it down to 0, fully visible.
      startTop = -slideDistance;
      adParams.topMargin = startTop;
      collapse();
    } else {
      // Bottom: the first margin shows only the panel's top 40 units and expand slides it up to
      // startTop; with usable height 1740 at scale 1.5, 1680 moves to 1320.
      startTop = usableHeight - scaleDp(280);
      adParams.topMargin = usableHeight - scaleDp(40);
      expand();
    }

    // Seconds to milliseconds, e.g. 5 posts the task after 5000 ms; zero or negative posts
    // nothing.
    if (adItem.autoHideSeconds > 0) {
      uiHandler.postDelayed(autoHideTask, adItem.autoHideSeconds * 1000);
    }

    this.isShown = true;
  }

  @Override
  protected void onStop() {

    com.fsn.cauly.blackdragoncore.utils.Logger
        .log(
            com.fsn.cauly.blackdragoncore.utils.LogLevel.Debug,
            "Stop ToastAd content"
        );

    Activity activity = (Activity) adContext.context;

    ViewGroup root = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);

    if (root == null) {
      root = (FrameLayout) getRootView().findViewById(android.R.id.content);
    }

    if (root != null) {
      if (root.findViewById(containerId) != null) {
        root.removeView(root.findViewById(containerId));
      }
    }

    // Cancels a load still in progress and drops the reference before notifyClosed reports the
    // close.
    if (resourceLoader != null) {
      resourceLoader.cancel();
      resourceLoader = null;
    }

    notifyClosed();
  }


  @Override
  public void onEvent(AdEvent evt) {

    // Each request was tagged with a command number: 12 from the resource loader, 11 from
    // AdClickRequest, 10 from the click TrackingRequest.
    switch (evt.getCommand()) {
      case 12:
        int retCode = evt.getResultCode();
        if (retCode == 0) {
          com.fsn.cauly.blackdragoncore.utils.Logger.log(
              com.fsn.cauly.blackdragoncore.utils.LogLevel.Debug,
              "loadResource success");
          // Built only after loading succeeds because buildView uses the loaded drawables.
          adView = buildView();
          notifyLoaded();
        } else {
          com.fsn.cauly.blackdragoncore.utils.Logger.log(
              com.fsn.cauly.blackdragoncore.utils.LogLevel.Debug,
              "loadResource fail");
          notifyFailed(retCode, "Failed to load AD image");
        }
        break;
      case 11:
        AdClickRequest adClickRequest = (AdClickRequest) evt;
        // A non-negative status chains a click TrackingRequest, answered here as command 10; a
        // negative one shows the server's message in a dialog.
        if (adClickRequest.getStatus() >= 0) {
          TrackingRequest req =
              new TrackingRequest(adContext,
                  "click",
                  getAdItem().adId + "",
                  getAdItem().trackingCode + "");
          req.setCommand(10);
          req.setListener(this);
          req.execute();
        } else {
          ToastAd.showMessageDialog(adContext.context, adClickRequest.getMessage());
        }
        break;
      case 10:
        AdItem item = this.getAdItem();

        boolean isAppScheme = (item.clickType == 2);

        if (!isAppScheme) {
          // we would try to play store uri

          if (!TextUtils.isEmpty(item.linkUrl)) {
            try {
              IntentLauncher.launch(
                  (Activity) adContext.context,
                  item,
                  item.linkUrl.replace("https://play.google.com/store/apps/", "market://"),
                  "");

            } catch (Exception ex) {
              // If the launch throws, opens the store details page for item.packageName in a new
              // task instead.
              String marketUrl = "market://details?id=" + item.packageName;
              Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              adContext.context.startActivity(intent);
            }
          }
        }

        // Adwall items are stored as "package::adId::trackingCode"; the lookup matches on the
        // "package::adId::" prefix so repeated clicks are not stored twice.
        if (item.itemType == 3) {
          // Record the adwall item unless it is already tracked
          ArrayList<String> trackCodeList = com.fsn.cauly.blackdragoncore.utils.PreferenceUtil.getStringList(
              adContext.context
              , "KEY_ADWALL_TRACK_ITEMS");

          // Scans for an entry with the same package and adId prefix; the list is saved back only
          // when a new entry is added.
          boolean found = false;

          Iterator<String> iter = trackCodeList.iterator();
          while (iter.hasNext()) {
            if (iter.next().startsWith(item.packageName + "::" + item.adId + "::")) {
              found = true;
              break;
            }
          }

          if (!found) {
            trackCodeList.add(item.packageName + "::" + item.adId + "::" + item.trackingCode);

            com.fsn.cauly.blackdragoncore.utils.PreferenceUtil.putStringList(adContext.context,
                "KEY_ADWALL_TRACK_ITEMS",
                trackCodeList);
          }
        }

        // After a click the panel moves to the position showing only its 40-unit edge: expand for
        // top, collapse for bottom.
        if (this.topPosition) {
          expand();
        } else {
          collapse();
        }

        if (isAppScheme) {
          notifyClicked();
        }

        break;
    }


    // Runs after every command, so click events also clear the loader reference.
    this.resourceLoader = null;
  }


  View buildView() {

    // Builds baseLayer (660x280) holding frameLayer (660x260), which holds adPlate (660x226) with
    // the ad area, inner shadow and reward badge; a 140x40 touch handle and an OrientationWatcher
    // sit beside the frame.
    if (adItem.layoutType == 3) {
      useLargeLayout = true;
    }

    RelativeLayout baseLayer = new RelativeLayout(adContext.context);
    RelativeLayout.LayoutParams baseParams = new RelativeLayout.LayoutParams(
        scaleDp(660), scaleDp(280)
    );
    baseParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    baseLayer.setLayoutParams(baseParams);

    // 베이스 프레임
    RelativeLayout frameLayer = new RelativeLayout(adContext.context);
    RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(
        scaleDp(660), scaleDp(260)
    );
    frameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    // Top: the frame sits at the top and the handle below it at 240; bottom: the frame is pushed
    // down 20 and the handle stays at 0.
    if (topPosition) {

    } else {
      frameParams.topMargin = scaleDp(20);
    }
    frameLayer.setLayoutParams(frameParams);

    if (hasBackgroundImage) {
      ImageLoader.getInstance(adContext.context).loadBackground(adItem.backgroundImageUrl, frameLayer);
    } else {
      if (topPosition) {
        frameLayer.setBackgroundDrawable(frameTop);
      } else {
        frameLayer.setBackgroundDrawable(frameBottom);
      }
    }

    // 광고 레이어
    RelativeLayout adPlate = new RelativeLayout(adContext.context);
    RelativeLayout.LayoutParams adPlateParams = new RelativeLayout.LayoutParams(
        scaleDp(660), scaleDp(226)
    );
    adPlateParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    if (topPosition) {

    } else {
      adPlateParams.topMargin = scaleDp(36);
    }
    adPlate.setLayoutParams(adPlateParams);

    // 이미지 레이어
    View adArea = new View(adContext.context);
    RelativeLayout.LayoutParams adAreaParams = new RelativeLayout.LayoutParams(
        scaleDp(592), scaleDp(226)
    );
    adAreaParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    adArea.setLayoutParams(adAreaParams);

    // Normal layout shows the ad image across the area; the large layout shows the bundled
    // nine-patch here and puts imageUrl into the icon view below.
    if (!useLargeLayout) {
      ImageLoader.getInstance(adContext.context).loadBackground(adItem.imageUrl, adArea);
    } else {
      adArea.setBackgroundDrawable(adAreaBackground);
    }
    adPlate.addView(adArea);

    setOnAdClick(adArea);

    // 인너 쉐도우 레이어
    View imgSha = new View(adContext.context);
    RelativeLayout.LayoutParams imgShaParams = new RelativeLayout.LayoutParams(
        scaleDp(592), scaleDp(226)
    );
    imgShaParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

    imgSha.setLayoutParams(imgShaParams);

    imgSha.setBackgroundDrawable(innerShadow);
    adPlate.addView(imgSha);

    LinearLayout rewardArea = new LinearLayout(adContext.context);
    rewardArea.setBackgroundDrawable(rewardAreaBackground);
    RelativeLayout.LayoutParams rewardAreaParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, scaleDp(40)
    );
    rewardAreaParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    rewardAreaParams.rightMargin = scaleDp(54);
    rewardAreaParams.topMargin = scaleDp(7);
    rewardArea.setLayoutParams(rewardAreaParams);

    adPlate.addView(rewardArea);

    ImageView rewardIconView = new ImageView(adContext.context);
    rewardIconView.setImageDrawable(this.rewardIcon);
    // Keeps the bundled reward icon unless an http or https URL is given.
    if (!TextUtils.isEmpty(adItem.rewardIconUrl) && adItem.rewardIconUrl.startsWith("http")) {
      ImageLoader.getInstance(adContext.context).loadImage(adItem.rewardIconUrl, rewardIconView);
    }

    TextView rewardText = new TextView(adContext.context);
    rewardText.setText(adItem.rewardAmount + "");
    rewardText.setTextColor(Color.WHITE);
    // Text sizes are in pixels already scaled, so 30 at scale 1.5 gives 45 px.
    rewardText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDp(30));

    LinearLayout.LayoutParams rewardIconViewParams = new LinearLayout.LayoutParams(
        scaleDp(30), scaleDp(30)
    );
    rewardIconViewParams.leftMargin = scaleDp(14);
    rewardIconViewParams.gravity = Gravity.CENTER_VERTICAL;
    rewardArea.addView(rewardIconView, rewardIconViewParams);

    LinearLayout.LayoutParams rewardTextParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
    );
    rewardTextParams.leftMargin = scaleDp(12);
    rewardTextParams.rightMargin = scaleDp(12);
    rewardTextParams.gravity = Gravity.CENTER_VERTICAL;
    rewardArea.addView(rewardText, rewardTextParams);


    // 큰 베너 레이어
    if (useLargeLayout) {
      ImageView appImageLarge = new ImageView(adContext.context);
      appImageLarge.setScaleType(ImageView.ScaleType.FIT_XY);
      RelativeLayout.LayoutParams appImageLargeParams = new RelativeLayout.LayoutParams(scaleDp(143), scaleDp(143));
      appImageLargeParams.leftMargin = scaleDp(88);
      appImageLargeParams.topMargin = scaleDp(52);

      ImageLoader.getInstance(adContext.context).loadImage(adItem.imageUrl, appImageLarge);
      appImageLarge.setBackgroundDrawable(appIcon);
      adPlate.addView(appImageLarge, appImageLargeParams);

      TextView appNameLarge = new TextView(adContext.context);
      appNameLarge.setLines(2);
      appNameLarge.setIncludeFontPadding(false);
      appNameLarge.setText(adItem.title);
      appNameLarge.setTextColor(Color.WHITE);
      appNameLarge.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDp(34));
      RelativeLayout.LayoutParams appNameLargeParams = new RelativeLayout.LayoutParams(scaleDp(320), ViewGroup.LayoutParams.WRAP_CONTENT);
      appNameLargeParams.leftMargin = scaleDp(253);
      appNameLargeParams.topMargin = scaleDp(52);

      adPlate.addView(appNameLarge, appNameLargeParams);

      TextView appDescLarge = new TextView(adContext.context);
      appDescLarge.setLines(2);
      appDescLarge.setIncludeFontPadding(false);
      appDescLarge.setText(adItem.description);
      appDescLarge.setTextColor(Color.WHITE);
      appDescLarge.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDp(22));
      RelativeLayout.LayoutParams appDescLargeParams = new RelativeLayout.LayoutParams(scaleDp(320), ViewGroup.LayoutParams.WRAP_CONTENT);
      appDescLargeParams.leftMargin = scaleDp(253);
      appDescLargeParams.topMargin = scaleDp(143);

      adPlate.addView(appDescLarge, appDescLargeParams);

    }

    frameLayer.addView(adPlate);
    baseLayer.setId(containerId);
    baseLayer.addView(frameLayer);

    ImageView buttonView = new ImageView(adContext.context);
    RelativeLayout.LayoutParams buttonViewParams = new RelativeLayout.LayoutParams(
        scaleDp(140), scaleDp(40)
    );
    buttonViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    if (topPosition) {
      buttonViewParams.topMargin = scaleDp(260 - 20);
    }

    buttonView.setOnTouchListener(new ToastAdTouchListener(this));

    // Receives this as the OrientationListener whose onLayoutChanged removes the panel on
    // rotation.
    baseLayer.addView(new com.fsn.cauly.blackdragoncore.controls.OrientationWatcher(adContext.context, this));
    baseLayer.addView(buttonView, buttonViewParams);

    return baseLayer;
  }

  void collapse() {
    expanded = false;
    animate(startTop, startTop + slideDistance, 10);
  }

  void expand() {
    expanded = true;
    animate(startTop + slideDistance, startTop, 10);
  }

  /**
   * Stores the frame count and end position in fields the animator reads and splits the distance
   * into equal integer steps, e.g. 360 over 10 frames is 36 per step, while 365 gives 36 and
   * leaves 5 for the final snap to targetTop; the steps start from the current margin, not from
   * startTopPos.
   */
  private void animate(int startTopPos, int stopTopPos, int frameCount) {
    stepsLeft = frameCount;
    targetTop = stopTopPos;

    // down is true when the margin shrinks, which moves the panel up the screen.
    boolean down = startTopPos > stopTopPos;
    int progressTopPos = down ? ((startTopPos - stopTopPos) / frameCount)
        : ((stopTopPos - startTopPos) / frameCount);

    Runnable updateTask = new ToastAdSlideAnimator(this, down, progressTopPos);

    // First frame runs 10 ms later on animHandler; each frame reposts itself.
    animHandler.postDelayed(updateTask, 10);
  }

  @Override
  public boolean isStandalone() {
    return true;
  }

  @Override
  public boolean needsActivity() {
    return true;
  }

  @Override
  public boolean isBanner() {
    return false;
  }

  @Override
  public boolean isInterstitial() {
    return false;
  }


  public void setOnAdClick(View view) {
    view.setOnClickListener(new ToastAdClickListener(this));
  }


  public static void showMessageDialog(Context ctx, String msg) {
    AlertDialog.Builder dlgBldr = new AlertDialog.Builder(ctx);
    dlgBldr.setMessage(msg);
    dlgBldr.setNeutralButton("OK", new NoOpDialogClickListener());
    if (ctx != null && !((Activity) ctx).isFinishing()) {
      dlgBldr.show();
    }
  }

  @Override
  public void onDialogClose(Dialog d) {

  }

  /**
   * Confirming the info dialog sends the click request with source "toast" as command 11, the same
   * path clickType 2 takes straight from a tap.
   */
  @Override
  public void onDialogClick(Dialog d) {
    if (this.getAdItem() != null) {
      AdClickRequest adClickRequest = new AdClickRequest(
          adContext, this.getAdItem().adId, "toast");
      adClickRequest.setCommand(11);
      adClickRequest.setPackageName(getAdItem().packageName);
      adClickRequest.setListener(this);
      adClickRequest.execute();
    }
  }


  @Override
  public void onLayoutChanged() {
    if (this.isShown) {
      Point pt = com.fsn.cauly.blackdragoncore.utils.DisplayUtil.getScreenSize(this.getContext());
      boolean orientationChanged = (pt.x > pt.y) != this.landscape;

      if (orientationChanged) {
        // stopContent also notifies that the ad closed.
        this.stopContent();
      }
    }
  }

  /**
   * Detaches each drawable's callback and drops it, so a later loader run reloads them, then
   * passes this to ViewUtil.recycle.
   */
  @Override
  public void releaseResources() {
    if (innerShadow != null) {
      innerShadow.setCallback(null);
      innerShadow = null;
    }

    if (adAreaBackground != null) {
      adAreaBackground.setCallback(null);
      adAreaBackground = null;
    }

    if (rewardAreaBackground != null) {
      rewardAreaBackground.setCallback(null);
      rewardAreaBackground = null;
    }

    if (appIcon != null) {
      appIcon.setCallback(null);
      appIcon = null;
    }

    if (frameTop != null) {
      frameTop.setCallback(null);
      frameTop = null;
    }

    if (frameBottom != null) {
      frameBottom.setCallback(null);
      frameBottom = null;
    }

    if (rewardIcon != null) {
      rewardIcon.setCallback(null);
      rewardIcon = null;
    }

    com.fsn.cauly.blackdragoncore.utils.ViewUtil.recycle(this);
  }
}
