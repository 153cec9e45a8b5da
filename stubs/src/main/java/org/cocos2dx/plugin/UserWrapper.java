/*
 * Stand-in for plugin-x's UserWrapper, which hands a user plugin's result to the game's native
 * side. Here each result is one log line under the tag UserWrapper: plugin, code and message.
 */
package org.cocos2dx.plugin;

import android.util.Log;

public class UserWrapper {
    public static void onActionResult(InterfaceUser plugin, int code, String msg) {
        Log.i("UserWrapper", plugin.getClass().getSimpleName() + " " + code + " " + msg);
    }
}
