/*
 * Marks the listener given to httpUpload and httpUploadResume; it adds nothing to HttpListener.
 */
package com.solrofen.im;

public interface HttpUploadListener extends HttpListener {
}
