package com.solrofen.im.generic;

/**
 * Returning false unregisters the listener after the current message.
 */
public interface BytesMessageListener {

    boolean onMessage(MessageHead head, byte[] body);
}
