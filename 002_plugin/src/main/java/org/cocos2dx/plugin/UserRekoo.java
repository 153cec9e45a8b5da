/*
 * Adapts the RK platform manager's account calls to the InterfaceUser plugin contract and reports
 * each outcome to UserWrapper. login(int) picks one of three flows by type, and each flow is
 * posted to the main thread. Every successful flow stores the user's uid in shared static state,
 * which getSessionID returns. The context, adapter and uid are static, so each new instance
 * replaces them for every callback.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.rekoo.libs.callback.RKLoginCallback;
import com.rekoo.libs.callback.RKLogoutCallback;
import com.rekoo.libs.callback.RKSignUpCallback;
import com.rekoo.libs.entity.RKUser;
import com.rekoo.libs.platform.RKPlatformManager;

import java.util.Hashtable;

public class UserRekoo  implements InterfaceUser {
	
	/**
	 * Cast to Activity for every platform call, so the constructor's context is expected to be an
	 * Activity.
	 */
	private static Context mContext = null;
    protected static String TAG = "UserRekoo";
    protected static String uid = "";
    public static InterfaceUser mAdapter = null;
    /**
     * When non-null, this text replaces "fail" in every failed-login report; nothing here assigns
     * it.
     */
    public static String fail = null;
    /**
     * Read when configDeveloperInfo passes it to initSDK, so setDebugMode affects the SDK only if
     * it is called before configuration.
     */
    private static boolean isDebug = false;
    
    protected static void LogE(String msg, Exception e) {
        Log.e(TAG, msg, e);
        // After logging the message, the stack trace is also printed to standard error.
        e.printStackTrace();
    }

    protected static void LogD(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }
    
    /**
     * Callbacks from any instance report through the adapter built most recently.
     */
    public UserRekoo(Context context){
    	mContext = context;
    	mAdapter = this;
    }

	@Override
	public void configDeveloperInfo(final Hashtable<String, String> cpInfo) {
		RekooWrapper.initSDK(mContext, cpInfo, isDebug);
	}


	@Override
	public void login() {		
	}
	@Override
	public void login(final int type) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	
            	// Type 2 runs FBlogin and 3 runs SignUp. Any other value, for example 0 or 1, uses
            	// playNow. FBlogin and SignUp post a second Runnable from inside this one.
            	if(type == 2){
            		FBlogin();
            	}else if(type == 3){
            		SignUp();
            	}else{
            		RKPlatformManager.getManager().playNow((Activity)mContext , new RKLoginCallback() {

            			@Override
            			public void onSuccess(RKUser user) {
            				LogD("登陆成功" + user.getUid());
            				uid = user.getUid();
            				// Code 0 marks success for playNow, FBlogin and SignUp alike, so the
            				// code alone does not show which flow ran.
            				UserWrapper.onActionResult(mAdapter, 0,
            	                       "success");
            			
            			}

            			@Override
            			public void onFail(String failMsg) {					
            				LogD("登陆失败" + failMsg);
            				// A fail value set elsewhere wins; otherwise the literal "fail" is
            				// sent with code 1, and failMsg is only logged.
            				if(fail != null){
            					UserWrapper.onActionResult(mAdapter, 1,
                                        fail);
            				}else{
            					UserWrapper.onActionResult(mAdapter, 1,
                                        "fail");
            				}
            				
            			}
            		});

            				}   
            }
        });		
	}
	
	public void FBlogin(){

		PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	// Reports success and failure like the playNow path in login, using codes 0 and 1.
            	RKPlatformManager.getManager().rkFBLogin((Activity)mContext , new RKLoginCallback() {

        			@Override
        			public void onSuccess(RKUser user) {
        				LogD("登陆成功" + user.getUid());
        				uid = user.getUid();
        				UserWrapper.onActionResult(mAdapter, 0,
        	                       "success");
        			
        			}

        			@Override
        			public void onFail(String failMsg) {					
        				LogD("登陆失败" + failMsg);
        				if(fail != null){
        					UserWrapper.onActionResult(mAdapter, 1,
                                    fail);
        				}else{
        					UserWrapper.onActionResult(mAdapter, 1,
                                    "fail");
        				}
        				
        			}
        		});
            }
		});
	}
	
	public void SignUp(){
		PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	// Takes an RKSignUpCallback but reports exactly like a login: it stores the uid
            	// and sends code 0 or 1.
            	RKPlatformManager.getManager().rkSignUp((Activity)mContext , new RKSignUpCallback() {

        			@Override
        			public void onSuccess(RKUser user) {
        				LogD("登陆成功" + user.getUid());
        				uid = user.getUid();
        				UserWrapper.onActionResult(mAdapter, 0,
        	                       "success");
        			
        			}

        			@Override
        			public void onFail(String failMsg) {					
        				LogD("登陆失败" + failMsg);
        				if(fail != null){
        					UserWrapper.onActionResult(mAdapter, 1,
                                    fail);
        				}else{
        					UserWrapper.onActionResult(mAdapter, 1,
                                    "fail");
        				}
        				
        			}
        		});

            }
		});
	}	

	@Override
	public void logout() {		 
		// This call is made on the caller's thread, not posted to the main thread. A successful
		// logout clears uid.
		RKPlatformManager.getManager().rkLogout((Activity)mContext,new RKLogoutCallback() {
		     
		       @Override
		       public void onSuccess(String msg) {
		    	   LogD("注销成功!");
		    	   uid = "";
		    	   // Code 2 marks a successful logout.
		    	   UserWrapper.onActionResult(mAdapter, 2,
		                   "success");
		       }
		     
		       @Override
		       public void onFail(String failMsg) {
		    	   // A failed logout sends no result to UserWrapper, and uid keeps its value.
		    	   LogD("注销失败!");
		       }
		});	
	}
	@Override
	public boolean isLogined() {
		return false;
	}

	@Override
	public String getSessionID() {
		LogD("getSessionID() invoked!");
		// This is "" until a login succeeds, then the last uid received, and "" again after a
		// successful logout.
		return uid;
	}
	@Override
	public String getAccessToken() {
		LogD("需要登录验证 返回token 不验证返回空");
		// The token is always empty.
		return "";
	}

	@Override
	public void setDebugMode(boolean debug) {
		isDebug = debug;
	}

	@Override
	public String getPluginVersion() {
		// A fixed plugin version, separate from the SDK version returned below.
		return "1";
	}

	@Override
	public String getSDKVersion() {
		return RekooWrapper.getSDKVersion();
	}

}
