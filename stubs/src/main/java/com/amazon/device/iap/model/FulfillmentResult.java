/*
 * Stand-in for Amazon's In-App Purchasing 2.0 SDK (an app store, not served here): whether a
 * bought item was delivered.
 */
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    /**
     * Amazon's enum also has UNAVAILABLE.
     */
    FULFILLED
}
