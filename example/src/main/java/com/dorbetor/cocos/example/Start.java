/*
 * main runs the one test through JUnitCore, which honours @RunWith so that Robolectric builds the
 * Android environment; it prints each failure's trace and exits with 0 or 1. run launches the
 * manifest's launcher activity and loads both plugins by reflection. It then sends each call
 * through step in a fixed order: configuration, sign-in, product query, purchase, sign-out, then
 * pause, resume and destroy. step runs the call, lets the main looper run what the call posted and
 * prints only the lines added since the last step, tracked in seen, under the tags in SHOWN.
 */
package com.dorbetor.cocos.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.cocos2dx.plugin.InterfaceIAP;
import org.cocos2dx.plugin.InterfaceUser;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start. Robolectric plays Android, which launches the app from its manifest, and
 * this class plays the game's part through plugin-x: it loads the Rekoo plugins by class name and
 * calls them. It prints each call, each result and what the Rekoo SDK stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final List<String> SHOWN = Arrays.asList("UserWrapper", "IAPWrapper", "RKPlatformManager");
    /**
     * Count of ShadowLog lines already handled; this works because lines are only added while run
     * goes on.
     */
    private int seen;

    /** Exits when done, since Robolectric leaves threads running that would keep Maven waiting. */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Only built here; the lifecycle runs inside a step so that its log lines get printed.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        // Runs create, start and resume only, without the postCreate and visible that setup()
        // adds.
        step("launch " + launch.getComponent().getClassName(), () -> controller.create().start().resume());
        Activity activity = controller.get();

        // Both plugins get the same resumed activity as their Context.
        InterfaceUser user = (InterfaceUser) load("org.cocos2dx.plugin.UserRekoo", activity);
        InterfaceIAP iap = (InterfaceIAP) load("org.cocos2dx.plugin.IAPRekoo", activity);
        step("user.configDeveloperInfo({})", () -> user.configDeveloperInfo(new Hashtable<String, String>()));
        step("iap.configDeveloperInfo({})", () -> iap.configDeveloperInfo(new Hashtable<String, String>()));
        step("user.login(1)", () -> user.login(1));
        // The label is built before step runs, so it shows the id from the login just idled; the
        // empty Runnable only prints it.
        step("user.getSessionID() = " + user.getSessionID(), () -> { });
        step("iap.requestProducts(\"gem100,gem500\")", () -> iap.requestProducts("gem100,gem500"));
        step("iap.quary()", () -> iap.quary());
        Hashtable<String, String> product = new Hashtable<String, String>();
        product.put("productId", "gem100");
        product.put("goldCount", "100");
        product.put("money", "0.99");
        product.put("zoneid", "1");
        // The signed-in session id goes into userid, which reaches the pay dialog as cpExt.
        product.put("userid", user.getSessionID());
        // No pay type is picked, so RKPlatformManager's dialog closes unpaid and IAPRekoo reports
        // code 1 with the order.
        step("iap.payForProduct(" + product + ")", () -> iap.payForProduct(product));
        step("user.logout()", () -> user.logout());
        step("pause", () -> controller.pause());
        step("resume", () -> controller.resume());
        // Pause and stop come first so that destroy follows Android's lifecycle order from the
        // resumed state.
        step("destroy", () -> controller.pause().stop().destroy());
    }

    /** Loads a plugin as plugin-x does: by class name, with the activity as its context. */
    private static Object load(String className, Activity activity) throws Exception {
        System.out.println("> load " + className);
        // Needs a public constructor that takes a Context; the activity is passed as that Context.
        return Class.forName(className).getConstructor(Context.class).newInstance(activity);
    }

    /** Makes one call, runs what it posted to the main thread, then prints the lines it logged. */
    private void step(String call, Runnable r) {
        System.out.println("> " + call);
        r.run();
        // Runs the posted work now so its log lines exist before printing.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // Only lines logged since the last step, and only those from the tags in SHOWN.
        for (ShadowLog.LogItem item : logs.subList(seen, logs.size())) {
            if (SHOWN.contains(item.tag)) System.out.println("    " + item.tag + ": " + item.msg);
        }
        seen = logs.size();
    }
}
