/*
 * Marks the listener passed to ConnectService.httpDownload; it adds nothing to HttpListener.
 */
package com.solrofen.im;

public interface HttpDownloadListener extends HttpListener {
}
