/*
 * Hosts the Cocos2d-x game and passes each Android lifecycle, intent and activity-result callback
 * on to PluginWrapper, so the native plugins see the same events as the activity. onCreate gives
 * PluginWrapper the activity and the GL surface view before it calls PluginWrapper.onCreate. Every
 * override calls the superclass method before forwarding, so the plugins act only after the
 * Cocos2d-x base activity has handled the event. The AudioChat log lines only trace which
 * forwarded callback ran.
 */
package com.dorbetor.cocos;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.plugin.PluginWrapper;

public class GodCocos2dxActivity extends Cocos2dxActivity{
	 protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);	
		
		// Order kept here: the wrapper gets the activity first, then the surface view, and only
		// then its onCreate.
		PluginWrapper.init(this);
		// The view is read after super.onCreate has run, since the base activity's onCreate is
		// where its surface view is set up.
		PluginWrapper.setGLSurfaceView(Cocos2dxGLSurfaceView.getInstance());
		PluginWrapper.onCreate();
		Log.d("AudioChat", "PluginWrapper.onCreate();");
	 }
	 @Override
    protected void onPause() {
        super.onPause();        
        PluginWrapper.onPause();
        Log.d("AudioChat", "PluginWrapper.onPause();");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PluginWrapper.onRestart();
        Log.d("AudioChat", "PluginWrapper.onRestart();");
    }

    @Override
    public void onStart() {
        super.onStart();
        PluginWrapper.onStart();
        Log.d("AudioChat", "PluginWrapper.onStart();");
    }

    @Override
    public void onStop() {
        super.onStop();  
        Log.d("AudioChat", "PluginWrapper.onStop();");
        PluginWrapper.onStop();
    }
	@Override
    protected void onResume() {
        super.onResume();
        Log.d("AudioChat", "PluginWrapper.onResume();");
        PluginWrapper.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so that plugins which start other activities, such as a store purchase flow,
        // receive the results.
        PluginWrapper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PluginWrapper.onNewIntent(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PluginWrapper.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        PluginWrapper.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PluginWrapper.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PluginWrapper.onBackPressed();
    }

}
