/*
 * Callback for the advertising-ID lookup started by DeviceIdFetchTask: it logs the received ad
 * info through the coupon dialog's logger, then loads the coupon page.
 */
package com.igaworks.adpopcorn.activity.popup;

import com.igaworks.core.AdvertisingIdClient;

class AdIdResultListener implements AdvertisingIdClient.ADIDCallbackListener
{
  final DeviceIdFetchTask task;

  AdIdResultListener(DeviceIdFetchTask t)
  {
      this.task = t;
  }

  @Override
  public void onResult(AdvertisingIdClient.AdInfo adInfo)
  {
    this.task.dialog.logger.log("CouponBoxDialog", "onResult, adInfo : " + adInfo, 2);
    this.task.dialog.loadCouponPage();
  }
}
