/*
 * Stand-in for Amazon's In-App Purchasing 2.0 SDK (an app store, not served here): it answers
 * unpaid. A purchase is FAILED, the purchase updates are SUCCESSFUL with no unfulfilled receipt,
 * and a fulfilment is logged under the tag PurchasingService. Answers go to the listener on the
 * main looper.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;

import java.util.ArrayList;
import java.util.Locale;

public final class PurchasingService {
    private static final String TAG = "PurchasingService";
    public static final boolean IS_SANDBOX_MODE = true;

    private static PurchasingListener listener;
    private static UserData user;
    private static int requests;

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
        user = new UserData("user-of-" + context.getPackageName(), Locale.getDefault().getCountry());
    }

    /**
     * Every purchase is answered FAILED with no receipt here, and the request id is a String;
     * Amazon's service answers with the store's outcome and returns a RequestId.
     */
    public static String purchase(String sku) {
        final String requestId = nextRequest("purchase " + sku);
        answer(new Runnable() {
            public void run() {
                listener.onPurchaseResponse(new PurchaseResponse(requestId, user,
                        PurchaseResponse.RequestStatus.FAILED, null));
            }
        });
        return requestId;
    }

    /**
     * Always answers with no receipts here, unlike Amazon's, which lists the user's purchases.
     */
    public static String getPurchaseUpdates(boolean reset) {
        final String requestId = nextRequest("getPurchaseUpdates " + reset);
        answer(new Runnable() {
            public void run() {
                listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId, user,
                        PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, new ArrayList<Receipt>(), false));
            }
        });
        return requestId;
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        Log.d(TAG, "notifyFulfillment " + receiptId + " " + result);
    }

    private static String nextRequest(String call) {
        String requestId = "request-" + (++requests);
        Log.d(TAG, call + " as " + requestId);
        return requestId;
    }

    private static void answer(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
