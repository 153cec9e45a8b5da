/*
 * Checks that the app's launcher activity, started by Robolectric from the manifest's launch
 * intent, hands itself and Cocos2dxGLSurfaceView's instance to PluginWrapper and forwards its
 * callbacks to every PluginListener. startActivity replaces PluginTestBase's version, so it runs
 * inside the base's @Before after the plugins' static state is reset. It also registers a
 * recording listener before the activity is created, so onCreate is caught too. The last test
 * configures the Rekoo plugins on the live activity and checks that pause, resume and destroy
 * reach RKPlatformManager and that destroy drops IAPRekoo's IabHelper.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorbetor.cocos.GodCocos2dxActivity;
import com.rekoo.libs.platform.RKPlatformManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.plugin.util.IabHelper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class GodCocos2dxActivityTest extends PluginTestBase {
    /**
     * Kept from startActivity so that tests can drive later lifecycle steps on the same activity.
     */
    private ActivityController<? extends Activity> controller;
    private final List<String> callbacks = new ArrayList<String>();

    /** Launches what the manifest names as launcher, with a listener that notes each callback. */
    @Override
    protected Activity startActivity() throws Exception {
        PluginWrapper.addListener((PluginListener) Proxy.newProxyInstance(PluginListener.class.getClassLoader(),
                new Class<?>[] {PluginListener.class}, (proxy, method, args) -> {
                    callbacks.add(method.getName());
                    // Returning null for a primitive boolean would throw NullPointerException on
                    // unboxing, so boolean methods get false and every other method gets null.
                    return method.getReturnType() == boolean.class ? false : null;
                }));
        Context app = RuntimeEnvironment.getApplication();
        // Resolves the MAIN/LAUNCHER activity that the manifest names; without one the intent is
        // null and the next line throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the activity is already
        // resumed when a test begins.
        controller = Robolectric.buildActivity(launcher, launch).setup();
        return controller.get();
    }

    @Test
    public void launcherHandsTheGameActivityAndItsViewToPlugins() {
        assertTrue(activity instanceof GodCocos2dxActivity);
        assertSame(activity, PluginWrapper.sContext);
        assertSame(Cocos2dxGLSurfaceView.getInstance(), PluginWrapper.sGLSurfaceView);
        assertNotNull(PluginWrapper.sGLSurfaceView);
    }

    @Test
    public void everyCallbackReachesThePluginListeners() {
        Bundle state = new Bundle();
        // Each step raises one callback, and the Bundle that saveInstanceState fills is the one
        // handed back to restoreInstanceState.
        controller.pause().saveInstanceState(state).stop().restart().restoreInstanceState(state).resume()
                .newIntent(new Intent());
        activity.onBackPressed();
        ((GodCocos2dxActivity) activity).onActivityResult(1, Activity.RESULT_OK, null);
        controller.pause().stop().destroy();
        // Compared as sets, so order and repeats don't count (pause and stop each run twice), but
        // every listed name must occur and no other may.
        assertEquals(new HashSet<String>(Arrays.asList("onCreate", "onStart", "onResume", "onPause",
                "onSaveInstanceState", "onStop", "onRestart", "onRestoreInstanceState", "onNewIntent",
                "onBackPressed", "onActivityResult", "onDestroy")), new HashSet<String>(callbacks));
    }

    @Test
    public void rekooListenerForwardsLifecycleAndPurchases() throws Exception {
        // UserRekoo is configured first so that the Rekoo SDK is inited, as IAPRekooTest's setup
        // also does.
        new UserRekoo(activity).configDeveloperInfo(new Hashtable<String, String>());
        IAPRekoo iap = new IAPRekoo(activity);
        iap.configDeveloperInfo(new Hashtable<String, String>());
        // Held before destroy so that the old helper can still be checked after IAPRekoo.mHelper
        // is cleared.
        IabHelper helper = IAPRekoo.mHelper;
        // Pay type 2 sends the purchase to Google Play instead of Rekoo's own payment.
        RKPlatformManager.getManager().pickPayType(2);
        iap.payForProduct(IAPRekooTest.product("activityGem"));
        idle();
        ((GodCocos2dxActivity) activity).onActivityResult(IAPRekoo.RC_REQUEST, Activity.RESULT_OK, bought("activityGem"));
        // The activity was resumed in setup before the Rekoo listener existed, so the expected
        // lines start at this pause: pause, resume, pause, destroy; stop adds no rk line.
        controller.pause().resume().pause().stop().destroy();
        assertEquals("activityGem", json(results("IAPWrapper").get(0)).getString("sku"));
        List<String> sdk = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RKPlatformManager")) {
            // Keeps only the lifecycle lines, since rkInit, rkPay and the sign-ins also log under
            // this tag.
            if (item.msg.startsWith("rkOn")) sdk.add(item.msg);
        }
        assertEquals(Arrays.asList("rkOnPause", "rkOnResume", "rkOnPause", "rkOnDestory"), sdk);
        assertNull(IAPRekoo.mHelper);
        // The helper kept from before destroy must now refuse to start a purchase flow.
        assertThrows(IllegalStateException.class,
                () -> helper.launchPurchaseFlow(activity, "activityGem", IAPRekoo.RC_REQUEST, null, null));
    }
}
