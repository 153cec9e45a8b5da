/*
 * Stand-in for Amazon's In-App Purchasing 2.0 SDK (an app store, not served here): the answer to
 * a product data request, which the stand-in is never asked for.
 */
package com.amazon.device.iap.model;

public abstract class ProductDataResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    public abstract RequestStatus getRequestStatus();
}
