/*
 * Base for push-style connections. It keeps the connection info and the data handler for
 * subclasses, which implement start, stop and isRunning. download always throws, and stop() with
 * no argument stops without notifying the handler.
 */
package com.bririrex.app.sdk.transport;

import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.model.ConnInfo;

import java.io.File;

/**
 * 长连接传输: 收设备推送, 不做文件下载
 */
public abstract class LongConnTransport implements ITransport {
    protected ConnInfo conInfo;
    protected IDataHandler dataHandler;

    @Override
    public void init(ConnInfo info) {
        conInfo = info;
    }

    @Override
    public ConnInfo getConInfo() {
        return conInfo;
    }

    public void setDataHandler(IDataHandler handler) {
        dataHandler = handler;
    }

    @Override
    public void download(String name, File file, DownloadProgressListener listener, boolean unLimitBandwidth) {
        // TransportException is unchecked, so callers going through ITransport get it without a
        // throws clause.
        throw new TransportException("long connection does not download");
    }

    public abstract void start();

    public abstract void stop(boolean notify);

    public void stop() {
        stop(false);
    }

    public abstract boolean isRunning();
}
