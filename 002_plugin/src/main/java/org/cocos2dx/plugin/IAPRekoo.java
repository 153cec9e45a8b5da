/*
 * Takes payments through the RKPlatformManager pay dialog. When the user picks store payment, the
 * purchase goes to either the Amazon PurchasingService or Google Play billing through IabHelper,
 * and the static isAmazon flag decides which. configDeveloperInfo must run first: it registers the
 * Amazon listener or starts IabHelper setup, and that setup sets googleplaySupport asynchronously.
 * Purchases that are owned but not yet finished wait in the static purchases and receipts tables,
 * keyed by SKU. requestGood reports one of them to IAPWrapper, and finishPay fulfills or consumes
 * it. Every result reaches the game through succeedPurchase (code 0) or failPurchase (code 1).
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.rekoo.libs.callback.PayAfterSelectListener;
import com.rekoo.libs.pay.RkPayInfo;
import com.rekoo.libs.platform.RKPlatformManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.plugin.util.IabHelper;
import org.cocos2dx.plugin.util.IabResult;
import org.cocos2dx.plugin.util.Inventory;
import org.cocos2dx.plugin.util.Purchase;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPRekoo implements InterfaceIAP{
    
	private static final String LOG_TAG = "IAPRekoo";
	/**
	 * Static so the static listeners and requestGood can reach the activity; the constructor casts
	 * its Context to Activity, so a non-Activity context throws ClassCastException.
	 */
	private static Activity mContext = null;
	/**
	 * The instance that the last constructor call set; every result sent to IAPWrapper.onPayResult
	 * is tagged with it.
	 */
	private static IAPRekoo mAdapter = null;
	private static boolean bDebug = false;
	
	String appKey = "";
	static final int RC_REQUEST = 10001; // arbitrary request code for the purchase flow
    
	/**
	 * Written only by the IabHelper setup callback, so it stays false until setup finishes; quary
	 * and addpaymentGooglePlay report "not support" while it is false.
	 */
	static boolean googleplaySupport = false;
	//Amazon
	static boolean isAmazon = false;
	/**
	 * Overwritten by every Amazon user-data, purchase-updates and purchase response, whatever the
	 * status, and copied into the JSON that requestGood reports.
	 */
	static String amazonUserid = "";
	/**
	 * Google Play purchases waiting for finishPay, keyed by SKU; a later purchase of the same SKU
	 * replaces the entry, which is removed only after a successful consume.
	 */
	static Hashtable<String, Purchase> purchases = new Hashtable<String, Purchase>();
	/**
	 * Amazon receipts waiting for finishPay, keyed by SKU and removed there after
	 * notifyFulfillment.
	 */
	static Hashtable<String, Receipt> receipts = new Hashtable<String, Receipt>();
	//googleplay
    public static IabHelper mHelper = null;
    /**
     * SKUs from requestProducts that are passed to queryInventoryAsync; each constructor call
     * starts a new empty list.
     */
    static List <String> additionalSkuList;
    
	public IAPRekoo(Context context) {
		mContext = (Activity) context;
		mAdapter = this;
		additionalSkuList = new ArrayList<String>();
	}

	protected static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}

	protected static void LogD(String msg) {
		Log.d(LOG_TAG, msg);
	}
	
	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		// cpInfo is not read; the only decision here is which store to initialise.
		try {
			if(isAmazon){
				initAmazon();
			}else{
				// Passes an empty public key, so the helper is built with an empty key; the setup
				// result still decides googleplaySupport.
				initWithKey("");
			}
		} catch (Exception e) {
			LogE("Developer info is wrong!", e);
		}
	}
	/**
	 * Builds a new IabHelper in the shared static mHelper, which RekooWrapper also uses for
	 * activity results and disposal.
	 */
	public void initWithKey(String base64EncodedPublicKey) {
		Log.d(LOG_TAG, "Creating IAB helper." + base64EncodedPublicKey);
        mHelper = new IabHelper(mContext, base64EncodedPublicKey);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(LOG_TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(LOG_TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    Log.e(LOG_TAG, "Problem setting up in-app billing: " + result);
                    googleplaySupport = false;
                }else{
                	googleplaySupport = true;
                }
            }
        });
	}
	
	@Override
	public void requestProducts(String productList) {
		// Splits on commas without trimming, so "a, b" adds "a" and " b"; every call appends, so
		// repeated calls add duplicate SKUs.
		String[] strList = productList.split(",");
		for (String sku : strList) {
			additionalSkuList.add(sku);
			
		}
	}
	
	@Override
	public void quary(){
		 // Both branches report asynchronously: Amazon through onPurchaseUpdatesResponse and
		 // Google Play through mGotInventoryListener, and both then call requestGood.
		 if(isAmazon){
			 PurchasingService.getPurchaseUpdates(false);
		 }else if(!googleplaySupport){
			 failPurchase("not support");
		 }else{
			 Log.d(LOG_TAG, "Query inventory began.");
    	        // mHelper is checked again inside the Runnable because onDestroy can set it to
    	        // null before the Runnable runs.
    	        PluginWrapper.runOnMainThread(new Runnable() {
    	        	    @Override
    	        	    public void run() {
    	            if (mHelper != null){
    	            	mHelper.queryInventoryAsync(true, additionalSkuList,mGotInventoryListener);
    	            }
    	        }});
		 }
	}
	/**
	 * Runs after queryInventoryAsync and copies each requested SKU that the inventory shows as
	 * owned into purchases, then reports one of them. A failed query reports nothing to the game.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(LOG_TAG, "Query inventory finished.");
            // mHelper is null once RekooWrapper's onDestroy has disposed of it.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.e(LOG_TAG, "Failed to query inventory: " + result);
                return;
            }

            Log.d(LOG_TAG, "Query inventory was successful.");

            // Keep every requested SKU that is still owned
            for (String sku : additionalSkuList) {
	            Log.d(LOG_TAG,sku + inventory.hasPurchase(sku));
	            if (inventory.hasPurchase(sku)){
            	    Purchase purchase = inventory.getPurchase(sku);
                    purchases.put(sku, purchase);
                }
			}
            requestGood();
        }
    };
	/**
	 * Reports at most one pending item per call: whichever key the Hashtable iterator returns
	 * first, which need not be the oldest purchase. For Google Play, the next item is reported
	 * only after finishPay consumes the current one and the consume callback calls here again.
	 * Amazon JSON carries amazonUserid, the receipt id as "signature", the receipt JSON and the
	 * SKU. Google Play JSON carries signature, original JSON, SKU and developer payload as
	 * "extra".
	 */
	private static void requestGood(){
        if(isAmazon){
        	Iterator<String> it = receipts.keySet().iterator();
            // An empty receipts table reports nothing.
            if(it.hasNext())
            {
    			Receipt receipt = receipts.get(it.next());
    	        JSONObject infoJS = new JSONObject();
    			try {
    	            infoJS.put("amazonUserid", amazonUserid);
    	            infoJS.put("signature", receipt.getReceiptId());
    	            infoJS.put("data", receipt.toJSON());
    	            infoJS.put("sku", receipt.getSku());            
    			} catch (JSONException e) {
    	            e.printStackTrace();
    	        }
    			succeedPurchase(infoJS.toString());
            }
        }else{
			if (purchases.isEmpty()){
				return;
			}
			Iterator<String> it = purchases.keySet().iterator();
			if (it.hasNext()) {
			    Purchase purchase = purchases.get(it.next());
			    JSONObject infoJS = new JSONObject();
				try {
		            infoJS.put("signature", purchase.getSignature());
		            infoJS.put("data", purchase.getOriginalJson());
		            infoJS.put("sku", purchase.getSku());
		            infoJS.put("extra", purchase.getDeveloperPayload());
				} catch (JSONException e) {
		            e.printStackTrace();
		        }
				succeedPurchase(infoJS.toString());
			}
		}
	}
	//amazon
	private void initAmazon() {
			// A single listener receives every Amazon response, so it must be registered before
			// quary or a store purchase, whose results arrive only here.
			PurchasingService.registerListener(mContext, new PurchasingListener() {
		    	@Override
		    	public void onUserDataResponse(UserDataResponse response) {
	    		    Log.d(LOG_TAG, "onGetUserDataResponse: requestId (" + response.getRequestId()
	    		        + ") userIdRequestStatus: " + response.getRequestStatus()
	    		        + ")");
	    		    amazonUserid = response.getUserData().getUserId();
	    		    final UserDataResponse.RequestStatus status = response.getRequestStatus();
	    		    switch (status) {
	    		    case SUCCESSFUL:
	    		        Log.d(LOG_TAG, "onUserDataResponse: get user id (" + response.getUserData().getUserId()
	    		            + ", marketplace (" + response.getUserData().getMarketplace()
	    		            + ") ");
	    		        break;
	    		    case FAILED:
	    		    case NOT_SUPPORTED:
	    		        Log.d(LOG_TAG, "onUserDataResponse failed, status code is " + status);
	    		        break;
	    		    }
	    		}
		    	@Override
		    	public void onProductDataResponse(ProductDataResponse response) {
	    		    final ProductDataResponse.RequestStatus status = response.getRequestStatus();
	    		    Log.d(LOG_TAG, "onProductDataResponse: RequestStatus (" + status + ")");
	    		    switch (status) {
	    		    case SUCCESSFUL:
	    		        Log.d(LOG_TAG, "onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");
	    		        break;
	    		    case FAILED:
	    		    case NOT_SUPPORTED:
	    		        Log.d(LOG_TAG,  "onProductDataResponse: failed, should retry request");
	    		        break;
	    		    }
	    		}
		    	@Override
		   	 	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
	    		    Log.d(LOG_TAG, "onPurchaseUpdatesResponse: requestId (" + response.getRequestId()
	    		            + ") purchaseUpdatesResponseStatus (" + response.getRequestStatus()
	    		            + ") userId (" + response.getUserData().getUserId() +")");
	    		    amazonUserid = response.getUserData().getUserId();
	    		    final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
	    		    switch (status) {
	    		    case SUCCESSFUL:
	    		        // Receipts for the same SKU overwrite each other, so only one per SKU is
	    		        // kept.
	    		        for (final Receipt receipt : response.getReceipts()) {
	    		        	receipts.put(receipt.getSku(), receipt);
	    		        }
	    		        
	    		        // Asks for the next page, but requestGood still runs now, so a receipt can
	    		        // be reported before the later pages arrive.
	    		        if (response.hasMore()) {
	    		            PurchasingService.getPurchaseUpdates(false);
	    		        }
	    		        requestGood();
	    		        break;
	    		    case FAILED:
	    		    case NOT_SUPPORTED:
	    		        Log.d(LOG_TAG,  "onProductDataResponse: failed, should retry request");
	    		        break;
	    		    }
	    		   
	    		}
		    	@Override
	    		public void onPurchaseResponse(PurchaseResponse response) {
	    		    final String requestId = response.getRequestId().toString();
	    		    final String userId = response.getUserData().getUserId();
	    		    final PurchaseResponse.RequestStatus status = response.getRequestStatus();
	    		    Log.d(LOG_TAG, "onPurchaseResponse: requestId (" + requestId
	    		            + ") userId (" + userId
	    		            + ") purchaseRequestStatus (" + status + ")");
	    		    amazonUserid = response.getUserData().getUserId();
	    		    switch (status) {
	    		    case SUCCESSFUL:
	    		    // ALREADY_PURCHASED is handled like success: the receipt is stored and
	    		    // reported.
	    		    case ALREADY_PURCHASED:
	    		        final Receipt receipt = response.getReceipt();
	    		        receipts.put(receipt.getSku(), receipt);
	    		        Log.d(LOG_TAG, "onPurchaseResponse: receipt json:" + receipt.toJSON());
	    		        requestGood();
	    		        break;
	    		    // INVALID_SKU has no break, so after logging it falls through to the failure
	    		    // case and reports "fail".
	    		    case INVALID_SKU:
	    		        Log.d(LOG_TAG, "onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
	    		    case FAILED:
	    		    case NOT_SUPPORTED:
	    		    	Log.d(LOG_TAG, "onPurchaseResponse: failed so remove purchase request from local storage");
	    		    	failPurchase("fail");
	    		        break;
	    		    }
	    		}
			});

			Log.d(LOG_TAG, "IS_SANDBOX_MODE:" + PurchasingService.IS_SANDBOX_MODE);
	}

	@Override
	public void payForProduct(Hashtable<String, String> info) {
		LogD("payForProduct invoked " + info.toString());
		// Stored because the Amazon branch of onSelectType reads productId from this field rather
		// than from the captured curInfo.
		this.info = info;
		PluginWrapper.runOnMainThread(new Runnable() {
        	public void run()
    	    {
        		addPayment(info);
    	    }
        });
	}

	@Override
	public void setDebugMode(boolean debug) {
		bDebug = debug;
	}

	@Override
	public String getSDKVersion() {
		return RekooWrapper.getSDKVersion();
	}

	private static void payResult(int ret, String msg) {
		IAPWrapper.onPayResult(mAdapter, ret, msg);
		LogD("IAPRekoo result : " + ret + " msg : " + msg);
	}

	@Override
	public String getPluginVersion() {
		return "1";
	}


    Hashtable<String,String> info;
	/**
	 * Fills RkPayInfo from the keys goldCount, zoneid, productId, money and userid; a missing key
	 * leaves that field null, and a null goldCount gives the name "null Coins". zoneid is used as
	 * both server id and CP server, and userid goes in the CP extension. The dialog either
	 * finishes the payment itself through onSuccess or onFailed, or hands a store choice back
	 * through onSelectType.
	 */
	private void addPayment(final Hashtable<String, String> curInfo){
		String goldCount = curInfo.get("goldCount");
		LogD(" RekooWrapper.info " + curInfo.toString());
		RkPayInfo payinfo = new RkPayInfo();
		payinfo.setServerId(curInfo.get("zoneid"));
		payinfo.setProductId(curInfo.get("productId"));
		payinfo.setProductName(goldCount + " Coins");
		payinfo.setProductInfo("this is our product");
		payinfo.setProductCount("1");
		payinfo.setCpOrderId("0000000");
		payinfo.setPrice(curInfo.get("money"));
		payinfo.setCpGameInfo("game info");
		payinfo.setCpServer(curInfo.get("zoneid"));
		payinfo.setCpExt(curInfo.get("userid"));
		RKPlatformManager.getManager().rkPay(mContext, payinfo, new PayAfterSelectListener() {

			@Override
			public void onSuccess(String msg) {
				LogD("支付成功" + msg);
				succeedPurchase(msg);
			}

			@Override
			public void onFailed(String msg) {
				LogD("支付失败" + msg);
				failPurchase(msg);
			}

			@Override
			public void onSelectType(int payType) {
				switch (payType) {
				// Only pay type 2 starts a store purchase; any other type is ignored here.
				case 2:
					// store payment: Amazon or Google Play
					if(isAmazon){
						// The result arrives in onPurchaseResponse of the listener registered by
						// initAmazon.
						PurchasingService.purchase(info.get("productId"));
					}else{
						addpaymentGooglePlay(curInfo);
					}
					break;
				default:
					break;
				}
			}
		});
	
	}

	/**
	 * Called by the game once it has granted the item for sku. Amazon fulfills the receipt and
	 * drops it; Google Play consumes asynchronously, and mConsumeFinishedListener then removes the
	 * purchase. An sku found in neither table does nothing.
	 */
	@Override
	public void finishPay(final String sku) {
		Receipt receipt = receipts.get(sku);
		if(isAmazon && receipt!=null){
			PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
	        receipts.remove(sku);
		}else{
			final Purchase purchase = purchases.get(sku);
			if ((mHelper != null) && (purchase != null)) {
		        PluginWrapper.runOnMainThread(new Runnable() {
			        public void run()
				    {
		        		mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				    }
		        });
		    }
		}
	}
	
	/**
	 * Receives the Google Play purchase result. On success it stores the purchase so finishPay can
	 * consume it, and reports signature, data and SKU, without the "extra" payload that
	 * requestGood includes.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                Log.d(LOG_TAG, "Error purchasing: " + result);
                failPurchase(result.getMessage());
                return;
            }else {
                Log.d(LOG_TAG, "Success!");
                JSONObject infoJS = new JSONObject();
    			try {
    	            infoJS.put("signature", purchase.getSignature());
    	            infoJS.put("data", purchase.getOriginalJson());
    	            infoJS.put("sku", purchase.getSku());
    			} catch (JSONException e) {
    	            e.printStackTrace();
    	        }
    			purchases.put(purchase.getSku(),purchase);
    			succeedPurchase(infoJS.toString());
            }
		}
	};
	
	/**
	 * On success it drops the consumed SKU and lets requestGood report the next pending purchase,
	 * if there is one; a failed consume is reported to the game as a pay failure.
	 */
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(LOG_TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) {
            	purchases.remove(purchase.getSku());
            	requestGood();
                Log.d(LOG_TAG, "Consumption successful. Provisioning.");
            }else {
                failPurchase(result.getMessage());
                Log.e(LOG_TAG, "Error while consuming: " + result);
            }
            Log.d(LOG_TAG, "End consumption flow.");
        }
    };
	
    
    /**
     * Code 0 means success to IAPWrapper.onPayResult.
     */
    static void succeedPurchase(String msg){
    	IAPWrapper.onPayResult(mAdapter, 0, msg);
    }

    /**
     * Code 1 means failure, used both for declined payments and for setup or consume errors.
     */
    static void failPurchase(String msg){
    	IAPWrapper.onPayResult(mAdapter, 1, msg);
    }
    /**
     * extra becomes the developer payload, which requestGood later returns under "extra".
     */
    private void addpaymentGooglePlay(Hashtable<String,String> productInfo) {
        if (!googleplaySupport) {
            failPurchase("not support");
            return;
        }

        String iapId = productInfo.get("productId");
        String extra = productInfo.get("extra");
        try {
        	LogD("launchPurchaseFlow");
        	// Clears any async-in-progress flag first, so an earlier unfinished operation does not
        	// make launchPurchaseFlow throw IllegalStateException.
        	mHelper.flagEndAsync();
        	// RC_REQUEST is the code handleActivityResult later receives through RekooWrapper's
        	// onActivityResult.
        	mHelper.launchPurchaseFlow(mContext, iapId, RC_REQUEST, mPurchaseFinishedListener,extra);
            }catch (IllegalStateException e) {
            // Billing isn't set up yet or another operation is in progress.
                failPurchase("retry");
            LogD("Please retry in a few seconds.");
            mHelper.flagEndAsync();
        }
    }
}
