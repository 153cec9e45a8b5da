/*
 * Stand-in for the Rekoo SDK's RKPlatformManager (a sign-in and payment service, not rebuilt
 * here). It keeps whether init succeeded and which account is signed in, makes a new account id
 * for each sign-in, and logs each call it receives under the tag RKPlatformManager. Its pay dialog
 * answers unpaid; only a test's own pickPayType makes the player pick a pay type.
 */
package com.rekoo.libs.platform;

import android.app.Activity;
import android.util.Log;

import com.rekoo.libs.callback.PayAfterSelectListener;
import com.rekoo.libs.callback.RKInitCallback;
import com.rekoo.libs.callback.RKLoginCallback;
import com.rekoo.libs.callback.RKLogoutCallback;
import com.rekoo.libs.callback.RKSignUpCallback;
import com.rekoo.libs.entity.RKUser;
import com.rekoo.libs.pay.RkPayInfo;

public class RKPlatformManager {
    private static final String TAG = "RKPlatformManager";
    private static final RKPlatformManager manager = new RKPlatformManager();

    private boolean inited;
    private RKUser user;
    private int accounts;
    private int orders;
    private Integer pickedPayType;

    public static RKPlatformManager getManager() {
        return manager;
    }

    public void rkInit(Activity activity, int orientation, RKInitCallback callback) {
        Log.d(TAG, "rkInit " + activity);
        inited = activity != null;
        if (inited) {
            callback.onInitSuccess();
        } else {
            callback.onInitFailed("init needs an activity");
        }
    }

    public void playNow(Activity activity, RKLoginCallback callback) {
        RKUser signedIn = signIn("guest");
        if (signedIn != null) callback.onSuccess(signedIn); else callback.onFail("not inited");
    }

    public void rkFBLogin(Activity activity, RKLoginCallback callback) {
        RKUser signedIn = signIn("facebook");
        if (signedIn != null) callback.onSuccess(signedIn); else callback.onFail("not inited");
    }

    public void rkSignUp(Activity activity, RKSignUpCallback callback) {
        RKUser signedIn = signIn("signup");
        if (signedIn != null) callback.onSuccess(signedIn); else callback.onFail("not inited");
    }

    /** Signs in a new account of the given way, or gives null before init succeeded. */
    private RKUser signIn(String way) {
        user = inited ? new RKUser(way + "-" + (++accounts)) : null;
        Log.d(TAG, way + " sign-in: " + (user == null ? "not inited" : user.getUid()));
        return user;
    }

    public void rkLogout(Activity activity, RKLogoutCallback callback) {
        Log.d(TAG, "rkLogout " + (user == null ? "with no account" : user.getUid()));
        if (user == null) {
            callback.onFail("no account signed in");
        } else {
            callback.onSuccess(user.getUid());
            user = null;
        }
    }

    public void rkOnResume(Activity activity) {
        Log.d(TAG, "rkOnResume");
    }

    public void rkOnPause(Activity activity) {
        Log.d(TAG, "rkOnPause");
    }

    public void rkOnDestory(Activity activity) {
        Log.d(TAG, "rkOnDestory");
        inited = false;
        user = null;
    }

    /** For tests only: the player will pick this pay type in the next pay dialog. */
    public void pickPayType(int payType) {
        pickedPayType = payType;
    }

    /**
     * Opens the pay dialog for a new order. Unless a pay type was picked, it closes unpaid. A
     * picked type other than 2 (a store) is paid through Rekoo.
     */
    public void rkPay(Activity activity, RkPayInfo payInfo, PayAfterSelectListener listener) {
        String order = "order-" + (++orders) + "-" + payInfo.getProductId();
        Integer payType = pickedPayType;
        pickedPayType = null;
        Log.d(TAG, "rkPay " + payInfo + " as " + order + ", pay type " + payType);
        if (payType == null) {
            listener.onFailed(order);
            return;
        }
        listener.onSelectType(payType);
        if (payType != 2) listener.onSuccess(order);
    }
}
