/*
 * A single invoke method with no arguments and no result.
 */
package com.bririrex.app.sdk.utils.callback;

public interface VoidAction {
    void invoke();
}
