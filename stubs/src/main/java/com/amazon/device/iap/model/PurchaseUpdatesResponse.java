/*
 * Stand-in for Amazon's In-App Purchasing 2.0 SDK (an app store, not served here): the answer to
 * a purchase updates request: the receipts not yet fulfilled, a page at a time.
 */
package com.amazon.device.iap.model;

import java.util.List;

public class PurchaseUpdatesResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final String requestId;
    private final UserData userData;
    private final RequestStatus status;
    private final List<Receipt> receipts;
    private final boolean hasMore;

    public PurchaseUpdatesResponse(String requestId, UserData userData, RequestStatus status,
            List<Receipt> receipts, boolean hasMore) {
        this.requestId = requestId;
        this.userData = userData;
        this.status = status;
        this.receipts = receipts;
        this.hasMore = hasMore;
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

    public List<Receipt> getReceipts() {
        return receipts;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
