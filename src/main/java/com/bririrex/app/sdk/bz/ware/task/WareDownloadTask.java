/*
 * Downloads one ware resource as a step in a task chain, skipping the work if the detail bean
 * reports everything downloaded. Data goes to a .tmp file next to the target and is renamed onto
 * the target path only once the download finishes. The chain hears every outcome through
 * onTaskSuccess or onTaskFailure, while the optional callback hears only failures.
 */
package com.bririrex.app.sdk.bz.ware.task;

import androidx.annotation.Nullable;

import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.async.ChainTask;
import com.bririrex.app.sdk.utils.callback.ResultCallback;

import java.io.File;

public class WareDownloadTask extends ChainTask {

    private static final String TAG = "WareDownloadTask";

    /**
     * Each task owns its downloader, so tasks do not share downloader state.
     */
    private final HttpDownloader downloader = new HttpDownloader();
    private final String srcUrl;
    private final String targetUrl;
    private final String targetTempUrl;
    private final WareDetailInfoBean detailInfoBean;
    @Nullable
    private final ResultCallback<WareDetailInfoBean, WareDetailInfoBean> resultCallback;

    public WareDownloadTask(String srcUrl, WareDetailInfoBean wareDetailInfoBean, int resType) {
        this(srcUrl, wareDetailInfoBean, resType, null);
    }

    public WareDownloadTask(String srcUrl, WareDetailInfoBean wareDetailInfoBean, int resType,
                            @Nullable ResultCallback<WareDetailInfoBean, WareDetailInfoBean> callback) {
        this.srcUrl = srcUrl;
        this.detailInfoBean = wareDetailInfoBean;
        this.targetUrl = wareDetailInfoBean.getResPath(resType);
        // Swaps the extension for .tmp: "/res/w1.zip" becomes "/res/w1.tmp". The target path must
        // contain a dot, or substring throws.
        this.targetTempUrl =
                this.targetUrl.substring(0, this.targetUrl.lastIndexOf(".")) + ".tmp";
        this.resultCallback = callback;
    }

    /**
     * Takes the target path directly instead of deriving it from a resource type; no callback is
     * set.
     */
    public WareDownloadTask(String srcUrl, String targetUrl, WareDetailInfoBean detailInfoBean) {
        this.srcUrl = srcUrl;
        this.targetUrl = targetUrl;
        this.detailInfoBean = detailInfoBean;
        this.resultCallback = null;
        this.targetTempUrl =
                targetUrl.substring(0, targetUrl.lastIndexOf(".")) + ".tmp";
    }


    @Override
    public void execute() {
        // Short-circuits the whole download when the bean says all resources are present.
        if (detailInfoBean.isAllDownloaded()) {
            VLog.d(TAG, detailInfoBean.getCode() + " 已下载过");
            onTaskSuccess();
            return;
        }
        final File tempFile = new File(targetTempUrl);
        try {
            downloader.downloadFile(srcUrl, tempFile, new DownloadProgressListener() {
                @Override
                public void onDownloadSize(long i) {

                }

                @Override
                public boolean isInterrupt() {
                    // Always false, so the listener itself never interrupts the download.
                    return false;
                }

                @Override
                public void onStart(long fileSize) {

                }

                @Override
                public void onDownError(TransportException e) {
                    VLog.e(TAG, "下载出错", e);
                    if (resultCallback != null) resultCallback.onFailure(detailInfoBean);
                    onTaskFailure();
                }

                @Override
                public void onFinish(String filePath) {
                    // Renaming puts the file at the target path only once it is complete; a failed
                    // rename is reported as a task failure.
                    boolean renameResult = tempFile.renameTo(new File(targetUrl));
                    VLog.d(TAG, "下载完毕，准备改名，renameResult = " + renameResult + " targetUrl=" + targetUrl);
                    if (renameResult) {
                        onTaskSuccess();
                    } else {
                        if (resultCallback != null) resultCallback.onFailure(detailInfoBean);
                        onTaskFailure();
                    }
                }

                @Override
                public void onStopped(String filePath) {
                    VLog.d(TAG, "下载停止，path = " + filePath);
                    if (resultCallback != null) resultCallback.onFailure(detailInfoBean);
                    onTaskFailure();
                }
            }, false);
        } catch (Exception e) {
            if (resultCallback != null) resultCallback.onFailure(detailInfoBean);
            onTaskFailure();
            VLog.e(TAG, e);
        }
    }
}
