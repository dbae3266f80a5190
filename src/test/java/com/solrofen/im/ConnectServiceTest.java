/*
 * Checks ConnectService login, logout and the network settings against the SdkTest fixture,
 * reading the connects recorder for the order and arguments of the connection callbacks. The tests
 * cover arguments that are refused, a second login that adds no callbacks, a login made while the
 * proxy holds no handle, and network settings that the user service reports back.
 */
package com.solrofen.im;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import org.junit.Test;

public class ConnectServiceTest extends SdkTest {

    @Test
    public void loginAndLogout() {
        assertTrue(login());
        assertTrue(connect.messageServerIsLogined());
        assertTrue(connect.udpServerIsConnected());
        assertTrue(connect.logoutFromMessageServer());
        assertFalse(connect.messageServerIsLogined());
        // Connect, login and UDP connect on the way in, then the matching disconnects on the way
        // out; no other callbacks are expected.
        assertEquals(asList("messageServerConnectStart", "messageServerConnectSuccess", "messageServerLoginStart",
                "messageServerLoginSuccess", "udpServerConnectSuccess", "messageServerDisconnectStart",
                "messageServerDisconnectSuccess", "udpServerDisconnectSuccess"), connects.names);
        assertArrayEquals(new Object[] {1, OWN}, connects.last("messageServerLoginSuccess"));
        assertArrayEquals(new Object[] {2, "127.0.0.1"}, connects.last("messageServerDisconnectSuccess"));
        // Already logged out, so a second logout returns false.
        assertFalse(connect.logoutFromMessageServer());
    }

    @Test
    public void loginRules() {
        // An empty session id or a null language is refused before anything reaches the server,
        // which is why no callback is recorded.
        assertFalse(connect.loginToMessageServer(OWN, "", "127.0.0.1", "en", "CN"));
        assertFalse(connect.loginToMessageServer(OWN, "s", "127.0.0.1", null, "CN"));
        assertTrue(connects.names.isEmpty());
        assertTrue(login());
        assertTrue(login());
        // Equals 1 only when the first and last occurrence coincide: one success at index 3 gives
        // 3 + 1 - 3 = 1, while a second one at index 7 would give 5.
        assertEquals(1, connects.names.lastIndexOf("messageServerLoginSuccess") + 1
                - connects.names.indexOf("messageServerLoginSuccess"));
        connect.logoutFromMessageServer();
        // checkLoginToMessageServer does not log in by itself; it returns false after logout and
        // true once login has succeeded.
        assertFalse(connect.checkLoginToMessageServer(OWN, "s", "127.0.0.1", "en", "CN"));
        assertTrue(login());
        assertTrue(connect.checkLoginToMessageServer(OWN, "s", "127.0.0.1", "en", "CN"));
        assertTrue(connect.messageServerIsLogined());
    }

    @Test
    public void failedLoginIsTriedAgain() {
        // Without a handle, login returns false instead of throwing; after a fresh init the same
        // call succeeds.
        proxy.destory();
        assertFalse(login());
        proxy.init(7);
        assertTrue(login());
        assertTrue(connect.messageServerIsLogined());
    }

    @Test
    public void networkSettingsAreKept() {
        assertTrue(connect.setLocalIp("127.0.0.3"));
        assertTrue(connect.enableUpnp(true));
        assertTrue(connect.setNetwork(true, NetworkType.WIFI));
        assertTrue(connect.updateFrontServer("front.local"));
        // The local IP set here is expected as the first entry of the detail info's getSelfInIp.
        assertEquals("127.0.0.3", user.getDetailInfo().getSelfInIp()[0]);
    }
}
