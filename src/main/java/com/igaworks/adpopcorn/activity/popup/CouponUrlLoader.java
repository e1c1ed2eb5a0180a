/*
 * Runnable that loads the coupon page into the dialog's web view. It builds the request query
 * string, stores the coupon box color in the dialog (the styler's color, or blue when that is 0),
 * and appends the color as a "color" parameter.
 */
package com.igaworks.adpopcorn.activity.popup;

import com.igaworks.adpopcorn.style.AdPOPcornStyler;

class CouponUrlLoader
  implements Runnable
{
  final APDialogCreator.CouponBoxDialog dialog;

  CouponUrlLoader(APDialogCreator.CouponBoxDialog dialog)
  {
      this.dialog = dialog;
  }

  @Override
  public void run()
  {
    String args = this.dialog.requestParameter.buildQueryString(this.dialog.context, 1, "");
    String color;

    if (AdPOPcornStyler.couponBox.couponBoxColor != 0)
    	this.dialog.couponBoxColor = AdPOPcornStyler.couponBox.couponBoxColor;
    else{
    	this.dialog.couponBoxColor = AdPOPcornStyler.couponBox.BLUE_COUPONBOX;
    }

    // Integer.toHexString writes the full ARGB int as lowercase hex without padding, so 0xff0000ff
    // becomes "ff0000ff".
    color = "&color=" + Integer.toHexString(this.dialog.couponBoxColor);

    this.dialog.webView.loadUrl("https://live.adserver.example/adpopcorn/2/Web/contents/view/Coupon" + "?queryString=" + args + color);
  }
}
