/*
 * Stand-in for Amazon's In-App Purchasing 2.0 SDK (an app store, not served here): the answer to
 * a user data request, which the stand-in is never asked for.
 */
package com.amazon.device.iap.model;

public abstract class UserDataResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    public abstract String getRequestId();

    public abstract RequestStatus getRequestStatus();

    public abstract UserData getUserData();
}
