/*
 * Calls GenericMessageManager.onMessage directly, the way the engine hands messages to the manager
 * it registered, and records in seen which listeners ran and in what order. Every test runs on a
 * freshly initialised proxy that is destroyed afterwards, so listeners registered in one test
 * never reach the next. The tests cover order of registration, removal after a false answer, a
 * listener that throws, and keeping map and byte listeners and services apart.
 */
package com.solrofen.im;

import static org.junit.Assert.*;

import com.solrofen.im.generic.BytesMessageListener;
import com.solrofen.im.generic.MapMessageListener;
import com.solrofen.im.generic.MessageHead;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Dispatch of what the engine hands the registered manager. */
public class GenericMessageManagerTest {
    /**
     * Thread-safe list of the names of the listeners that ran, in the order they ran.
     */
    private final List<String> seen = new CopyOnWriteArrayList<String>();
    private GenericMessageManager manager;
    private MessageHead head;

    @Before
    public void setUp() {
        // The manager comes from the singleton, so it is fetched only after init.
        UserAgentProxy.getInstance().init(1);
        manager = UserAgentProxy.getInstance().getGenericMessageManager();
        head = new MessageHead();
        head.setService("chat");
    }

    @After
    public void tearDown() {
        UserAgentProxy.getInstance().destory();
    }

    /**
     * Records its name, then throws if the name starts with "throw"; otherwise it answers keep,
     * where false asks to be unregistered.
     */
    private MapMessageListener map(final String name, final boolean keep) {
        return new MapMessageListener() {
            public boolean onMessage(MessageHead h, Map m) {
                seen.add(name);
                if (name.startsWith("throw")) {
                    throw new IllegalStateException(name);
                }
                return keep;
            }
        };
    }

    @Test
    public void listenersRunInOrderAndFalseUnregisters() {
        manager.register("chat", map("a", true));
        manager.register("chat", map("once", false));
        manager.register("chat", map("b", true));
        // First message runs a, once, b; once answered false and is removed, so the second message
        // runs only a and b.
        assertTrue(manager.onMessage(head, new HashMap()));
        assertTrue(manager.onMessage(head, new HashMap()));
        assertEquals(Arrays.asList("a", "once", "b", "a", "b"), seen);
    }

    @Test
    public void throwingListenerStaysAndOthersRun() {
        manager.register("chat", map("throw", true));
        manager.register("chat", map("b", true));
        manager.onMessage(head, new HashMap());
        manager.onMessage(head, new HashMap());
        // The exception does not remove the thrower and does not stop b, on either message.
        assertEquals(Arrays.asList("throw", "b", "throw", "b"), seen);
    }

    @Test
    public void mapAndBytesListenersAreApart() {
        MapMessageListener mapListener = map("map", true);
        manager.register("chat", mapListener);
        manager.register("chat", new BytesMessageListener() {
            public boolean onMessage(MessageHead h, byte[] body) {
                seen.add("bytes " + new String(body));
                return true;
            }
        });
        manager.onMessage(head, "x".getBytes());
        head.setService("other");
        manager.onMessage(head, new HashMap());
        head.setService("chat");
        manager.unregister("chat", mapListener);
        manager.onMessage(head, new HashMap());
        // The byte message reaches only the byte listener, the "other" service reaches nobody, and
        // once the map listener is unregistered the last map message reaches nobody, leaving
        // "bytes x" alone.
        assertEquals(Arrays.asList("bytes x"), seen);
    }
}
