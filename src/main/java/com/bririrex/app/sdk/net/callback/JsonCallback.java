/*
 * Parses the response body as a JSONObject and delivers it through postSuccess; a body that is not
 * a JSON object goes to postParseError with the parser's message.
 */
package com.bririrex.app.sdk.net.callback;

import org.json.JSONObject;

/**
 * 回复正文解析为JSONObject后在主线程回调onSuccess
 */
public abstract class JsonCallback extends BasePostCallback<JSONObject> {
    @Override
    public void parseResponse(String respStr) {
        JSONObject obj;
        try {
            obj = new JSONObject(respStr);
        } catch (Exception e) {
            postParseError(e.getMessage());
            return;
        }
        postSuccess(obj);
    }
}
