/*
 * Stand-in for the Google Play billing helper (a billing service stand-in that answers unpaid).
 * Setup succeeds. A purchase flow stays pending until the activity result answers it: only
 * RESULT_OK with the Play Store's INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE extras buys, and
 * only a test's own activity result carries them. Bought purchases stay owned, across helpers as
 * in the store, until consumed.
 */
package org.cocos2dx.plugin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class IabHelper {
    private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();

    private boolean setupDone;
    private boolean disposed;
    private int requestCode;
    private OnIabPurchaseFinishedListener pending;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Both arguments are ignored, so no purchase signature is ever verified, unlike the real
     * helper, which checks each one against this key.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * Answers success at once; the real helper first binds to the billing service before it
     * reports.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        setupDone = true;
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    /**
     * Only records the request; the real helper launches the store's buy intent.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        if (!setupDone || disposed) throw new IllegalStateException("IAB helper is not set up.");
        this.requestCode = requestCode;
        pending = listener;
    }

    /** Answers the pending purchase flow; returns false for a result that isn't its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (pending == null || requestCode != this.requestCode) return false;
        OnIabPurchaseFinishedListener listener = pending;
        pending = null;
        String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (resultCode != Activity.RESULT_OK || json == null || signature == null) {
            listener.onIabPurchaseFinished(new IabResult(1, "Purchase not made, result " + resultCode), null);
            return true;
        }
        try {
            Purchase purchase = new Purchase(json, signature);
            owned.put(purchase.getSku(), purchase);
            listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(1, "Bad purchase data: " + e.getMessage()), null);
        }
        return true;
    }

    /**
     * Answers at once and ignores both query arguments, where the real helper queries the store in
     * the background.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory(owned));
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        boolean consumed = owned.remove(purchase.getSku()) != null;
        listener.onConsumeFinished(purchase, consumed ? new IabResult(0, "Consumed " + purchase.getSku())
                : new IabResult(1, "Not owned: " + purchase.getSku()));
    }

    /** Nothing asynchronous is left in flight here, so there is no busy flag to clear. */
    public void flagEndAsync() {
    }

    public void dispose() {
        disposed = true;
        pending = null;
    }
}
