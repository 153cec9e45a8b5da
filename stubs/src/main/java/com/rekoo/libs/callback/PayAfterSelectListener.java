/*
 * Stand-in for the Rekoo SDK (a sign-in and payment service): the pay dialog's answers: the pay type
 * that the player picked, then paid or not paid.
 */
package com.rekoo.libs.callback;

public interface PayAfterSelectListener {
    void onSelectType(int payType);

    void onSuccess(String paymentInfo);

    void onFailed(String businessOrderNo);
}
