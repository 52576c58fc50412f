/*
 * Holds only callback types for a download-while-playing proxy: a status interface, and a download
 * listener whose start and finish must be implemented while progress, error and cancel default to
 * doing nothing.
 */
package com.bririrex.app.sdk.player.proxy;

/**
 * 边下边播代理的回调接口
 */
public class HttpServer {

    public interface HttpServerCallBack {
        void notifyMessage(String msg);

        void onError();

        void onNetError();
    }

    public abstract static class ProxyDownListener {
        public abstract void onStart(String url, long size);

        public void onDownloadProgressChanged(String url, long progress) {
        }

        /** isWholeVideo: 整个文件已下载完 */
        public abstract void onFinish(String url, String path, boolean isWholeVideo);

        public void onDownError(String url) {
        }

        public void onCanceled(String url) {
        }
    }
}
