/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity: an Activity whose onCreate sets a
 * Cocos2dxGLSurfaceView as its content. No native library is loaded and nothing is rendered.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new Cocos2dxGLSurfaceView(this));
    }
}
