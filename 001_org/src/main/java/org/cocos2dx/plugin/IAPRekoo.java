/*
 * Handles in-app payments for InterfaceIAP. Each payment goes through the RKPlatformManager pay
 * screen, and when the user picks pay type 2 it goes on to Amazon's PurchasingService or to the
 * Google Play IabHelper, chosen by the static isAmazon flag. All state is static: the
 * last-constructed instance is the adapter that results are reported against, and purchases and
 * receipts hold bought items, keyed by SKU, that are not yet finished. Results reach
 * IAPWrapper.onPayResult with code 0 through succeedPurchase or code 1 through failPurchase. The
 * expected order is to construct, call configDeveloperInfo, call requestProducts, then call quary
 * or payForProduct, and call finishPay once a reported item has been delivered.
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
import java.util.List;

import org.cocos2dx.plugin.util.IabHelper;
import org.cocos2dx.plugin.util.IabResult;
import org.cocos2dx.plugin.util.Inventory;
import org.cocos2dx.plugin.util.Purchase;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPRekoo implements InterfaceIAP {
	private static final String LOG_TAG = "IAPRekoo";
	/**
	 * Request code given to launchPurchaseFlow so the purchase's activity result can be matched to
	 * it.
	 */
	static final int RC_REQUEST = 10001;

	private static Activity mContext = null;
	private static IAPRekoo mAdapter = null;
	private static boolean bDebug = false;

	static List<String> additionalSkuList;

	/**
	 * Stays false until the IabHelper setup callback succeeds; while it is false, Google Play
	 * queries and purchases report code 1 with "not support".
	 */
	static boolean googleplaySupport = false;
	/**
	 * Picks the Amazon path in configDeveloperInfo, quary, requestGood, onSelectType and
	 * finishPay. It must be set before configDeveloperInfo so that the matching store gets
	 * initialized.
	 */
	static boolean isAmazon = false;
	/**
	 * Refreshed by each Amazon user-data, purchase-updates and purchase response, and sent with
	 * every Amazon result.
	 */
	static String amazonUserid = "";

	/**
	 * Unconsumed Google Play purchases; a second purchase of the same SKU replaces the first. An
	 * entry leaves only when consumption succeeds.
	 */
	static Hashtable<String, Purchase> purchases = new Hashtable<String, Purchase>();
	static Hashtable<String, Receipt> receipts = new Hashtable<String, Receipt>();

	public static IabHelper mHelper = null;

	/**
	 * Runs after finishPay's consumeAsync. On success it drops the SKU and calls requestGood, so
	 * the next pending purchase, if there is one, is reported; on failure it reports code 1 with
	 * the result message.
	 */
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(LOG_TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (result.isSuccess()) {
				purchases.remove(purchase.getSku());
				requestGood();
				Log.d(LOG_TAG, "Consumption successful. Provisioning.");
			} else {
				failPurchase(result.getMessage());
				Log.e(LOG_TAG, "Error while consuming: " + result);
			}
			Log.d(LOG_TAG, "End consumption flow.");
		}
	};

	protected static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}

	protected static void LogD(String msg) {
		Log.d(LOG_TAG, msg);
	}

	/**
	 * The cast throws ClassCastException unless context is an Activity. Each construction replaces
	 * the shared activity, the adapter and the SKU list, so earlier requestProducts calls are
	 * lost.
	 */
	public IAPRekoo(Context context) {
		mContext = (Activity)context;
		mAdapter = this;
		additionalSkuList = new ArrayList<String>();
	}

	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		// cpInfo is not read; isAmazon alone picks the store to set up.
		try {
			if (isAmazon) {
				initAmazon();
			} else {
				initWithKey("");
			}

		} catch (Exception e) {
			LogE("Developer info is wrong!", e);
		}
	}

	private void initAmazon() {
		// One listener serves all Amazon responses. It only stores data and reports results; the
		// single request it makes is to fetch further pages of purchase updates.
		PurchasingService.registerListener(mContext, new PurchasingListener() {
		@Override
		public void onUserDataResponse(UserDataResponse response) {

			Log.d(LOG_TAG, "onGetUserDataResponse: requestId (" + response.getRequestId()
					+ ") userIdRequestStatus: " + response.getRequestStatus() + ")");
			amazonUserid = response.getUserData().getUserId();
			final UserDataResponse.RequestStatus status = response.getRequestStatus();
			switch (status) {
			case SUCCESSFUL:
				Log.d(LOG_TAG, "onUserDataResponse: get user id (" + response.getUserData().getUserId()
						+ ", marketplace (" + response.getUserData().getMarketplace() + ") ");
				break;
			case FAILED:
			case NOT_SUPPORTED:
				Log.d(LOG_TAG, "onUserDataResponse failed, status code is " + status);
				break;
			}
		}

		@Override
		public void onProductDataResponse(final ProductDataResponse response) {

			final ProductDataResponse.RequestStatus status = response.getRequestStatus();
			Log.d(LOG_TAG, "onProductDataResponse: RequestStatus (" + status + ")");

			switch (status) {
			case SUCCESSFUL:
				Log.d(LOG_TAG, "onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");
				break;
			case FAILED:
			case NOT_SUPPORTED:
				Log.d(LOG_TAG, "onProductDataResponse: failed, should retry request");
				break;
			}
		}

		@Override
		public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {

			Log.d(LOG_TAG, "onPurchaseUpdatesResponse: requestId (" + response.getRequestId()
					+ ") purchaseUpdatesResponseStatus (" + response.getRequestStatus()
					+ ") userId (" + response.getUserData().getUserId() + ")");
			amazonUserid = response.getUserData().getUserId();
			final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();

			switch (status) {
			case SUCCESSFUL:
				for (final Receipt receipt : response.getReceipts()) {
					receipts.put(receipt.getSku(), receipt);
				}

				// Passing false continues from the last position instead of restarting, and each
				// further page runs requestGood again.
				if (response.hasMore()) {
					PurchasingService.getPurchaseUpdates(false);
				}
				requestGood();
				break;
			case FAILED:
			case NOT_SUPPORTED:
				Log.d(LOG_TAG, "onProductDataResponse: failed, should retry request");
				break;
			}
		}

		@Override
		public void onPurchaseResponse(PurchaseResponse response) {

			final String requestId = response.getRequestId()
					.toString();
			final String userId = response.getUserData().getUserId();
			final PurchaseResponse.RequestStatus status = response
					.getRequestStatus();
			Log.d(LOG_TAG, "onPurchaseResponse: requestId (" + requestId
					+ ") userId (" + userId
					+ ") purchaseRequestStatus (" + status + ")");

			amazonUserid = response.getUserData().getUserId();
			switch (status) {
			case SUCCESSFUL:
			// An already-owned item is stored and reported as a success, in the same way as a new
			// purchase.
			case ALREADY_PURCHASED:
				final Receipt receipt = response.getReceipt();
				receipts.put(receipt.getSku(), receipt);
				Log.d(LOG_TAG, "onPurchaseResponse: receipt json:"
						+ receipt.toJSON());
				requestGood();
				break;
			// With no break here, an invalid SKU falls through and also reports code 1 with
			// "fail".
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

	public void initWithKey(String base64EncodedPublicKey) {
		Log.d(LOG_TAG, "Creating IAB helper." + base64EncodedPublicKey);
		mHelper = new IabHelper(mContext, base64EncodedPublicKey);
		Log.d(LOG_TAG, "Starting setup.");

		// Setup is asynchronous, so until this callback runs googleplaySupport remains false and
		// Google Play requests are refused.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(LOG_TAG, "Setup finished.");

				if (!result.isSuccess()) {
					Log.e(LOG_TAG, "Problem setting up in-app billing: " + result);
					googleplaySupport = false;
				} else {
					googleplaySupport = true;
				}
			}
		});
	}

	/**
	 * Appends without clearing or removing duplicates: "a,b" followed by "b" leaves [a, b, b].
	 */
	public void requestProducts(String productList) {
		String[] products = productList.split(",");
		for (String sku : products) {
			additionalSkuList.add(sku);
		}
	}

	/**
	 * A failed Google inventory query is only logged, so the caller gets no result. On success,
	 * each listed SKU that is owned goes into purchases before requestGood runs.
	 */
	public void quary() {
		if (isAmazon) {
			PurchasingService.getPurchaseUpdates(false);

		} else if(!googleplaySupport) {
			failPurchase("not support");
		} else {
			Log.d(LOG_TAG, "Query inventory began.");
			PluginWrapper.runOnMainThread(new Runnable() {
				public void run() {
					if (mHelper != null) {
						mHelper.queryInventoryAsync(true, additionalSkuList, new IabHelper.QueryInventoryFinishedListener() {
							@Override
							public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
								Log.d(LOG_TAG, "Query inventory finished.");
								if (mHelper != null) {
									if (result.isFailure()) {
										Log.e(LOG_TAG, "Failed to query inventory: " + result);
										return;
									}
									Log.d(LOG_TAG, "Query inventory was successful.");
									for (String sku : additionalSkuList) {
										Log.d(LOG_TAG, sku + inventory.hasPurchase(sku));
										if (inventory.hasPurchase(sku)) {
											Purchase purchase = inventory.getPurchase(sku);
											purchases.put(sku, purchase);
										}
									}
									requestGood();
								}
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Reports at most one pending item per call, because each loop breaks after the first key the
	 * table yields. A second Google purchase is reported after the first one is consumed. A second
	 * Amazon receipt waits for the next purchase or updates response. Amazon JSON carries
	 * amazonUserid, signature (the receipt id), data and sku, and Google JSON carries signature,
	 * data, sku and extra.
	 */
	private static void requestGood() {
		if (isAmazon) {
			for (String key : receipts.keySet()) {
				Receipt receipt = receipts.get(key);

				JSONObject info = new JSONObject();
				try {
					info.put("amazonUserid", amazonUserid);
					info.put("signature", receipt.getReceiptId());
					info.put("data", receipt.toJSON());
					info.put("sku", receipt.getSku());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				succeedPurchase(info.toString());
				break;
			}
		} else {
			if (!purchases.isEmpty()) {
				for (String key : purchases.keySet()) {
					Purchase purchase = purchases.get(key);

					JSONObject info = new JSONObject();
					try {
						info.put("signature", purchase.getSignature());
						info.put("data", purchase.getOriginalJson());
						info.put("sku", purchase.getSku());
						info.put("extra", purchase.getDeveloperPayload());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					succeedPurchase(info.toString());
					break;
				}
			}
		}
	}

	/**
	 * Last map given to payForProduct; the Amazon branch of onSelectType reads productId from this
	 * map, not from curInfo.
	 */
	Hashtable<String, String> info;
	@Override
	public void payForProduct(final Hashtable<String, String> info) {
		LogD("payForProduct invoked " + info.toString());
		this.info = info;
		PluginWrapper.runOnMainThread(new Runnable() {
			public void run() {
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

	/**
	 * Fields come from the zoneid, productId, goldCount, money and userid keys; a missing key
	 * gives null. For example, goldCount "100" becomes the name "100 Coins".
	 */
	private void addPayment(final Hashtable<String, String> curInfo) {
		String goldCount = curInfo.get("goldCount");
		LogD(" RekooWrapper.info " + curInfo.toString());
		RkPayInfo payInfo = new RkPayInfo();
		payInfo.setServerId(curInfo.get("zoneid"));
		payInfo.setProductId(curInfo.get("productId"));
		payInfo.setProductName(goldCount + " Coins");// 商品名称
		payInfo.setProductInfo("this is our product");// 商品描述
		payInfo.setProductCount("1");// 商品数量
		payInfo.setCpOrderId("0000000");// 游戏厂商自己生成的订单号
		payInfo.setPrice(curInfo.get("money"));// 支付金额
		payInfo.setCpGameInfo("game info");
		payInfo.setCpServer(curInfo.get("zoneid"));// 充值服务器id
		payInfo.setCpExt(curInfo.get("userid"));
		RKPlatformManager.getManager().rkPay(mContext, payInfo,
				new PayAfterSelectListener() {

					@Override
					public void onSuccess(String paymentinfo) {
						LogD("支付成功" + paymentinfo);
						succeedPurchase(paymentinfo);
					}

					@Override
					public void onFailed(String businessorderno) {
						LogD("支付失败" + businessorderno);
						failPurchase(businessorderno);
					}

					@Override
					public void onSelectType(int paytype) {
						// Only pay type 2 starts a store purchase; the other types must report
						// their outcome through onSuccess or onFailed.
						switch (paytype) {
						case 2:
							if (isAmazon)
								PurchasingService.purchase(info.get("productId"));
							else
								addpaymentGooglePlay(curInfo);
							break;
						default:
						}
					}
				});
	}
	/**
	 * On Amazon with a stored receipt, this reports fulfillment and drops the receipt at once.
	 * Otherwise it consumes the Google purchase, whose removal waits for mConsumeFinishedListener.
	 * A SKU found in neither table does nothing and reports nothing.
	 */
	public void finishPay(String sku) {
		Receipt receipt = receipts.get(sku);
		if(isAmazon && receipt != null) {
    	PurchasingService.notifyFulfillment(receipt.getReceiptId(),
    			FulfillmentResult.FULFILLED);
    	receipts.remove(sku);
		} else {
			final Purchase purchase = purchases.get(sku);
			if(mHelper != null && purchase != null) {
				PluginWrapper.runOnMainThread(new Runnable() {
					public void run() {
						mHelper.consumeAsync(purchase, mConsumeFinishedListener);
					}
				});
			}
		}
	}

	static void succeedPurchase(String msg) {
		IAPWrapper.onPayResult(mAdapter, 0, msg);
	}

	static void failPurchase(String msg) {
		IAPWrapper.onPayResult(mAdapter, 1, msg);
	}

	/* 谷歌支付 */
	private void addpaymentGooglePlay(final Hashtable<String, String> productInfo) {
		if(!googleplaySupport) {
			failPurchase("not support");
			return;
		}

		String iapId = productInfo.get("productId");
		String extra = productInfo.get("extra");

		try {
			LogD("launchPurchaseFlow");
			// Clears any leftover busy flag before launching. If the launch still throws
			// IllegalStateException, the catch reports "retry" and clears the flag again.
			mHelper.flagEndAsync();
			mHelper.launchPurchaseFlow(mContext, iapId, RC_REQUEST, mPurchaseFinishedListener, extra);
		} catch (IllegalStateException e) {
			failPurchase("retry");
			LogD("Please retry in a few seconds.");
			mHelper.flagEndAsync();
		}
	}

	/**
	 * A success is stored so that finishPay can consume it later, then reported as code 0. Unlike
	 * requestGood, this JSON has no extra field.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				Log.d(LOG_TAG, "Error purchasing: " + result);
				failPurchase(result.getMessage());
			} else {
				Log.d(LOG_TAG, "Success!");

				JSONObject info = new JSONObject();
				try {
					info.put("signature", purchase.getSignature());
					info.put("data", purchase.getOriginalJson());
					info.put("sku", purchase.getSku());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				purchases.put(purchase.getSku(), purchase);
				succeedPurchase(info.toString());
			}
		}
	};
}
