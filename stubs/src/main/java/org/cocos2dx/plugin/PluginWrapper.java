/*
 * Stand-in for plugin-x's PluginWrapper: keeps the activity, its surface view and a main-looper
 * Handler, and hands each activity callback on to every listener that a plugin added.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class PluginWrapper {
    static Activity sContext;
    static GLSurfaceView sGLSurfaceView;
    static final List<PluginListener> sListeners = new ArrayList<PluginListener>();
    private static Handler sMainThreadHandler;

    public static void init(Activity activity) {
        sContext = activity;
        sMainThreadHandler = new Handler(Looper.getMainLooper());
    }

    public static void setGLSurfaceView(GLSurfaceView view) {
        sGLSurfaceView = view;
    }

    public static void runOnMainThread(Runnable r) {
        sMainThreadHandler.post(r);
    }

    public static void addListener(PluginListener listener) {
        sListeners.add(listener);
    }

    /** A copy, so that a listener may add another while the callbacks go round. */
    private static List<PluginListener> listeners() {
        return new ArrayList<PluginListener>(sListeners);
    }

    public static void onCreate() {
        for (PluginListener l : listeners()) l.onCreate();
    }

    public static void onStart() {
        for (PluginListener l : listeners()) l.onStart();
    }

    public static void onResume() {
        for (PluginListener l : listeners()) l.onResume();
    }

    public static void onPause() {
        for (PluginListener l : listeners()) l.onPause();
    }

    public static void onStop() {
        for (PluginListener l : listeners()) l.onStop();
    }

    public static void onRestart() {
        for (PluginListener l : listeners()) l.onRestart();
    }

    public static void onDestroy() {
        for (PluginListener l : listeners()) l.onDestroy();
    }

    public static void onBackPressed() {
        for (PluginListener l : listeners()) l.onBackPressed();
    }

    public static void onNewIntent(Intent intent) {
        for (PluginListener l : listeners()) l.onNewIntent(intent);
    }

    public static void onSaveInstanceState(Bundle outState) {
        for (PluginListener l : listeners()) l.onSaveInstanceState(outState);
    }

    public static void onRestoreInstanceState(Bundle savedInstanceState) {
        for (PluginListener l : listeners()) l.onRestoreInstanceState(savedInstanceState);
    }

    /** Returns whether a listener handled the result; each listener sees it. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        for (PluginListener l : listeners()) handled |= l.onActivityResult(requestCode, resultCode, data);
        return handled;
    }
}
