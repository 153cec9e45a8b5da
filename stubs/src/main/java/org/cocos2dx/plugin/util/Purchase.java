/*
 * Stand-in for the Google Play billing helper (a billing service stand-in): a bought item, made
 * from the Play Store's purchase data JSON and its signature.
 */
package org.cocos2dx.plugin.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String developerPayload;

    public Purchase(String originalJson, String signature) throws JSONException {
        JSONObject o = new JSONObject(originalJson);
        this.originalJson = originalJson;
        this.signature = signature;
        // A missing productId throws JSONException here; the real class reads it with optString
        // and does not throw.
        this.sku = o.getString("productId");
        this.developerPayload = o.optString("developerPayload");
    }

    public String getSku() {
        return sku;
    }

    public String getSignature() {
        return signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
