/*
 * Routes incoming messages to listeners chosen by service name, and sends outgoing messages
 * through a UserAgentProxy. Two maps hold insertion-ordered sets of listeners for each service,
 * one for map payloads and one for byte payloads, and every method that reads or changes them is
 * synchronized. The onMessage overrides take a copied set from the getters and call each listener
 * in registration order. They unregister any listener that returns false, so a listener can stop
 * receiving after handling a message. The send overloads fetch the proxy's user-agent pointer on
 * every call.
 */
package com.solrofen.im;

import com.solrofen.im.generic.BytesMessageListener;
import com.solrofen.im.generic.GenericMessageListener;
import com.solrofen.im.generic.MapMessageListener;
import com.solrofen.im.generic.MessageHead;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class GenericMessageManager implements GenericMessageListener {

    private final UserAgentProxy proxy;

    /**
     * Keyed by service name. A set is created on first registration and stays in the map even
     * after its last listener is removed.
     */
    private Map<String, Set<MapMessageListener>> mapMessageListenerMap;
    private Map<String, Set<BytesMessageListener>> bytesMessageListenerMap;

    public GenericMessageManager(UserAgentProxy userAgentProxy) {
        mapMessageListenerMap = new HashMap<String, Set<MapMessageListener>>();
        bytesMessageListenerMap = new HashMap<String, Set<BytesMessageListener>>();

        proxy = userAgentProxy;
    }

    /**
     * Registration is per service: a listener registered under "a" and under "b" receives messages
     * for both. Registering it twice under one service keeps a single entry in its first position.
     */
    public synchronized void register(String service, MapMessageListener mapMessageListener) {
        Set<MapMessageListener> set = mapMessageListenerMap.get(service);
        if (null == set) {
            set = new LinkedHashSet<MapMessageListener>();
            mapMessageListenerMap.put(service, set);
        }
        if (!set.contains(mapMessageListener)) {
            set.add(mapMessageListener);
        }
    }

    public synchronized void register(String service, BytesMessageListener bytesMessageListener) {
        Set<BytesMessageListener> set = bytesMessageListenerMap.get(service);
        if (null == set) {
            set = new LinkedHashSet<BytesMessageListener>();
            bytesMessageListenerMap.put(service, set);
        }
        if (!set.contains(bytesMessageListener)) {
            set.add(bytesMessageListener);
        }
    }

    /**
     * Removes at most one entry, matched by reference identity rather than equals. An unknown
     * service or listener leaves the maps unchanged.
     */
    public synchronized void unregister(String service, MapMessageListener mapMessageListener) {
        Iterator<MapMessageListener> iterator;
        Set<MapMessageListener> set = mapMessageListenerMap.get(service);
        // For an unknown service, iterating an empty set lets the loop below cover that case
        // without a separate branch.
        iterator = (null == set) ? Collections.<MapMessageListener>emptySet().iterator() : set.iterator();

        while (iterator.hasNext()) {
            MapMessageListener existListener = iterator.next();
            if (existListener == mapMessageListener) {
                iterator.remove();
                break;
            }
        }
    }

    public synchronized void unregister(String service, BytesMessageListener bytesMessageListener) {
        Iterator<BytesMessageListener> iterator;
        Set<BytesMessageListener> set = bytesMessageListenerMap.get(service);
        iterator = (null == set) ? Collections.<BytesMessageListener>emptySet().iterator() : set.iterator();

        while (iterator.hasNext()) {
            BytesMessageListener existListener = iterator.next();
            if (existListener == bytesMessageListener) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Returns a fresh copy that is never null, so callers can iterate it while unregister changes
     * the live set. An unknown service yields an empty set.
     */
    public synchronized Set<MapMessageListener> getMapMessageListeners(String service) {
        Set<MapMessageListener> result = new LinkedHashSet<MapMessageListener>();
        Set<MapMessageListener> set = mapMessageListenerMap.get(service);
        if (null != set) {
            result.addAll(set);
        }
        return result;
    }

    public synchronized Set<BytesMessageListener> getBytesMessageListeners(String service) {
        Set<BytesMessageListener> result = new LinkedHashSet<BytesMessageListener>();
        Set<BytesMessageListener> set = bytesMessageListenerMap.get(service);
        if (null != set) {
            result.addAll(set);
        }
        return result;
    }

    /**
     * Dispatches a byte payload to the service's byte listeners in registration order. A listener
     * that returns false is removed from the live set while this loop keeps walking the snapshot.
     * The lock is taken only inside the getter and unregister, so it is not held while listeners
     * run.
     */
    @Override
    public boolean onMessage(MessageHead head, byte[] body) {
        boolean ret = true;

        Set<BytesMessageListener> set = getBytesMessageListeners(head.getService());
        for (Iterator<BytesMessageListener> iterator = set.iterator(); iterator.hasNext();) {
            BytesMessageListener listener = iterator.next();
            // Any Throwable from a listener is swallowed, which leaves that listener registered
            // and lets the remaining listeners run.
            try {
                ret = listener.onMessage(head, body);
                if (!ret) {
                    unregister(head.getService(), listener);
                }
            }
            catch(Throwable ex) {
                // listener failures are ignored
            }
        }
        // Returns true whatever the listeners returned or threw.
        return true;
    }

    /**
     * Same flow as the byte overload, applied to map listeners.
     */
    @Override
    public boolean onMessage(MessageHead head, Map map) {
        boolean ret = true;

        Set<MapMessageListener> set = getMapMessageListeners(head.getService());
        for (Iterator<MapMessageListener> iterator = set.iterator(); iterator.hasNext();) {
            MapMessageListener listener = iterator.next();
            try {
                ret = listener.onMessage(head, map);
                if (!ret) {
                    unregister(head.getService(), listener);
                }
            }
            catch(Throwable ex) {
                // listener failures are ignored
            }
        }
        return true;
    }

    /**
     * Fetches the user-agent pointer from the proxy on each call and returns the proxy's result
     * unchanged.
     */
    public boolean send(MessageHead head, Map map) {
        return proxy.send(proxy.getUserAgentPtr(), head, map);
    }

    public boolean send(MessageHead head, byte[] body) {
        return proxy.send(proxy.getUserAgentPtr(), head, body);
    }

    /**
     * Builds a fresh head addressed to the given recipient and region under the service, then
     * delegates to send(head, map).
     */
    public boolean send(String service, String to, String toRegion, Map map) {
        MessageHead head = new MessageHead();
        head.setTo(to);
        head.setToRegion(toRegion);
        head.setService(service);
        head.getHeadMap().put("test", "test_value");

        return send(head, map);
    }

    public boolean send(String service, String to, String toRegion, byte[] body) {
        MessageHead head = new MessageHead();
        head.setTo(to);
        head.setToRegion(toRegion);
        head.setService(service);
        head.getHeadMap().put("test", "test_value");

        return send(head, body);
    }
}
