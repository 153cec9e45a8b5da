/*
 * Stand-in for the Rekoo SDK (a sign-in and payment service): the answer to a sign-in, playNow or rkFBLogin.
 */
package com.rekoo.libs.callback;

import com.rekoo.libs.entity.RKUser;

public interface RKLoginCallback {
    void onSuccess(RKUser user);

    void onFail(String failMsg);
}
