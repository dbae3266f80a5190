/*
 * Checks the user service by what it reports through the recorded UserListener: account calls,
 * profile and detail reads, the contact list, keys and system messages, and a heartbeat that
 * depends on login. Assertions read the recorded callback names in order, and the argument array
 * of the last call with a given name.
 */
package com.solrofen.im;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;
import org.junit.Test;

public class UserServiceTest extends SdkTest {

    @Test
    public void accountAnswersThroughUserListener() {
        assertTrue(user.register("s1", "13800", "android", "7", "c1", "en", "CN", "14", "nick", "/f", "m"));
        assertTrue(user.bindDevice("s2", "13900", "ios", "17", "en", "CN", "7", "c2", "f"));
        assertTrue(user.deviceLogin("md5", "dev-1", "cert", "14"));
        // Each account call yields a Start callback then a Success callback, in call order.
        assertEquals(asList("registerStart", "registerSuccess", "bindDeviceStart", "bindDeviceSuccess",
                "deviceLoginStart", "deviceLoginSuccess"), users.names);
        // The leading argument runs 1, 2, 3 across the three calls in this test.
        assertArrayEquals(new Object[] {1, "13800", "nick", "c1"}, users.last("registerSuccess"));
        assertArrayEquals(new Object[] {2, "13900", "ios", "c2"}, users.last("bindDeviceSuccess"));
        assertArrayEquals(new Object[] {3, "dev-1"}, users.last("deviceLoginSuccess"));
    }

    @Test
    public void profileAndDetails() {
        login();
        user.deviceLogin("md5", "dev-1", "cert", "14");
        connect.setLocalIp("127.0.0.2");
        assertTrue(user.updateUserInfo("Ann", "http://a/1.png"));
        UserInfo info = user.getUserInfo();
        assertEquals(asList(OWN, "Ann", "http://a/1.png"),
                asList(info.getUserId(), info.getNickName(), info.getAvatarUrl()));
        ClientDetailInfo detail = user.getDetailInfo();
        // nameMd5 and deviceId come from deviceLogin, sessionId and tcpServer from login, and the
        // first selfInIp entry from setLocalIp.
        assertEquals(asList("md5", "session-1", "dev-1", "127.0.0.1", "127.0.0.2"), asList(detail.getNameMd5(),
                detail.getSessionId(), detail.getDeviceId(), detail.getTcpServer(), detail.getSelfInIp()[0]));
        Map details = user.getDetailInfo2();
        assertEquals("dev-1", details.get("deviceId"));
        // Still 0 because no audio has been sent.
        assertEquals(0, details.get("selfAudioPacket"));
        assertFalse(user.strError(2).isEmpty());
    }

    @Test
    public void contactsAreKeptOnce() {
        user.addContact("2001");
        user.addContact("2002");
        // Adding 2001 a second time still reports contactAddSuccess for 2001, but the list keeps
        // one entry.
        user.addContact("2001");
        assertEquals("2001", ((UserInfo) users.last("contactAddSuccess")[2]).getUserId());
        assertTrue(user.getContacts("u1"));
        Object[] got = users.last("contactsGetSuccess");
        // Three adds give a count of 2; got[1] echoes the "u1" argument, and 2002 sits at index 1,
        // so insertion order is kept.
        assertEquals(2, got[0]);
        assertEquals("u1", got[1]);
        assertEquals("2002", ((List<UserInfo>) got[2]).get(1).getUserId());
        assertTrue(((List) got[3]).isEmpty());
    }

    @Test
    public void keysAndSystemMessagesReachOwnId() {
        login();
        assertTrue(user.setEncrypt(true));
        assertTrue(user.setUserKey("pub", "priv"));
        assertTrue(user.setSessionKey(OWN, "pub", "s", "r"));
        // Comes back unchanged in this setup.
        assertEquals("secret", user.decryptMessage(OWN, "secret"));
        assertTrue(user.sendSystemMessage(1, 2, OWN, OWN, 60, "title", "c", "m1", true));
        // Addressed to 2001, so no systemNotify follows; the last one still holds m1.
        assertTrue(user.sendSystemMessage(1, 2, OWN, "2001", 60, "other", "c", "m2"));
        Object[] notify = users.last("systemNotify");
        assertEquals(asList("7", OWN, "title", "m1"), asList(notify[1], notify[2], notify[3], notify[5]));
        assertTrue(user.requestForSessionkey(OWN, "k1"));
        // The request wraps the public key set above as JSON, while the reply below carries the
        // send and receive keys.
        assertArrayEquals(new Object[] {"k1", "{\"publicKey\":\"pub\"}", OWN, OWN}, users.last("updateSessionKey"));
        assertTrue(user.replyForSessionkey(OWN, "s", "r", "k2"));
        assertEquals("{\"sendKey\":\"s\",\"recvKey\":\"r\"}", users.last("updateSessionKey")[1]);
        // The recorders are fields, so each test starts with an empty list; login and the key
        // setters add no user callbacks.
        assertEquals(asList("systemNotify", "updateSessionKey", "updateSessionKey"), users.names);
    }

    @Test
    public void heartbeatOnlyWhileLoggedIn() {
        assertFalse(user.backGroudSendHeartBeat());
        login();
        assertTrue(user.backGroudSendHeartBeat());
        // The heartbeat is reported through the connect listener, with the server address from
        // login.
        assertEquals("127.0.0.1", connects.last("tcpServerHeartbeatSuccess")[1]);
    }
}
