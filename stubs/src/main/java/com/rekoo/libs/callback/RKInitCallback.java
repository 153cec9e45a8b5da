/*
 * Stand-in for the Rekoo SDK (a sign-in and payment service): the answer to RKPlatformManager.rkInit.
 */
package com.rekoo.libs.callback;

public interface RKInitCallback {
    void onInitSuccess();

    void onInitFailed(String msg);
}
