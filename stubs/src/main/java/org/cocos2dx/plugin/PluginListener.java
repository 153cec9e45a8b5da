/*
 * Stand-in for plugin-x's PluginListener: the activity callbacks that PluginWrapper hands on to a
 * plugin.
 */
package org.cocos2dx.plugin;

import android.content.Intent;
import android.os.Bundle;

public interface PluginListener {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onRestart();

    void onDestroy();

    void onBackPressed();

    void onNewIntent(Intent intent);

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    /** Returns whether the listener handled the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
