/*
 * Downloads one URL into a file by splitting it into byte ranges that parallel threads fetch. A
 * HEAD request gives the total length, and a ".tmp" file beside the target is pre-sized to it.
 * Each thread writes its range at its own offset through its own RandomAccessFile, and all threads
 * add to one shared AtomicLong for progress. After every thread joins, the tmp file replaces the
 * target, or the first thread error goes to onDownError; an interrupt reported by the listener
 * ends in onStopped instead.
 */
package com.bririrex.app.sdk.transport.utils.httpparalleldownload;

import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.AbsDownloadProgressListener;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 按Range把文件分成threadNum段并行下载
 */
public class ParallelDownloader {
    private final String url;
    private final File file;
    private final int threadNum;

    public ParallelDownloader(String url, File file, int threadNum) {
        this.url = url;
        this.file = file;
        // At least one range, so a zero or negative thread count still downloads.
        this.threadNum = Math.max(1, threadNum);
    }

    public void startDownload(DownloadProgressListener progressListener) {
        // With no listener given, an empty AbsDownloadProgressListener is used so later calls need
        // no null checks.
        final DownloadProgressListener listener = progressListener != null ? progressListener
                : new AbsDownloadProgressListener() {
                };
        final File tmp = new File(file.getPath() + ".tmp");
        try {
            HttpURLConnection head = (HttpURLConnection) new URL(url).openConnection();
            head.setRequestMethod("HEAD");
            head.setConnectTimeout(15000);
            // Read from the HEAD response headers; -1 when the server sends no length, which the
            // next check rejects.
            final long total = head.getContentLengthLong();
            head.disconnect();
            if (total <= 0) {
                throw new TransportException("unknown length: " + url);
            }
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (RandomAccessFile raf = new RandomAccessFile(tmp, "rw")) {
                // Sizing the file up front lets threads write their ranges in any order without
                // leaving gaps.
                raf.setLength(total);
            }
            listener.onStart(total);
            final AtomicLong done = new AtomicLong();
            final AtomicReference<Exception> error = new AtomicReference<>();
            // Ceiling division: total 10 with 3 threads gives part 4 and the ranges 0-3, 4-7 and
            // 8-9.
            long part = (total + threadNum - 1) / threadNum;
            Thread[] threads = new Thread[threadNum];
            for (int i = 0; i < threadNum; i++) {
                final long from = i * part;
                final long to = Math.min(total, from + part) - 1;
                threads[i] = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            fetch(from, to, tmp, done, listener);
                        } catch (Exception e) {
                            // Keeps only the first failure; errors from later threads are dropped.
                            error.compareAndSet(null, e);
                        }
                    }
                }, "ParallelDownloader-" + i);
                threads[i].start();
            }
            for (Thread t : threads) {
                t.join();
            }
            // An interrupt takes precedence over any thread error, and the tmp file is left where
            // it is.
            if (listener.isInterrupt()) {
                listener.onStopped(file.getPath());
                return;
            }
            if (error.get() != null) {
                throw error.get();
            }
            // The old target is deleted before the rename so the tmp file can take its name.
            file.delete();
            if (!tmp.renameTo(file)) {
                throw new TransportException("rename failed: " + file);
            }
            listener.onFinish(file.getPath());
        } catch (Exception e) {
            // Every failure reaches the listener as a TransportException, with any other exception
            // type wrapped.
            listener.onDownError(e instanceof TransportException ? (TransportException) e
                    : new TransportException(e.toString(), e));
        }
    }

    /**
     * Fetches bytes from..to inclusive and writes them at offset from in the shared tmp file,
     * adding each chunk to done and passing the running total to onDownloadSize; it stops early
     * once the listener reports an interrupt.
     */
    private void fetch(long from, long to, File tmp, AtomicLong done, DownloadProgressListener listener) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setRequestProperty("Range", "bytes=" + from + "-" + to);
        try (InputStream in = conn.getInputStream(); RandomAccessFile out = new RandomAccessFile(tmp, "rw")) {
            // A 206 status shows the server honoured the Range header; a plain 200 would carry the
            // whole file rather than this slice.
            if (conn.getResponseCode() != 206) {
                throw new TransportException("range not supported: " + conn.getResponseCode());
            }
            out.seek(from);
            byte[] buf = new byte[32 * 1024];
            int n;
            while ((n = in.read(buf)) > 0 && !listener.isInterrupt()) {
                out.write(buf, 0, n);
                listener.onDownloadSize(done.addAndGet(n));
            }
        } finally {
            conn.disconnect();
        }
    }
}
