/*
 * Stand-in for the Rekoo SDK (a sign-in and payment service): the answer to RKPlatformManager.rkLogout.
 */
package com.rekoo.libs.callback;

public interface RKLogoutCallback {
    void onSuccess(String msg);

    void onFail(String failMsg);
}
