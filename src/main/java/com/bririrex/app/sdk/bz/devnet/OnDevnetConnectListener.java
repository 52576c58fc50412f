/*
 * Callbacks reporting a connect attempt's steps, result, cancellation and failure codes.
 */
package com.bririrex.app.sdk.bz.devnet;

public interface OnDevnetConnectListener {
    void onCancel(int what);

    void onException(int what, int reason);

    void onResult(String rst);

    boolean onStep(int step);
}
