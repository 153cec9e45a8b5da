/*
 * Implements the plugin user interface over the Rekoo SDK. Login, Facebook login, sign-up and
 * logout each call RKPlatformManager with the stored Activity and turn the SDK callback into
 * UserWrapper.onActionResult on the most recently constructed instance. Codes are 0 for a
 * successful login or sign-up, 1 for a failed one and 2 for a successful logout; a failed logout
 * reports nothing. After a success, uid holds the user id that getSessionID returns. Failure
 * reports carry the init failure message RekooWrapper leaves in fail, or "fail" when there is
 * none.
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

public class UserRekoo implements InterfaceUser {
    /**
     * Static, so every instance shares the context of the last one constructed; the SDK calls cast
     * it to Activity, so it must be one.
     */
    private static Context mContext = null;
    protected static String TAG = "UserRekoo";
    protected static String uid = "";
    public static InterfaceUser mAdapter = null;
    /**
     * Set by RekooWrapper's init callbacks: the failure message after a failed init, null after a
     * successful one.
     */
    public static String fail = null;

    /**
     * Gates only LogD; LogE always logs.
     */
    private static boolean isDebug = false;

    protected static void LogE(String msg, Exception e) {
        Log.e(TAG, msg, e);
        e.printStackTrace();
    }

    protected static void LogD(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    /**
     * This also makes the new instance the target of every later result report, replacing any
     * earlier one.
     */
    public UserRekoo(Context context) {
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

    public void login(final int type) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // For example, login(2) goes to FBlogin and login(3) to SignUp, each of which
                // posts its own runnable to the main thread again. Any other value, such as 0 or
                // 1, uses the SDK's playNow login.
                if (type == 2) {
                    FBlogin();
                } else if (type == 3) {
                    SignUp();
                } else {
                    /**
                     * 登陆
                     * @param mContext Activity
                     * @param callback 登录回调
                     */
                    RKPlatformManager.getManager().playNow((Activity) mContext, new RKLoginCallback() {
                        @Override
                        public void onSuccess(RKUser user) {
                            LogD("登陆成功" + user.getUid());
                            uid = user.getUid();
                            UserWrapper.onActionResult(mAdapter, 0, "success");
                        }

                        @Override
                        public void onFail(String failMsg) {
                            LogD("登陆失败" + failMsg);
                            // The SDK's failMsg reaches only the debug log. For example, after
                            // init failed with message m, a failed login reports code 1 with m;
                            // with no init failure it reports "fail".
                            if (fail!=null) {
                                UserWrapper.onActionResult(mAdapter, 1, fail);
                            } else {
                                UserWrapper.onActionResult(mAdapter, 1, "fail");
                            }
                        }
                    });
                }
            }
        });
    }

    public void FBlogin() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                /**
                 * 登陆
                 * @param mContext Activity
                 * @param callback 登录回调
                 */
                RKPlatformManager.getManager().rkFBLogin((Activity) mContext, new RKLoginCallback() {
                    @Override
                    public void onSuccess(RKUser user) {
                        LogD("登陆成功" + user.getUid());
                        uid = user.getUid();
                        UserWrapper.onActionResult(mAdapter, 0, "success");
                    }

                    @Override
                    public void onFail(String failMsg) {
                        LogD("登陆失败" + failMsg);
                        if (fail!=null) {
                            UserWrapper.onActionResult(mAdapter, 1, fail);
                        } else {
                            UserWrapper.onActionResult(mAdapter, 1, "fail");
                        }
                    }
                });
            }
        });
    }
    /**
     * Reports with the same codes as login: 0 with "success" and the new uid stored, or 1 with the
     * same choice of failure message.
     */
    public void SignUp() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                RKPlatformManager.getManager().rkSignUp((Activity) mContext, new RKSignUpCallback() {
                    @Override
                    public void onSuccess(RKUser user) {
                        LogD("登陆成功" + user.getUid());
                        uid = user.getUid();
                        UserWrapper.onActionResult(mAdapter, 0, "success");
                    }

                    @Override
                    public void onFail(String failMsg) {
                        LogD("登陆失败" + failMsg);
                        if (fail!=null) {
                            UserWrapper.onActionResult(mAdapter, 1, fail);
                        } else {
                            UserWrapper.onActionResult(mAdapter, 1, "fail");
                        }

                    }
                });
            }
        });
    }
    /**
     * Unlike the login paths, this calls the SDK on the calling thread rather than posting to the
     * main thread.
     */
    @Override
    public void logout() {
        /**
         * 注销
         * @param mContext Activity
         * @param callback 注销回调
         */
        RKPlatformManager.getManager().rkLogout((Activity) mContext, new RKLogoutCallback() {
            @Override
            public void onSuccess(String msg) {
                LogD("注销成功!");
                uid = "";
                UserWrapper.onActionResult(mAdapter, 2, "success");
            }

            // No result is reported and uid is kept, so the caller hears nothing back on a failed
            // logout.
            @Override
            public void onFail(String failMsg) {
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
        // Empty until a login or sign-up succeeds, and again after a logout succeeds.
        return uid;
    }

    /**
     * Always returns an empty string after the debug log line.
     */
    public String getAccessToken() {
        LogD("需要登录验证 返回token 不验证返回空");
        return "";
    }

    @Override
    public void setDebugMode(boolean debug) {
        isDebug = debug;
    }

    @Override
    public String getPluginVersion() {
        return "1";
    }

    @Override
    public String getSDKVersion() {
        return RekooWrapper.getSDKVersion();
    }
}
