package com.solrofen.im.generic;

import java.util.Map;

/**
 * Registered with the native side, which hands it every generic message that arrives.
 */
public interface GenericMessageListener {

    boolean onMessage(MessageHead head, byte[] body);

    boolean onMessage(MessageHead head, Map map);
}
