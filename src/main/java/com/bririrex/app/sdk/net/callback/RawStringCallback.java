/*
 * Delivers the response body unparsed, so this callback never reports a parse error.
 */
package com.bririrex.app.sdk.net.callback;

/**
 * 回复正文原样在主线程回调onSuccess
 */
public abstract class RawStringCallback extends BasePostCallback<String> {
    @Override
    public void parseResponse(String respStr) {
        postSuccess(respStr);
    }
}
