/*
 * Unchecked transport error for failed exchanges, such as a non-200 HTTP reply.
 */
package com.bririrex.app.sdk.transport.exception;

public class CommNetworkException extends TransportException {
    public CommNetworkException(String msg) {
        super(msg);
    }

    public CommNetworkException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
