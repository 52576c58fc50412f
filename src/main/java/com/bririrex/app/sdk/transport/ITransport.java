/*
 * Contract for device channels: init stores the connection info that getConInfo returns, and
 * download fetches a named file.
 */
package com.bririrex.app.sdk.transport;

import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.model.ConnInfo;

import java.io.File;

/**
 * 与设备之间的传输层
 */
public interface ITransport {
    void init(ConnInfo info);

    ConnInfo getConInfo();

    /** 下载设备上名为name的文件到file */
    void download(String name, File file, DownloadProgressListener listener, boolean unLimitBandwidth);
}
