/*
 * Unchecked base of the transport errors, so callers need no throws clauses.
 */
package com.bririrex.app.sdk.transport.exception;

public class TransportException extends RuntimeException {
    public TransportException(String msg) {
        super(msg);
    }

    public TransportException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
