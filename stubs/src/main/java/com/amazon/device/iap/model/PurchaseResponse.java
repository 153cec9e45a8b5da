/*
 * Stand-in for Amazon's In-App Purchasing 2.0 SDK (an app store, not served here): the answer to
 * a purchase, with its receipt when bought.
 */
package com.amazon.device.iap.model;

public class PurchaseResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED }

    private final String requestId;
    private final UserData userData;
    private final RequestStatus status;
    private final Receipt receipt;

    public PurchaseResponse(String requestId, UserData userData, RequestStatus status, Receipt receipt) {
        this.requestId = requestId;
        this.userData = userData;
        this.status = status;
        this.receipt = receipt;
    }

    /**
     * A String here; Amazon's getRequestId gives a RequestId.
     */
    public String getRequestId() {
        return requestId;
    }

    public UserData getUserData() {
        return userData;
    }

    public RequestStatus getRequestStatus() {
        return status;
    }

    public Receipt getReceipt() {
        return receipt;
    }
}
