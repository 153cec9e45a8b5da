/*
 * Stand-in for the Rekoo SDK (a sign-in and payment service): the answer to RKPlatformManager.rkSignUp.
 */
package com.rekoo.libs.callback;

import com.rekoo.libs.entity.RKUser;

public interface RKSignUpCallback {
    void onSuccess(RKUser user);

    void onFail(String failMsg);
}
