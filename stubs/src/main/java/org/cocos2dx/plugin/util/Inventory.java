/*
 * Stand-in for the Google Play billing helper (a billing service stand-in): the purchases owned
 * when the inventory was queried.
 */
package org.cocos2dx.plugin.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> owned) {
        purchases = new HashMap<String, Purchase>(owned);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
