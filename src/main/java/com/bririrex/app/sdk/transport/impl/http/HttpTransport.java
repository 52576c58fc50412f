/*
 * Sends commands and downloads files over HTTP, using the HttpConnInfo set by init. A command URL
 * is the base URL plus httpUrlPre plus cmd. It is sent as GET or as a JSON POST with a 10 s
 * timeout, and the reply body is returned; any code other than 200 raises CommNetworkException.
 * Downloads fetch the base URL plus "/" plus name through a new HttpDownloader.
 */
package com.bririrex.app.sdk.transport.impl.http;

import com.bririrex.app.sdk.transport.ITransport;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.exception.TransportUnInitiallizedException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.model.ConnInfo;
import com.bririrex.app.sdk.transport.model.HttpConnInfo;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;

import java.io.File;

/**
 * 设备的HTTP命令与文件通道
 */
public class HttpTransport implements ITransport {
    private HttpConnInfo conInfo;

    @Override
    public void init(ConnInfo info) {
        // A plain ConnInfo is copied into a new HttpConnInfo with only address and port, so the
        // protocol stays http and the prefix stays empty.
        if (info instanceof HttpConnInfo) {
            conInfo = (HttpConnInfo) info;
        } else {
            conInfo = new HttpConnInfo();
            conInfo.ipAddr = info.ipAddr;
            conInfo.port = info.port;
        }
    }

    @Override
    public HttpConnInfo getConInfo() {
        return conInfo;
    }

    /**
     * Every operation passes this guard, so any use before init throws
     * TransportUnInitiallizedException.
     */
    private HttpConnInfo info() {
        if (conInfo == null) {
            throw new TransportUnInitiallizedException("HttpTransport not initialized");
        }
        return conInfo;
    }

    /**
     * 发送命令: GET时参数已在cmd中; POST时body为JSON. 返回HTTP回复正文.
     */
    public String sendCmd(String cmd, String body, int method) {
        HttpConnInfo info = info();
        HttpRequest request = method == NetworkContast.HTTP_METHOD_GET
                ? HttpRequest.get(info.getBaseUrl() + info.httpUrlPre + cmd)
                : HttpRequest.post(info.getBaseUrl() + info.httpUrlPre + cmd);
        request.timeout(10000);
        if (method != NetworkContast.HTTP_METHOD_GET) {
            request.contentType("application/json");
            request.send(body == null ? "" : body);
        }
        int code = request.code();
        if (code != 200) {
            // The body is read with errors ignored, so the connection is drained and disconnected
            // before the throw.
            try {
                request.body();
            } catch (RuntimeException ignored) {
            }
            throw new com.bririrex.app.sdk.transport.exception.CommNetworkException("http " + code + " " + cmd);
        }
        return request.body();
    }

    @Override
    public void download(String name, File file, DownloadProgressListener listener, boolean unLimitBandwidth) {
        download(name, file, listener, unLimitBandwidth, false);
    }

    /** resume: 设备支持Range时从已下载部分续传 */
    public void download(String name, File file, DownloadProgressListener listener, boolean unLimitBandwidth,
                         boolean resume) {
        new HttpDownloader().downloadFile(info().getBaseUrl() + "/" + name, file, listener, unLimitBandwidth, resume);
    }
}
