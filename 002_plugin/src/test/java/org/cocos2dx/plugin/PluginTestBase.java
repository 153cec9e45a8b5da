/*
 * Before each test, every static that the plugins share is put back as at launch: PluginWrapper's
 * listeners, RekooWrapper's private isInited and listenerAdded flags (by reflection), UserRekoo's
 * and IAPRekoo's fields, and RKPlatformManager's init and account. Only then is ShadowLog cleared
 * and the activity started, so a test's log-based checks see the launch and its own calls but none
 * of the reset. The static helpers read those logs back and build the Play Store's answer.
 */
package org.cocos2dx.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.rekoo.libs.platform.RKPlatformManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The plugin tests of both parts (001_org compiles and runs them against its own copies): each
 * starts from a started activity that PluginWrapper keeps, with the plugins' static state as at
 * the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {
    protected Activity activity;

    @Before
    public void startPlugins() throws Exception {
        PluginWrapper.sListeners.clear();
        // Both flags are private, so reflection sets them; left true, a test would start with the
        // SDK marked as inited and its listener marked as added, although sListeners has just been
        // cleared.
        Field inited = RekooWrapper.class.getDeclaredField("isInited");
        inited.setAccessible(true);
        inited.setBoolean(null, false);
        Field listenerAdded = RekooWrapper.class.getDeclaredField("listenerAdded");
        listenerAdded.setAccessible(true);
        listenerAdded.setBoolean(null, false);
        UserRekoo.fail = null;
        UserRekoo.uid = "";
        IAPRekoo.purchases.clear();
        IAPRekoo.receipts.clear();
        IAPRekoo.isAmazon = false;
        IAPRekoo.googleplaySupport = false;
        IAPRekoo.mHelper = null;
        // rkOnDestory clears the manager's init and account but not its account and order
        // counters, so ids keep counting from test to test.
        RKPlatformManager.getManager().rkOnDestory(null);
        // Cleared after the reset, so the rkOnDestory line is gone, and before the start, so
        // launch lines stay.
        ShadowLog.clear();
        activity = startActivity();
    }

    /** The activity that the plugins get, handed to PluginWrapper as the game's activity does. */
    protected Activity startActivity() throws Exception {
        Activity started = Robolectric.buildActivity(Activity.class).setup().get();
        PluginWrapper.init(started);
        return started;
    }

    /** Runs what the plugins posted to the main thread. */
    protected static void idle() {
        // Posted Runnables wait in the main looper until this runs them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The results reported through UserWrapper or IAPWrapper (the tag), in order. */
    protected static List<String> results(String tag) {
        List<String> results = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) results.add(item.msg);
        return results;
    }

    /** The JSON that a pay result carries. */
    protected static JSONObject json(String result) throws JSONException {
        // Messages have a prefix such as "IAPRekoo 0 " before the JSON; a message with no '{'
        // gives -1, and substring then throws.
        return new JSONObject(result.substring(result.indexOf('{')));
    }

    /** The Play Store's answer to a purchase flow that bought sku. */
    protected static Intent bought(String sku) {
        // The developerPayload "x" here is what a restored result reports as extra.
        return new Intent()
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + sku + "\",\"developerPayload\":\"x\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "signed-" + sku);
    }
}
