/*
 * Requests the advertising ID for the coupon dialog's context. The AdIdResultListener callback
 * then loads the coupon page; if the request throws, the page is loaded directly so it still
 * appears.
 */
package com.igaworks.adpopcorn.activity.popup;

import com.igaworks.core.DeviceIDManger;

class DeviceIdFetchTask implements Runnable
{
  final APDialogCreator.CouponBoxDialog dialog;

  DeviceIdFetchTask(APDialogCreator.CouponBoxDialog dialog)
  {
      this.dialog = dialog;
  }

  @Override
  public void run()
  {
    try
    {
    	DeviceIDManger.getInstance(this.dialog.context).getAndroidADID(this.dialog.context, new AdIdResultListener(this));
    }
    catch (Exception e)
    {
      e.printStackTrace();
      this.dialog.loadCouponPage();
    }
  }
}
