/*
 * Downloads a URL into a file through HttpURLConnection. open applies the timeout and an optional
 * Range header. downloadFile writes into a temp file when useTempFile is set, can resume from that
 * file's length, and reports progress and interruption through the listener. Its errors go to the
 * listener or are thrown as TransportException. download is a simpler variant that streams chunks
 * to an OnDataListener and deletes the temp file on failure.
 */
package com.bririrex.app.sdk.transport.utils;

import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP文件下载: 先写入 .tmp, 完成后改名
 */
public class HttpDownloader {
    /** 带宽模式, 由调用方按网络类型设置 */
    public int bandwidthMode;
    private final boolean useTempFile;
    private final int timeoutMs;

    public interface OnDataListener {
        void onData(byte[] buffer, int start, int end, int totalSize);
    }

    public HttpDownloader() {
        // Defaults are a temp file and 15 s timeouts.
        this(true, 15);
    }

    public HttpDownloader(boolean useTempFile, int timeoutSec) {
        this.useTempFile = useTempFile;
        // Seconds become milliseconds, so 15 gives 15000.
        this.timeoutMs = timeoutSec * 1000;
    }

    HttpURLConnection open(String url, long from) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeoutMs);
        conn.setReadTimeout(timeoutMs);
        // Only a positive offset adds Range. For example, from 4096 sends bytes=4096-.
        if (from > 0) {
            conn.setRequestProperty("Range", "bytes=" + from + "-");
        }
        return conn;
    }

    public void downloadFile(String url, File file, DownloadProgressListener listener) {
        downloadFile(url, file, listener, true, false);
    }

    public void downloadFile(String url, File file, DownloadProgressListener listener, boolean unLimitBandwidth) throws IOException {
        downloadFile(url, file, listener, unLimitBandwidth, false);
    }

    /** resume为true时从已有的临时文件末尾续传 */
    public void downloadFile(String url, File file, DownloadProgressListener listener, boolean unLimitBandwidth,
                             boolean resume) {
        // Without a temp file, data goes straight to the target and no rename happens.
        File tmp = useTempFile ? new File(file.getPath() + ".tmp") : file;
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // Resumes only when asked and a partial file exists, and that file's length is the start
        // offset.
        long from = resume && tmp.exists() ? tmp.length() : 0;
        HttpURLConnection conn = null;
        try {
            conn = open(url, from);
            int code = conn.getResponseCode();
            if (code != 200 && code != 206) {
                throw new TransportException("http " + code + " " + url);
            }
            // A 200 means the server ignored Range and sends the whole file, so writing restarts
            // at 0.
            if (code == 200) {
                from = 0;
            }
            // Example: 4096 bytes on disk and a 206 with Content-Length 10000 give a total of
            // 14096.
            long total = from + conn.getContentLength();
            if (listener != null) {
                listener.onStart(total);
            }
            long done = from;
            try (InputStream in = conn.getInputStream(); RandomAccessFile out = new RandomAccessFile(tmp, "rw")) {
                // setLength drops stale bytes past from, such as the whole old file after a 200.
                out.setLength(from);
                out.seek(from);
                byte[] buf = new byte[32 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    // Checked before each chunk is written. On interrupt, onStopped fires, the
                    // partial temp file stays for a later resume, and neither the rename nor
                    // onFinish happens.
                    if (listener != null && listener.isInterrupt()) {
                        listener.onStopped(file.getPath());
                        return;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    if (listener != null) {
                        // Progress is cumulative and includes the resumed bytes.
                        listener.onDownloadSize(done);
                    }
                }
            }
            if (tmp != file) {
                // Any old target is deleted first, because renameTo can fail while the target
                // exists.
                file.delete();
                if (!tmp.renameTo(file)) {
                    throw new TransportException("rename failed: " + file);
                }
            }
            if (listener != null) {
                listener.onFinish(file.getPath());
            }
        } catch (Exception e) {
            // Other errors are wrapped. With a listener the error is reported and not thrown;
            // without one it propagates.
            TransportException te = e instanceof TransportException ? (TransportException) e
                    : new TransportException(e.toString(), e);
            if (listener != null) {
                listener.onDownError(te);
            } else {
                throw te;
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** 下载到path, 每读一段回调一次: start为写入后的偏移 */
    public void download(String url, String path, OnDataListener listener) {
        // onData receives the bytes written so far as start and the chunk length as end. For
        // example, chunks of 32768 and then 1000 give (32768, 32768) and then (33768, 1000).
        File file = new File(path);
        File tmp = new File(path + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = open(url, 0);
            // An unknown length is -1 and is passed to the listener as is.
            int total = conn.getContentLength();
            int done = 0;
            try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[32 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    listener.onData(buf, done, n, total);
                }
            }
            file.delete();
            tmp.renameTo(file);
        } catch (Exception e) {
            // Failures are not reported; the temp file is only removed.
            tmp.delete();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
