/*
 * Bridges the game's plugin layer to the Rekoo platform SDK through static state. initSDK starts
 * the SDK's init with the given Activity and registers a lifecycle listener. That listener
 * forwards resume and pause to the SDK once init has succeeded, tears the SDK down on destroy and
 * passes activity results to IAPRekoo's helper. The init callbacks set isInited and the shared
 * UserRekoo.fail message, which UserRekoo reads when reporting login failures. The other methods
 * are small queries: init state, orientation, a fixed SDK version string and a session id taken
 * from the openid in info.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.rekoo.libs.callback.RKInitCallback;
import com.rekoo.libs.platform.RKPlatformManager;

import java.util.Hashtable;

import org.json.JSONObject;

public class RekooWrapper {
    /**
     * Written by the SDK's init callbacks, so it can turn true after initSDK has returned; the
     * lifecycle listener reads it to gate resume and pause.
     */
    private static boolean isInited = false;
    private static Activity activity;
    private static boolean mLogined = false;
    private static boolean waitHandle = false;
    /**
     * Keeps repeated initSDK calls, as after a failed init, from stacking listeners; the one
     * listener keeps the context of the call that added it.
     */
    private static boolean listenerAdded = false;
    public static String appid;
    public static JSONObject info = new JSONObject();
    /**
     * Returns early only once an init has succeeded. isInited becomes true solely in
     * onInitSuccess, so a failed or still pending init lets a later call run this again; the
     * lifecycle listener is added only once. The context must be an Activity; the catch below
     * logs and leaves isInited false if anything here throws.
     */
    public static void initSDK(Context context, Hashtable<String, String> devInfo, boolean debug_mode) {
        if (isInited) {
            return;
        }
        try {
            RKPlatformManager.getManager().rkInit((Activity) context, 1, new RKInitCallback() {
                @Override
                public void onInitSuccess() {
                    isInited = true;
                    UserRekoo.fail = null;
                    Log.d("IAPRekoo","onInitSuccess");
                }
                @Override
                public void onInitFailed(String fail) {
                    isInited = false;
                    // Kept, until an init succeeds, so that later login and sign-up failures report
                    // this message instead of the generic "fail".
                    UserRekoo.fail = fail;
                    Log.d("IAPRekoo","onInitFailed");
                }
            });
            // Reached only after rkInit returns without throwing, so a throw from rkInit leaves
            // listenerAdded false and a later call tries again.
            if (!listenerAdded) PluginWrapper.addListener(new PluginListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResume() {
                    // Skipped until onInitSuccess has run, so lifecycle events before init
                    // succeeds, or after it fails, do not reach the SDK.
                    if (isInited) {
                        RKPlatformManager.getManager().rkOnResume((Activity) context);
                    }
                }

                @Override
                public void onPause() {
                    if (isInited) {
                        RKPlatformManager.getManager().rkOnPause((Activity) context);
                    }
                }

                @Override
                public void onRestart() {
                }

                @Override
                public void onDestroy() {
                    // Unlike resume and pause, this runs whether or not init succeeded.
                    RKPlatformManager.getManager().rkOnDestory((Activity) context);
                    if (IAPRekoo.mHelper != null) {
                        IAPRekoo.mHelper.dispose();
                    }
                    // Cleared so that onActivityResult below returns false after destroy instead
                    // of using a disposed helper.
                    IAPRekoo.mHelper = null;
                }

                @Override
                public void onStop() {
                }

                @Override
                public void onCreate() {
                }

                @Override
                public void onBackPressed() {
                }

                @Override
                public void onNewIntent(Intent intent) {
                }

                @Override
                public void onRestoreInstanceState(Bundle savedInstanceState) {
                }

                @Override
                public void onSaveInstanceState(Bundle outState) {
                }

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    Log.d("IAPRekoo","onActivityResult("+requestCode+", "+resultCode+","+data+")");
                    boolean handled = false;
                    // With no helper this returns false, telling the caller the result was not
                    // consumed here.
                    if (IAPRekoo.mHelper != null) {
                        handled = IAPRekoo.mHelper.handleActivityResult(requestCode, resultCode, data);
                    }
                    return handled;
                }
            });
            listenerAdded = true;
        } catch (Exception e) {
            Log.e("IAPRekoo", "initSDK failed", e);
            isInited = false;
        }
    }

    public static boolean SDKInited() {
        return isInited;
    }

    public static boolean isLandscape(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        // Any value other than landscape or portrait, such as undefined, counts as portrait, so
        // only a landscape configuration returns true.
        if (orientation != Configuration.ORIENTATION_LANDSCAPE && orientation != Configuration.ORIENTATION_PORTRAIT)
            orientation = Configuration.ORIENTATION_PORTRAIT;
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static String getSDKVersion() {
        return "2.3.8";
    }

    public static void userLogin() {
    }
    public static void userLogout(Context context) {
        mLogined = false;

    }
    public static boolean isLogined() {
        return mLogined;
    }

    public static String getSessionID() {
        if (info != null) {
            // optString gives an empty string for a missing key, so with no openid in info the
            // result is "" as well.
            if (info.optString("openid") != null) {
                return info.optString("openid");
            }
        }
        return "";
    }
}
