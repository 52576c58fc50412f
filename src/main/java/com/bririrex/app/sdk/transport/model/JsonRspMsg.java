/*
 * Reply type that keeps the data field in parsed form next to the raw dataStr.
 */
package com.bririrex.app.sdk.transport.model;

import org.json.JSONObject;

public class JsonRspMsg extends RspMsg {
    /** 回复中 data 字段再解析出的对象 */
    public JSONObject jsonRstData;
}
