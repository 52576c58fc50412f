/*
 * Type 3 gives a TcpTransport, and every other value, not only 1, gives an HttpTransport.
 */
package com.bririrex.app.sdk.transport;

import com.bririrex.app.sdk.transport.impl.http.HttpTransport;
import com.bririrex.app.sdk.transport.impl.tcp.TcpTransport;

public class TransportFactory {
    /** 1 命令/文件 (HTTP), 3 数据 (TCP长连接) */
    public static ITransport getTransportLayer(int type) {
        return type == 3 ? new TcpTransport() : new HttpTransport();
    }
}
