/*
 * Callback pair reporting a numbered request's success data or its error.
 */
package com.solrofen.im;

public interface HttpListener {
    void success(int requestNo, Object data, int intValue);

    void error(int requestNo, int iResponseCode,String errMsg, int type);
}
