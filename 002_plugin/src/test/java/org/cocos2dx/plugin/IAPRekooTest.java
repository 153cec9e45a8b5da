/*
 * Drives IAPRekoo's three ways to pay: Rekoo's pay dialog, Google Play through IabHelper and the
 * activity result with request code RC_REQUEST, and Amazon's PurchasingService when isAmazon is
 * set. Results are read back as the lines logged under IAPWrapper, each "IAPRekoo <code>
 * <message>", where a Google Play purchase carries its JSON. Before each payForProduct the pay
 * type is picked on RKPlatformManager, and idle delivers what was posted to the main thread.
 * IAPRekoo's static purchases map holds bought items until finishPay consumes them.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.amazon.device.iap.model.Receipt;
import com.rekoo.libs.platform.RKPlatformManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class IAPRekooTest extends PluginTestBase {
    private IAPRekoo iap;

    @Before
    public void loadPlugins() {
        // Configuring UserRekoo inits the Rekoo SDK that IAPRekoo pays through; IAPRekoo itself
        // stays unconfigured, so each test chooses when Google Play is set up.
        new UserRekoo(activity).configDeveloperInfo(new Hashtable<String, String>());
        iap = new IAPRekoo(activity);
    }

    /**
     * From these fields the pay dialog gets serverId and cpServer 7, productName "500 Coins",
     * price 4.99 and cpExt player-9.
     */
    static Hashtable<String, String> product(String sku) {
        Hashtable<String, String> info = new Hashtable<String, String>();
        info.put("productId", sku);
        info.put("goldCount", "500");
        info.put("money", "4.99");
        info.put("zoneid", "7");
        info.put("userid", "player-9");
        info.put("extra", "x");
        return info;
    }

    /** The player pays for sku with pay type 2, and the Play Store answers that it is bought. */
    private void buy(String sku) {
        payWithType(2, sku);
        // The result reaches IAPRekoo through PluginWrapper's listeners, the same way the activity
        // hands it on.
        PluginWrapper.onActivityResult(IAPRekoo.RC_REQUEST, Activity.RESULT_OK, bought(sku));
    }

    private void payWithType(int payType, String sku) {
        RKPlatformManager.getManager().pickPayType(payType);
        iap.payForProduct(product(sku));
        idle();
    }

    @Test
    public void configDeveloperInfoSetsUpGooglePlay() {
        iap.configDeveloperInfo(new Hashtable<String, String>());
        assertTrue(IAPRekoo.googleplaySupport);
        assertNotNull(IAPRekoo.mHelper);
    }

    @Test
    public void quaryReportsAnOwnedPurchaseAmongTheRequested() throws Exception {
        // Google Play isn't set up yet, so this quary gives the first result, "IAPRekoo 1 not
        // support"; the buy adds the second result and the last quary the third.
        iap.requestProducts("restoreA,restoreB");
        iap.quary();
        iap.configDeveloperInfo(new Hashtable<String, String>());
        buy("restoreB");
        // With the local map emptied, the restored item can only come from what the store reports
        // as owned.
        IAPRekoo.purchases.clear();
        iap.quary();
        idle();
        List<String> results = results("IAPWrapper");
        assertEquals(3, results.size());
        assertEquals("IAPRekoo 1 not support", results.get(0));
        JSONObject restored = json(results.get(2));
        assertEquals("restoreB", restored.getString("sku"));
        assertEquals("signed-restoreB", restored.getString("signature"));
        // extra is the developerPayload "x" from bought(); a restore reports it, while
        // payTypeTwoGoesThroughGooglePlay's direct buy does not.
        assertEquals("x", restored.getString("extra"));
        assertEquals("restoreB", new JSONObject(restored.getString("data")).getString("productId"));
    }

    @Test
    public void rekooDialogReportsUnpaidWithTheOrderOrPaid() {
        // With no pay type picked, the dialog closes unpaid and reports code 1 with the order, and
        // type 1 pays through Rekoo and reports 0. Order numbers keep counting across tests
        // because the manager's counter is never reset, so the pattern uses \d+.
        iap.payForProduct(product("gem"));
        idle();
        payWithType(1, "gem");
        List<String> results = results("IAPWrapper");
        assertTrue(results.get(0), results.get(0).matches("IAPRekoo 1 order-\\d+-gem"));
        assertTrue(results.get(1), results.get(1).matches("IAPRekoo 0 order-\\d+-gem"));
        String asked = ShadowLog.getLogsForTag("RKPlatformManager").toString();
        for (String field : new String[] {"serverId=7", "productId=gem", "productName=500 Coins",
                "price=4.99", "cpServer=7", "cpExt=player-9"}) {
            assertTrue(field, asked.contains(field));
        }
    }

    @Test
    public void payTypeTwoGoesThroughGooglePlay() throws Exception {
        // Paid before configDeveloperInfo, so the first result is "not support".
        payWithType(2, "coinA");
        iap.configDeveloperInfo(new Hashtable<String, String>());
        buy("coinA");
        payWithType(2, "coinB");
        PluginWrapper.onActivityResult(IAPRekoo.RC_REQUEST, Activity.RESULT_CANCELED, null);
        List<String> results = results("IAPWrapper");
        assertEquals(3, results.size());
        assertEquals("IAPRekoo 1 not support", results.get(0));
        JSONObject bought = json(results.get(1));
        assertEquals("coinA", bought.getString("sku"));
        assertEquals("signed-coinA", bought.getString("signature"));
        // data is the Play Store's INAPP_PURCHASE_DATA string, unchanged.
        assertEquals(bought("coinA").getStringExtra("INAPP_PURCHASE_DATA"), bought.getString("data"));
        assertFalse(bought.has("extra"));
        // coinB's cancelled flow reports code 1 with a message, so the line is longer than the 11
        // characters of "IAPRekoo 1 ".
        assertTrue(results.get(2), results.get(2).startsWith("IAPRekoo 1 ") && results.get(2).length() > 11);
    }

    @Test
    public void finishPayConsumesAndReportsTheNextPending() throws Exception {
        iap.configDeveloperInfo(new Hashtable<String, String>());
        buy("finishA");
        buy("finishB");
        // Consuming finishA reports the next pending purchase, finishB, as the third result; a sku
        // that was never bought adds nothing.
        iap.finishPay("finishA");
        iap.finishPay("notBought");
        idle();
        List<String> results = results("IAPWrapper");
        assertEquals(3, results.size());
        assertEquals("finishB", json(results.get(2)).getString("sku"));
        assertEquals(Collections.singleton("finishB"), IAPRekoo.purchases.keySet());
        // finishA was consumed, so asking the store again reports nothing and the count stays at
        // 3.
        IAPRekoo.purchases.clear();
        iap.requestProducts("finishA");
        iap.quary();
        idle();
        assertEquals(3, results("IAPWrapper").size());
    }

    @Test
    public void amazonBuildGoesThroughPurchasingService() {
        IAPRekoo.isAmazon = true;
        // isAmazon must be set before configDeveloperInfo, which then sets up no IabHelper.
        iap.configDeveloperInfo(new Hashtable<String, String>());
        // PurchasingService answers this purchase FAILED, which gives the only result, "IAPRekoo 1
        // fail"; the empty update that quary gets adds nothing.
        payWithType(2, "amazonGem");
        iap.quary();
        idle();
        // The receipt is put in by hand because the answers here carry none, and finishPay fulfils
        // it and removes it.
        IAPRekoo.receipts.put("amazonGem", new Receipt("receipt-1", "amazonGem"));
        iap.finishPay("amazonGem");
        assertNull(IAPRekoo.mHelper);
        assertEquals(Arrays.asList("IAPRekoo 1 fail"), results("IAPWrapper"));
        assertTrue(IAPRekoo.receipts.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("PurchasingService").toString().contains("notifyFulfillment receipt-1 FULFILLED"));
    }
}
