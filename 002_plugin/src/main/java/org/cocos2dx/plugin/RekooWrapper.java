/*
 * Initialises the RKPlatformManager SDK once and forwards activity lifecycle events to it through
 * a PluginListener. The same listener passes activity results to IAPRekoo's IabHelper and disposes
 * of the helper on destroy. isInited is set by the asynchronous init callback, so pause and resume
 * are forwarded only after init has succeeded. The init failure message is published in
 * UserRekoo.fail. The login helpers only read or clear the static mLogined and info fields.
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
	
	public static String appid;
	private static Activity activity = null;
	private static boolean isInited = false;
	private static boolean listenerAdded = false;
	
	public static void initSDK(final Context ctx, Hashtable<String,String> cpInfo, boolean isDebug) {
		// isInited turns true only in the success callback, so a call made before that, or after a
		// failure, starts init again.
		if(!isInited){
			try {
				RKPlatformManager.getManager().rkInit((Activity)ctx, 1, new RKInitCallback() {
					@Override
					public void onInitSuccess() {
						isInited = true;
						// A null value means success; onInitFailed stores the message instead.
						UserRekoo.fail = null;
						Log.d("IAPRekoo", "onInitSuccess");
					}
					
					@Override
					public void onInitFailed(String msg) {
						isInited = false;
						UserRekoo.fail = msg;
						Log.d("IAPRekoo", "onInitFailed");
					}
				});
				
				// listenerAdded stops repeated init attempts from registering the lifecycle
				// listener twice.
				if(!listenerAdded) PluginWrapper.addListener(new PluginListener() {
					
					@Override
					public void onStop() {
				        
					}
					
					@Override
					public void onStart() {
				        
					}
					
					@Override
					public void onResume() {
						if(isInited){
							RKPlatformManager.getManager().rkOnResume((Activity)ctx);
						}
					}
					
					@Override
					public void onRestoreInstanceState(Bundle savedInstanceState) {
				        
					}
					
					@Override
					public void onRestart() {
				        
					}
					
					@Override
					public void onPause() {
						if(isInited){
							RKPlatformManager.getManager().rkOnPause((Activity)ctx);
						}
					}
					
					@Override
					public void onNewIntent(Intent data) {
				        
					}
					
					@Override
					public boolean onActivityResult(int requestCode, int resultCode,
							Intent data) {
				        Log.d("IAPRekoo", "onActivityResult(" + requestCode + ", " + resultCode + "," + data + ")");
				        // True means IabHelper handled the result; it is false once onDestroy has
				        // set mHelper to null.
				        return (IAPRekoo.mHelper == null)?false:IAPRekoo.mHelper.handleActivityResult(requestCode, resultCode, data);
					}
					
					@Override
					public void onDestroy() {
						// Unlike pause and resume, this is forwarded even when init never
						// succeeded.
						RKPlatformManager.getManager().rkOnDestory((Activity)ctx);
				        if (IAPRekoo.mHelper != null) IAPRekoo.mHelper.dispose();
				        IAPRekoo.mHelper = null;
					}
					
					@Override
					public void onCreate() {
					}
					
					@Override
					public void onBackPressed() {
				        
					}
					
					@Override
					public void onSaveInstanceState(Bundle outState) {
				        
					}

				});
				listenerAdded = true;
			}catch(Exception e){
				Log.e("IAPRekoo", "initSDK failed", e);
				isInited = false;
			}
		}
	}
	
	public static boolean SDKInited(){
		return isInited;
	}
	
	public static boolean isLandscape(Context ctx) {
		int ori = ctx.getResources().getConfiguration().orientation;
		// Any orientation other than landscape or portrait counts as portrait, so only landscape
		// returns true.
		if (ori != Configuration.ORIENTATION_LANDSCAPE && ori != Configuration.ORIENTATION_PORTRAIT) {
			ori = Configuration.ORIENTATION_PORTRAIT;
		}

		return ori == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static String getSDKVersion() {
		return "2.3.8";
	}
	
	private static boolean mLogined = false;
	public static void userLogout(final Context ctx) {
		mLogined = false;
	}
	
	public static JSONObject info = new JSONObject();
	public static void userLogin() {
	}
	
	public static boolean isLogined(){
		return mLogined;
	}

	public static String getSessionID(){
		// optString returns an empty string for a missing key, so an absent openid yields "".
		if (info != null && info.optString("openid") != null) {
			return info.optString("openid");
		} else {
			return "";
		}
	}
}
