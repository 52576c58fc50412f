/*
 * Downloads one file on a background thread while showing its progress, then passes the saved path
 * to a listener on the main thread. startDownload builds the URL, shows the dialog and starts the
 * worker. Progress updates and the final result are posted through a main-looper handler. The
 * volatile interrupted flag is shared between the UI and the worker. dismiss() sets it, the
 * downloader reads it through isInterrupt(), and a set flag makes the result count as a failure.
 * Failures are reported only to listeners that implement the live-player sub-interface.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;

/**
 * 带进度的文件下载框：下载到指定路径，完成后回调本地路径
 */
public class CaptureProgressDialog extends FileOperateProgressDialog {
    private static final String TAG = "CaptureProgressDialog";

    public interface OnFileDownloadedListener {
        void onDownloaded(String localPath);
    }

    /**
     * Only listeners of this sub-interface hear about failures. A plain OnFileDownloadedListener
     * is told nothing when a download fails.
     */
    public interface OnLivePlayerFileDownloadedListener extends OnFileDownloadedListener {
        void onDownloadedError();
    }

    /**
     * Posts progress and the final result from the worker thread back to the main thread, where
     * the views may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnFileDownloadedListener onFileDownloadedListener;
    private int bandWidthMode;
    /**
     * Volatile because the main thread writes it and the download thread reads it.
     */
    private volatile boolean interrupted;

    public CaptureProgressDialog(Context context) {
        super(context);
    }

    public void setOnFileDownloadedListener(OnFileDownloadedListener listener) {
        this.onFileDownloadedListener = listener;
    }

    public void setBandWidthMode(int mode) {
        this.bandWidthMode = mode;
    }

    /**
     * @param url               文件地址，不以http开头时按设备地址补全
     * @param savePath          本地保存路径
     * @param unLimitBandWidth  是否不限制下载带宽
     */
    public void startDownload(String url, final String savePath, final boolean unLimitBandWidth, Device device) {
        // A null URL reports failure at once, without showing the dialog.
        if (url == null) {
            onError();
            return;
        }
        final String fullUrl = (!url.startsWith("http") && device != null)
                ? "http://" + device.ipAddrStr + "/" + url : url;
        // Reset before each run, since an earlier dismiss leaves it true and would make this
        // download count as cancelled.
        interrupted = false;
        setProgress(0);
        show();
        new Thread(() -> {
            File file = new File(savePath);
            File dir = file.getParentFile();
            // Creates any missing parent folders before the download writes the file.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            HttpDownloader downloader = new HttpDownloader(true, 25);
            downloader.bandwidthMode = bandWidthMode;
            try {
                downloader.downloadFile(fullUrl, file, new DownloadProgressListener() {
                    private long total;

                    @Override
                    public void onStart(long fileByteSize) {
                        total = fileByteSize;
                    }

                    @Override
                    public void onDownloadSize(long downSize) {
                        if (total > 0) {
                            // Percent done from bytes so far. For example, 2,500 of 10,000 bytes
                            // gives 25. The multiply happens in long, so large sizes do not
                            // overflow before the divide. It is skipped when the size reported at
                            // start is zero or less.
                            final int progress = (int) (downSize * 100 / total);
                            handler.post(() -> setProgress(progress));
                        }
                    }

                    @Override
                    public boolean isInterrupt() {
                        // Hands the dismiss flag to the downloader while the transfer is running.
                        return interrupted;
                    }

                    @Override
                    public void onDownError(TransportException e) {
                        // The partial file is removed so that the existence check after the
                        // download reports a failure.
                        file.delete();
                    }

                    @Override
                    public void onFinish(String f) {
                    }

                    @Override
                    public void onStopped(String f) {
                        file.delete();
                    }
                }, unLimitBandWidth);
            } catch (Exception e) {
                VLog.e(TAG, e);
                file.delete();
            }
            // Runs on the main thread once downloadFile returns or throws. super.dismiss() closes
            // the dialog without setting interrupted, so a completed download is not marked as
            // cancelled.
            handler.post(() -> {
                super.dismiss();
                // Success needs a non-empty file and no dismiss during the run. The file is then
                // registered with the local resource manager as a video or not, judged from its
                // path.
                if (file.exists() && file.length() > 0 && !interrupted) {
                    AppLib.getInstance().localResMgr.saveDownFile(file, FileUtils.isVideo(savePath), device);
                    if (onFileDownloadedListener != null) {
                        onFileDownloadedListener.onDownloaded(savePath);
                    }
                } else {
                    onError();
                }
            });
        }).start();
    }

    private void onError() {
        if (onFileDownloadedListener instanceof OnLivePlayerFileDownloadedListener) {
            ((OnLivePlayerFileDownloadedListener) onFileDownloadedListener).onDownloadedError();
        }
    }

    /**
     * Any dismiss from outside marks the run interrupted, so the worker's result is reported as an
     * error rather than a download.
     */
    @Override
    public void dismiss() {
        interrupted = true;
        super.dismiss();
    }
}
