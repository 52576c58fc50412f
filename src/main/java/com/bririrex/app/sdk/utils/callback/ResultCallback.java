/*
 * Reports an outcome as either a success value S or failure information F.
 */
package com.bririrex.app.sdk.utils.callback;

public interface ResultCallback<S, F> {
    void onSuccess(S result);

    void onFailure(F errorInfo);
}
