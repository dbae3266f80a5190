package com.solrofen.im;

/**
 * Sent to the native side by its ordinal (ConnectService.setNetwork), so the order is fixed.
 */
public enum NetworkType {
    NONE, WIFI, MOBILE
}
