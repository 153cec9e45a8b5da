/*
 * Stand-in for the Google Play billing helper (a billing service stand-in): the outcome of a
 * billing call, response 0 being success.
 */
package org.cocos2dx.plugin.util;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        // Kept as given; the real class adds the response's description to the message.
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
