/*
 * Thrown when a transport is used before init.
 */
package com.bririrex.app.sdk.transport.exception;

public class TransportUnInitiallizedException extends TransportException {
    public TransportUnInitiallizedException(String msg) {
        super(msg);
    }
}
