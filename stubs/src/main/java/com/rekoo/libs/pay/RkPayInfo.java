/*
 * Stand-in for the Rekoo SDK (a sign-in and payment service): what the game asks its pay dialog
 * to charge for.
 */
package com.rekoo.libs.pay;

import java.util.LinkedHashMap;
import java.util.Map;

public class RkPayInfo {
    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    public void setServerId(String v) { fields.put("serverId", v); }
    public void setProductId(String v) { fields.put("productId", v); }
    public void setProductName(String v) { fields.put("productName", v); }
    public void setProductInfo(String v) { fields.put("productInfo", v); }
    public void setProductCount(String v) { fields.put("productCount", v); }
    public void setCpOrderId(String v) { fields.put("cpOrderId", v); }
    public void setPrice(String v) { fields.put("price", v); }
    public void setCpGameInfo(String v) { fields.put("cpGameInfo", v); }
    public void setCpServer(String v) { fields.put("cpServer", v); }
    public void setCpExt(String v) { fields.put("cpExt", v); }

    public String getProductId() {
        return fields.get("productId");
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
