/*
 * Stand-in for plugin-x's IAPWrapper, which hands a payment plugin's result to the game's native
 * side. Here each result is one log line under the tag IAPWrapper: plugin, code and message.
 */
package org.cocos2dx.plugin;

import android.util.Log;

public class IAPWrapper {
    public static void onPayResult(InterfaceIAP plugin, int code, String msg) {
        Log.i("IAPWrapper", plugin.getClass().getSimpleName() + " " + code + " " + msg);
    }
}
