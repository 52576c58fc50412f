/*
 * One no-argument pause method for objects that can be paused.
 */
package com.bririrex.app.sdk.utils.callback;

public interface IPauseSupport {
    void pause();
}
