/*
 * Drives the singleton UserAgentProxy through init and destory cycles: the three init overloads,
 * per-cycle service instances, the exceptions thrown while no handle is held, and a service kept
 * from an ended cycle. It also checks that setters on UserService are written to the log file with
 * the handle and their arguments, and pins the edge cases of CallType, GenericMap and
 * AdaptiveInfo. Teardown destroys only when a handle is held, because destory throws otherwise.
 */
package com.solrofen.im;

import static org.junit.Assert.*;

import com.solrofen.im.generic.GenericMap;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;

public class LifecycleTest {
    private final UserAgentProxy proxy = UserAgentProxy.getInstance();

    @After
    public void tearDown() {
        // A handle above zero means init ran and no destory followed; destroying without one would
        // throw.
        if (proxy.getUserAgentPtr() > 0) {
            proxy.destory();
        }
    }

    @Test
    public void initOverloadsGiveServicesPerCycle() throws Exception {
        assertTrue(proxy.init(7));
        // A second init within the same cycle is refused.
        assertFalse(proxy.init("1", "2", 0, ""));
        UserService user = proxy.getUserService();
        // Within one cycle the getter returns the same instance; after a new init it returns a
        // different one.
        assertSame(user, proxy.getUserService());
        assertNotNull(proxy.getConnectService());
        assertNotNull(proxy.getMessageService());
        assertNotNull(proxy.getCallService());
        assertNotNull(proxy.getMediaService());
        assertSame(proxy.getGenericMessageManager(), proxy.getGenericMessageManager());
        assertTrue(proxy.destory());

        assertTrue(proxy.init("1", "2", 4, "pkg"));
        assertNotSame(user, proxy.getUserService());
        proxy.destory();

        File pid = File.createTempFile("sdk", ".pid");
        // This overload writes a non-empty pid file at the given path.
        assertTrue(proxy.init("1", "2", 4, -1, pid.getPath(), "pkg"));
        assertFalse(new String(Files.readAllBytes(pid.toPath())).trim().isEmpty());
        assertNotNull(UserAgentProxy.version());
    }

    @Test
    public void gettersAndDestoryThrowWithoutInit() {
        try {
            proxy.getUserService();
            fail();
        } catch (ProxyNoInitializationException expected) {
        }
        proxy.init(1);
        UserService kept = proxy.getUserService();
        proxy.destory();
        try {
            proxy.destory();
            fail();
        } catch (ProxyNoInitializationException expected) {
        }
        // A service kept from a destroyed cycle does not throw: its setter answers false and
        // getClientMode answers 0.
        assertFalse(kept.setAppID(2));
        assertEquals(0, kept.getClientMode());
    }

    @Test
    public void settingsAreKeptAndLogged() throws Exception {
        proxy.init(1);
        UserService user = proxy.getUserService();
        File log = File.createTempFile("sdk", ".log");
        assertTrue(user.setLogFilePath(log.getPath()));
        assertTrue(user.setLogPrint(false));
        assertTrue(user.setScreenAspect(16));
        assertTrue(user.setAppID(42));
        assertTrue(user.setHttpApi("http://127.0.0.1/api", "agent", false));
        assertTrue(user.setClientVersion("3.1"));
        assertTrue(user.setOSInfo("linux"));
        assertTrue(user.setVoipSdp("sdp"));
        assertTrue(user.setMinidumpPath("/tmp/dump", "http://127.0.0.1/up", "3.1"));
        assertTrue(user.setClientMode(3));
        assertEquals(3, user.getClientMode());
        String text = new String(Files.readAllBytes(log.toPath()));
        // Each setter is logged as its name, the current handle and its arguments; the boolean
        // false is written as 0.
        assertTrue(text, text.contains("setAppID " + proxy.getUserAgentPtr() + " 42\n"));
        assertTrue(text, text.contains("setHttpApi " + proxy.getUserAgentPtr() + " http://127.0.0.1/api agent 0\n"));
        // A null path stops logging to the temporary file.
        user.setLogFilePath(null);
    }

    @Test
    public void valueTypes() {
        assertEquals(CallType.GAME_CALL, CallType.getInstance(3));
        // Any number with no matching constant maps to UNKNOWN.
        assertEquals(CallType.UNKNOWN, CallType.getInstance(9));
        GenericMap map = new GenericMap();
        map.put("long", 5L);
        // getInt does not convert a stored Long; it answers 0.
        assertEquals(0, map.getInt("long"));
        map.setInt("int", 5);
        assertEquals(5, map.getInt("int"));
        map.setString("s", "a");
        // setString ignores null and keeps the earlier value.
        map.setString("s", null);
        assertEquals("a", map.getString("s"));
        map.setBytes("b", new byte[0]);
        // An empty array set with setBytes reads back as null.
        assertNull(map.getBytes("b"));
        // getBoolean on a value that is a String answers false.
        assertFalse(map.getBoolean("s"));
        AdaptiveInfo info = new AdaptiveInfo();
        info.setLostRate(12);
        assertTrue(info.toString().contains("lostRate=12"));
    }
}
