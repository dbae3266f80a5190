/*
 * Status in messageResponse: SUCCESS after a send, RECEIVED and READ after the two receipts.
 */
package com.solrofen.im;

public enum MessageStatus {
    SUCCESS, RECEIVED, READ
}
