/*
 * Stand-in for plugin-x's InterfaceUser: the user plugin methods that the game calls.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceUser {
    void configDeveloperInfo(Hashtable<String, String> cpInfo);

    void login();

    void login(int type);

    void logout();

    boolean isLogined();

    String getSessionID();

    String getAccessToken();

    void setDebugMode(boolean debug);

    String getPluginVersion();

    String getSDKVersion();
}
