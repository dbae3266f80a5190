package com.solrofen.im;

/**
 * Thrown by UserAgentProxy.destory and the service getters while the proxy holds no handle.
 */
public class ProxyNoInitializationException extends RuntimeException {

    public ProxyNoInitializationException(String message) {
        super(message);
    }
}
