/*
 * Hosts the app's main activity. It forwards lifecycle events, activity launches and activity
 * results to a FunteroMain instance, and runs in-app purchases through IabHelper. IAP_InitStore
 * has to succeed before any purchase. Its setup callback clears iapLibInitFail and queries the
 * inventory, and each owned purchase is saved under "tid-", "sd-", "sig-" and "proid-" keys in the
 * "fttiap" preferences before it is consumed. A purchase passes the alreadyShownStoreKit and
 * iapLibInitFail guards and may show a confirmation dialog first. It then launches with request
 * code 2012, and that result goes back to mHelper so the listeners can report numeric outcome
 * codes to funteroMain.
 */
package com.dalritra.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;

import com.dalritra.funtero.FunteroMain;
import com.dalritra.gof2d.sys.IStoreActivity;
import com.dalritra.gof2d.utils.GofDialog;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class GoogleActivity extends Activity implements IStoreActivity {

	/**
	 * Stays false until the first onResume, which runs the splash instead of forwarding a resume.
	 */
	protected boolean mAppStarted = false;
	private static final String TAG = "IAPVersion3";

	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    private static final int DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID = 3;
	
	IabHelper mHelper = null;
	/**
	 * consumeKind is 1 while purchases found by an inventory query are being consumed, 2 after a
	 * fresh purchase succeeds, and 0 when idle; consumeCount counts the consumes of kind 1 still
	 * pending.
	 */
	private int consumeKind = 0;
	private int consumeCount = 0;
	private boolean iapLibInitFail = true;
	/**
	 * Set when a purchase flow starts and cleared by every result path; while it is true, both
	 * IAP_Purchase overloads return at once, so only one flow runs at a time.
	 */
	private boolean alreadyShownStoreKit = false;
	private boolean iapWorkPending = false;
	private String iapPendingChargeKey = "";
	/**
	 * Set only after a successful setup, so later IAP_InitStore calls skip startSetup and just
	 * query the inventory again.
	 */
	private boolean alreadyInitialized = false;

	private static GoogleActivity mInstance = null;
	public static GoogleActivity GetInstance () { return mInstance ; }
	
	// Handler
	public Handler mHandler;
	public com.dalritra.funtero.FunteroMain funteroMain ;
	
	/**
	 * funteroMain is created here, before onCreate, so every lifecycle override below can forward
	 * to it.
	 */
	public GoogleActivity(){
		mInstance = this;
		funteroMain = new com.dalritra.funtero.FunteroMain(this);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The rest of the startup work runs only when FunteroMain accepts the creation.
		if(funteroMain.onMainActivityCreated())
		{
			funteroMain.onNewIntent( getIntent() );
			com.dalritra.AppUpdateModule.SharedPreferenceManager.createInstance(this);
			com.dalritra.util.FttImageCacheManager.getInstance().LoadAllImageCache();
			com.dalritra.cpaHandler.AddBrixPopconHdr.Init(this);
		}
	}
	
	 @Override
	 protected void onStart()
	 {
		 super.onStart();
		 funteroMain.onStart();
	 }
	
	@Override
	public void startActivity(Intent intent) {
		// funteroMain is told before any other activity is launched; IAP_Purchase also calls this
		// before the purchase flow opens its own screen.
		funteroMain.onOtherActivityWillBeStarted();
		super.startActivity(intent);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		funteroMain.onOtherActivityWillBeStarted();
		super.startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 2100 is a separate payment path. A RESULT_OK with RESULT_CODE "100" passes
		// the order number to native code and reports event 3, any other code reports 5, and a
		// non-OK result reports 4.
		if(requestCode == 2100 )
		{
			alreadyShownStoreKit = false;
			if (resultCode == RESULT_OK) {
				String payResult = intent.getStringExtra("RESULT_CODE");
				String payOrderNo = intent.getStringExtra("ORDER_NO");
				String payAppParams = intent.getStringExtra("APP_PARAM");
				
				if(payResult.equals("100")  )
				{
					gotTTPVerifyInfo(payOrderNo);
					funteroMain.setStoreKitEvent(3);
				}
				else
				{
					funteroMain.setStoreKitEvent(5);
				}
			} else {
				funteroMain.setStoreKitEvent(4);
			}
		}
		else
		{
			// Other request codes go to funteroMain first, and super only sees them if funteroMain
			// does not handle them. Code 2012 also reaches mHelper in the block below.
			if( ! funteroMain.onActivityResult(requestCode, resultCode, intent) )
			{
				super.onActivityResult(requestCode, resultCode, intent);
			}
		}
		
		// Pass on the activity result to the helper for handling
		if (requestCode == 2010 || requestCode == 2011) {
			
		}
		else if (requestCode == 2012) {
			// A null helper means billing was disposed or never started, so the result is dropped.
			if (mHelper == null) return;
			if (!mHelper.handleActivityResult(requestCode, resultCode, intent)) {
				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to in-app
				// billing...
				super.onActivityResult(requestCode, resultCode, intent);
			}
		}
	}
	

	@Override
	protected void onNewIntent(Intent intent) {
		funteroMain.onNewIntent(intent);
	}
	
	@Override
	protected void onPause()
	{
		// funteroMain is notified both before and after the framework pause, and the session is
		// ended last.
		funteroMain.onPauseBefore();
		super.onPause();
		funteroMain.onPauseAfter();		
		com.dalritra.cpaHandler.AddBrixPopconHdr.EndSession();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();		
		com.dalritra.cpaHandler.AddBrixPopconHdr.StartSession(this);
		// After the first resume, later resumes are forwarded instead of showing the splash again.
		if( ! mAppStarted) { mAppStarted = true; funteroMain.doSplash(); }
		else
		{
			funteroMain.onResume();
		}		
	}

	@Override
	protected void onStop()
	{
		funteroMain.onStop();
		super.onStop();
	}
	
	@Override
	protected void onRestart(){
		funteroMain.onRestart();
		super.onRestart();
	}
	
	@Override
	public void onDestroy() {
		if("3".equals("3") )
		{
		// The helper is disposed and nulled before teardown; each billing listener checks mHelper
		// for null so that late callbacks are ignored.
		if(mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
		}
		funteroMain.onDestroyBefore();
		super.onDestroy();
		funteroMain.onDestroyAfter();
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the default finish on back does not happen unless funteroMain
		// does it.
		funteroMain.onBackPressed();
	}

	@Override
	public boolean onSearchRequested(){
		// Returning false here and in onCreateOptionsMenu turns off the search key and the options
		// menu.
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		return false;
	}
	
	@Override
	public void goDownloadStore(String pid){
		// An empty pid returns without opening the store, but a null pid passes this check.
		if(pid!=null && pid.length() < 1) return;
		
		com.dalritra.gof2d.utils.GofUtil.launchAppStore(this, pid);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
	
	public void IAP_InitStore() {
		Log.d(TAG, "IAP_InitStore #1");
		if("3".equals("3") )
		{
		Log.d(TAG, "IAP_InitStore #2");
		// The helper is created only once and reused by later calls.
		if(mHelper == null) {
			mHelper = new IabHelper(this);
		}
		
		Log.d(TAG, "IAP_InitStore #3");
	    // enable debug logging (for a production application, you should set this to false).
	    mHelper.enableDebugLogging(true);

	    if(alreadyInitialized) {
	       Log.d(TAG, "already initialized." );
	       // A repeat call posts the inventory query to the main activity's UI thread instead of
	       // running setup again.
	       FunteroMain.getMainActivity().runOnUiThread(new Runnable(){
				public void run(){
					IAP_CheckConsume();
				}
			});	    	
	    }
	    else
	    {
		    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	    	   public void onIabSetupFinished(IabResult result) {
	         	  Log.d(TAG, "Setup finished.");
	         	  // On failure a notice dialog with one OK button is shown, its result is ignored,
	         	  // and iapLibInitFail stays true, so later purchases report 1032.
	         	  if (!result.isSuccess()) {
	         		// Oh noes, there was a problem.
	         		Log.e(TAG, "Problem setting up in-app billing: " + result);
	         		GofDialog alert = new GofDialog(GoogleActivity.this, getString(FunteroMain.getResId("string", "notice_title")),
	    		    		getString(FunteroMain.getResId("string", "iap_init_fail")), new GofDialog.IResultListener(){
	    						@Override
	    						public void onDialogResult(int resultCode, Object data) {
	    						}
	    		    });
	    		    alert.show(DialogInterface.BUTTON_POSITIVE, getString(FunteroMain.getResId("string", "btn_ok")) , "");
	    		    iapLibInitFail = true;
	           	  }
	           	  else {
					iapLibInitFail = false;
					alreadyInitialized = true;
	           	    // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
	    	        if (mHelper != null) {
	    				Log.d(TAG, "Setup successful. Querying inventory.");
	    				IAP_CheckConsume();
	                }
	           	  }
	           }
	    	 });
	    }
		}
	}
	
	private void IAP_CheckConsume() {
        // Results arrive in mGotInventoryListener.
        mHelper.queryInventoryAsync(mGotInventoryListener);
	}
	
	private void iapBillingSupported(boolean bSupport) {
		iapLibInitFail = (bSupport == true) ? false :  true;
	}
	
	/**
	 * Clears the one-flow guard and reports a bare event code.
	 */
	private void setIapResult(int ecode)
	{
		alreadyShownStoreKit = false;
		funteroMain.setStoreKitEvent(ecode);
	}
	
	/**
	 * On success the verification data goes to native code before event 3 is raised.
	 */
	private void setIapResult(String signed_data, String signature)
	{
		alreadyShownStoreKit = false;
		gotVerifyInfo( signed_data , signature );
		funteroMain.setStoreKitEvent(3);		
	}
	
	/**
	 * Maps an error code to a localized message and appends the code. For example, 1037 gives the
	 * "iap_ack_fail" text followed by " : 1037", and codes not listed use the service-error text.
	 */
	private void setIapResultWithError(int ecode)
	{
		alreadyShownStoreKit = false;
		String emsg = "";
		switch(ecode)
		{
		case 5:
			emsg = FunteroMain.getResString("string", "iap_is_failed");
			break; 
		case 1032:
			emsg = FunteroMain.getResString("string", "iap_service_err");
			break;
		case 4:
			emsg = FunteroMain.getResString("string", "iap_is_canceled");
			break;
		case 1123:
			emsg = FunteroMain.getResString("string", "iap_etc_err");
			break;
		case 1037:
			emsg = FunteroMain.getResString("string", "iap_ack_fail");
			break;	
		default:
			emsg = FunteroMain.getResString("string", "iap_service_err");
			break;
		}
		emsg += " : " + ecode;
		funteroMain.setStoreKitEventWithMsg(ecode, emsg);
	}
	
	private native void gotVerifyInfo(String signedData, String signature);
	private native void gotTTPVerifyInfo(String orderNo);

	private native void RetrieveIapUnprocessedTransaction(String transactId, String infos);

	@Override
	public boolean IAP_ExistUnprocessedTransaction(){
		boolean bExist = false;
		synchronized (this) {
			SharedPreferences settings = getSharedPreferences("fttiap", 0);
			Map<String,?> datas = settings.getAll();
			if(datas.size() >= 3)
			{
				for(String skey : datas.keySet() )
				{
					RetrieveIapUnprocessedTransaction(skey, datas.get(skey).toString());
				}
				bExist = true;
			}
			else if(datas.size() > 0) {
				SharedPreferences.Editor editor = settings.edit();
				editor.clear();
				editor.commit();
				return false;
			}
		}
		return bExist;
	};
	
	@Override
	public void IAP_RemoveUnprocessedTransaction(String transactId){
		synchronized (this) {
			SharedPreferences settings = getSharedPreferences("fttiap", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.remove("tid-" + transactId);
			editor.remove("sd-" + transactId);
			editor.remove("sig-" + transactId);
			editor.remove("proid-" + transactId);
			editor.commit();
		}
	};
	
	@Override
	public void IAP_Purchase(String transactId, String Charge_key) {
		if(alreadyShownStoreKit) return;
		
		// Without a working billing setup, the purchase fails at once with a 1032 message.
		if(iapLibInitFail) {
			setIapResultWithError(1032);
			return;
		}

		// The guard is set and event 1 is raised before launching. transactId goes in as the extra
		// data that the inventory listener later reads back through getDeveloperPayload.
		alreadyShownStoreKit = true;		
		funteroMain.setStoreKitEvent(1);				
		
		if("3".equals("3") )
		{
		funteroMain.onOtherActivityWillBeStarted();
		mHelper.launchPurchaseFlow(this, Charge_key, 2012,
				mPurchaseFinishedListener, transactId);
		}
	};
	
	/**
	 * Rebuilds a Purchase from its JSON and signature and posts the consume to the main looper. A
	 * JSON parse error is ignored and nothing is consumed.
	 */
	public void IAP_Consume(String originalJson, String signature) {
		final Purchase purchase;
		try {
			purchase = new Purchase(originalJson, signature);
			Handler mMainHandler = new Handler(Looper.getMainLooper());
			mMainHandler.post(new Runnable() {
                public void run() {
                	if (mHelper != null) mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }
            });
		} catch (JSONException e) {
		}
	}
	
	@Override
	public void IAP_Purchase(boolean need_buy_agree, String transactId, String Charge_key, final String itemname, final int price) {
		if(alreadyShownStoreKit) return;

		if(iapLibInitFail) {
			// Unlike the other overload, this path reports 1032 without a message.
			funteroMain.setStoreKitEvent(1032);
			return;
		} 

		iapPendingChargeKey = Charge_key;
		// When agreement is needed, the confirmation dialog is built on the UI thread. ITEM is
		// replaced with the quoted item name and PRICE with the raw integer, so item Gem at 990
		// shows 'Gem' and 990.
		if(need_buy_agree) {
			FunteroMain.getMainActivity().runOnUiThread(new Runnable(){
				public void run(){
					String tTitle = FunteroMain.getResString("string", "notice_title");
					int dollars = price / 100;
					int cents = price % 100 ;
					String tMsg = FunteroMain.getResString("string", "iapagree_contents");
					String sitem = "'" + itemname + "'";					
					String sprice= Integer.toString(price);
					final String ok_name = FunteroMain.getResString("string", "dlg_yes");
					final String can_name = FunteroMain.getResString("string", "dlg_no");
					tMsg = tMsg.replace("ITEM", sitem);						
					tMsg = tMsg.replace("PRICE", sprice);
					GofDialog dlg = new GofDialog(FunteroMain.getMainActivity(), tTitle,
							tMsg, 1, ok_name, can_name, new GofDialog.IResultListener(){
								public void onDialogResult(int resultCode, Object result) 
								{
									 // -1 is the value of DialogInterface.BUTTON_POSITIVE, so only
									 // "yes" continues the purchase; any other result is reported
									 // as cancel code 4.
									 if(resultCode == -1)
									 {
										 IAP_Purchase(transactId,Charge_key);
									 }
									 else
									 {
										 setIapResult(4);
									 }
								}
							});
					dlg.show();
				}
			});
		} else {
			IAP_Purchase(transactId, Charge_key);
		}
	}

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if(mHelper == null) return;
			
			// Is it a failure?
			if (result.isFailure()) {
				Log.e(TAG, "Failed to query inventory: " + result);
				setIapResultWithError(5);

				return;
			}

			Log.d(TAG, "Query inventory was successful.");	
			
			List<Purchase> purchases = inventory.getAllPurchases();
			Log.d(TAG, "get purchases from inventory. purchase info = "+ purchases.toString());
			// All owned purchases are counted so that the consume listener can tell when the last
			// one finishes.
			consumeKind = 1; consumeCount = purchases.size();
			if(consumeCount == 0) {
				/* do nothing */
			} else {
				synchronized (this) {
					SharedPreferences settings = getSharedPreferences("fttiap", 0);
					for (Purchase purchase : purchases) {
						Log.d(TAG, "productIDs name : " + purchase.toString());
						String item_name = purchase.getSku();
						Log.d(TAG, "Store in SharedPreferences. name" + item_name);
						String transactid = purchase.getDeveloperPayload();
						String str = settings.getString("tid-" + transactid, "");
						
						// A purchase whose payload is already stored under its tid- key is
						// skipped, so a repeated query neither saves it again nor consumes it
						// again.
						if(!purchase.getDeveloperPayload().equals(str)){
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("tid-" + transactid, transactid);
							editor.putString("sd-" + transactid, purchase.getOriginalJson());
							editor.putString("sig-" + transactid, purchase.getSignature());
							editor.putString("proid-" + transactid, purchase.getSku());
							// The record is committed before consumeAsync starts, so the purchase
							// data is kept even if the consume fails.
							editor.commit();
							
							Log.d(TAG, "We have " + purchase.getSku() + "Consuming it.");
							// The purchase to consume is looked up in the inventory by its SKU.
							mHelper.consumeAsync(inventory.getPurchase(purchase.getSku()), mConsumeFinishedListener);
						}
					}
				}
			}
			Log.d(TAG, "Initial inventory query finished; enabling main UI.");
		}
	};
	
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if( mHelper == null ) return;
			

			if(result.isSuccess()){
				Log.d(TAG, "Consumption successful. Provisioning.");
				Log.d(TAG, "purchase JSON = " + purchase.getOriginalJson());
				Log.d(TAG, "purchase Signature = " + purchase.getSignature());
				Log.d(TAG, "consumed kind = " + consumeKind + ", consumed count = " + consumeCount);

				// For inventory consumes the counter counts down: with two purchases, kind returns
				// to 0 after the second success. A fresh purchase of kind 2 resets after one
				// consume. The saved records are not removed here.
				if(consumeKind == 1) {
					consumeCount = consumeCount - 1;
					if(consumeCount == 0) {
						consumeKind = 0;
					}
				} else if(consumeKind == 2) {
					consumeKind = 0;
				}
			} else {
				Log.e(TAG, "Error while consuming: " + result);
				// A failed consume reports error 5 and leaves both counters unchanged.
				setIapResultWithError(5);
			}
			
			Log.d(TAG, "End consumption flow.");
		}
	}; 
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			// if we were disposed of in the meantime, quit.
			if(mHelper == null) return;
			
			if(result.isSuccess()) {
				Log.d(TAG, "Purchase successful.");
				// Marks this as a fresh purchase and passes its JSON and signature to native
				// verification through setIapResult.
				consumeKind = 2;
				setIapResult( purchase.getOriginalJson() , purchase.getSignature() );
			} else if(result.getResponse() == -1005) {
				// user cancelled the purchase
				setIapResult( 4 );
			} else {
				setIapResultWithError(5);
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Ids 1 and 2 build warning dialogs; any other id, including 3, gives null.
		switch (id) {
		case DIALOG_CANNOT_CONNECT_ID:
			dialog = createDialog(0, 1);
			break;
		case DIALOG_BILLING_NOT_SUPPORTED_ID:
			dialog = createDialog(0, 2);
			break;

		default:
			dialog = null;
		}
		return dialog;
	}
	
	private String replaceLanguageAndRegion(String str) {
        // Substitute language and or region if present in string
        if (str.contains("%lang%") || str.contains("%region%")) {
            Locale locale = Locale.getDefault();
            str = str.replace("%lang%", locale.getLanguage().toLowerCase());
            str = str.replace("%region%", locale.getCountry().toLowerCase());
        }
        return str;
    }
	
    private Dialog createDialog(int titleId, int messageId) {
        String helpUrl = replaceLanguageAndRegion("http://market.android.com/support/bin/answer.py?answer=1050566&amp;hl=%lang%&amp;dl=%region%");
        Uri helpUri = Uri.parse(helpUrl);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled. OK only dismisses it, while the negative button opens
        // the help page in a viewer through ACTION_VIEW.
        builder.setTitle(titleId).setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(messageId).setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(3, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
                        startActivity(intent);
                    }
                });
        return builder.create();

    }
	
}
