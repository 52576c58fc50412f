/*
 * A single no-argument invoke method that returns nothing.
 */
package com.bririrex.app.sdk.utils.callback;

public interface OnDismiss {
    void invoke();
}
