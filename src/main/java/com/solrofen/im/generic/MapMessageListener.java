package com.solrofen.im.generic;

import java.util.Map;

/**
 * Returning false unregisters the listener after the current message.
 */
public interface MapMessageListener {

    boolean onMessage(MessageHead head, Map map);
}
