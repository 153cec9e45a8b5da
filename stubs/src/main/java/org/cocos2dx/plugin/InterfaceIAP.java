/*
 * Stand-in for plugin-x's InterfaceIAP: the payment plugin methods that the game calls.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceIAP {
    void configDeveloperInfo(Hashtable<String, String> cpInfo);

    void payForProduct(Hashtable<String, String> info);

    void requestProducts(String productList);

    void quary();

    void finishPay(String sku);

    void setDebugMode(boolean debug);

    String getPluginVersion();

    String getSDKVersion();
}
