/*
 * Receives raw bytes, a parsed async message or an error code from a long connection.
 */
package com.bririrex.app.sdk.transport;

import com.bririrex.app.sdk.transport.model.AsynRspMsg;

/**
 * 长连接收到数据的处理者
 */
public interface IDataHandler {
    void handleData(byte[] data, int len);

    void handleData(AsynRspMsg msg);

    void handleDataException(int exceptionCode);
}
