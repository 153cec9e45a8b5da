/*
 * Tests UserRekoo over RKPlatformManager, reading its results as lines "UserRekoo <code>
 * <message>" under the tag UserWrapper: 0 for a sign-in, 1 for a failure and 2 for a sign-out.
 * login(1), (2) and (3) sign in as guest, Facebook or a new sign-up, told apart by the prefix of
 * the session id that the manager gives. Init runs once however often configDeveloperInfo is
 * called, and a failed init is kept in UserRekoo.fail for the next login to report.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class UserRekooTest extends PluginTestBase {
    private UserRekoo configured() {
        UserRekoo user = new UserRekoo(activity);
        user.configDeveloperInfo(new Hashtable<String, String>());
        return user;
    }

    @Test
    public void configDeveloperInfoInitsTheSdkOnce() {
        configured();
        // The second call adds no second PluginListener.
        configured();
        assertTrue(RekooWrapper.SDKInited());
        assertEquals(1, PluginWrapper.sListeners.size());
    }

    @Test
    public void eachLoginTypeSignsInItsOwnAccount() {
        UserRekoo user = configured();
        user.login(2);
        idle();
        assertTrue(user.getSessionID().startsWith("facebook-"));
        user.login(3);
        idle();
        assertTrue(user.getSessionID().startsWith("signup-"));
        user.login(1);
        idle();
        assertTrue(user.getSessionID().startsWith("guest-"));
        assertEquals(Collections.nCopies(3, "UserRekoo 0 success"), results("UserWrapper"));
    }

    @Test
    public void failedLoginReportsTheInitFailureOrFail() {
        // Before any configDeveloperInfo, login reports a plain "fail".
        new UserRekoo(activity).login(1);
        idle();
        // A null activity makes rkInit fail.
        new UserRekoo(null).configDeveloperInfo(new Hashtable<String, String>());
        new UserRekoo(null).login(1);
        idle();
        assertFalse(RekooWrapper.SDKInited());
        assertNotNull(UserRekoo.fail);
        assertEquals(Arrays.asList("UserRekoo 1 fail", "UserRekoo 1 " + UserRekoo.fail), results("UserWrapper"));
    }

    @Test
    public void logoutReportsOnlyASuccess() {
        UserRekoo user = configured();
        user.login(1);
        idle();
        user.logout();
        // With no account left, this logout fails in RKPlatformManager, and nothing is reported
        // for it.
        user.logout();
        assertEquals(Arrays.asList("UserRekoo 0 success", "UserRekoo 2 success"), results("UserWrapper"));
    }

    @Test
    public void debugModeLogsAndInfoComesFromTheWrapper() {
        UserRekoo user = new UserRekoo(activity);
        user.setDebugMode(true);
        user.getSessionID();
        user.setDebugMode(false);
        assertEquals("", user.getAccessToken());
        // Only getSessionID, called while debug was on, logs under UserRekoo.
        assertEquals(1, ShadowLog.getLogsForTag("UserRekoo").size());
        assertEquals(RekooWrapper.getSDKVersion(), user.getSDKVersion());
    }

    @Test
    public void isLandscapeFollowsTheConfiguration() {
        // setQualifiers changes the application's configuration, which isLandscape reads.
        RuntimeEnvironment.setQualifiers("land");
        assertTrue(RekooWrapper.isLandscape(RuntimeEnvironment.getApplication()));
        RuntimeEnvironment.setQualifiers("port");
        assertFalse(RekooWrapper.isLandscape(RuntimeEnvironment.getApplication()));
    }
}
