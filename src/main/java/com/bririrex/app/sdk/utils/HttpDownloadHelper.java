/*
 * Runs HttpDownloader.downloadFile on VThreadPool and returns at once, so results come only
 * through the listener; the path becomes a File, unLimitBandwidth passes through, and the last
 * flag is fixed at false.
 */
package com.bririrex.app.sdk.utils;

import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;

import java.io.File;

/**
 * 在线程池中下载文件, 进度与结果经listener回报(在下载线程上)
 */
public class HttpDownloadHelper {
    public static void download(final String url, final String path, final DownloadProgressListener listener,
                                final boolean unLimitBandwidth) {
        VThreadPool.start(new Runnable() {
            @Override
            public void run() {
                new HttpDownloader().downloadFile(url, new File(path), listener, unLimitBandwidth, false);
            }
        });
    }
}
