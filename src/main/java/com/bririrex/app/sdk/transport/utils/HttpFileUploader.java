/*
 * Sends one file as the single part, named "file", of a multipart/form-data POST and reports to
 * the listener: onStart with the file length, onUploadSize with the running byte count after each
 * chunk, then onFinish with the response body or onUpError. The body is streamed, so the file is
 * never held in memory whole; the response is read completely before its status is judged.
 */
package com.bririrex.app.sdk.transport.utils;

import com.bririrex.app.sdk.transport.listener.UploadProgressListener;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * multipart/form-data 上传单个文件
 */
public class HttpFileUploader {
    /**
     * Must appear in the Content-Type header and in both delimiter lines written below, and must
     * not occur inside the file bytes.
     */
    private static final String BOUNDARY = "----VUploadBoundary7MA4YWxk";

    public void startUpload(String url, File file, UploadProgressListener listener) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            // Chunked mode sends bytes as they are written instead of buffering the whole body to
            // learn its length first.
            conn.setChunkedStreamingMode(64 * 1024);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            listener.onStart(file.length());
            try (DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                 InputStream in = new FileInputStream(file)) {
                out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                        + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                byte[] buf = new byte[32 * 1024];
                long done = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    // Polled once per 32 KB read; returning here skips the closing delimiter and
                    // the response, while the finally block still disconnects.
                    if (listener.isInterrupt()) {
                        listener.onUpError(new InterruptedException("upload interrupted"));
                        return;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    listener.onUploadSize(done);
                }
                out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
            }
            int code = conn.getResponseCode();
            // Statuses of 400 and above put their body on the error stream, which may be null.
            InputStream rin = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (rin != null) {
                byte[] b = new byte[4096];
                int n;
                while ((n = rin.read(b)) > 0) {
                    body.write(b, 0, n);
                }
                rin.close();
            }
            // Only 200 counts as success: a 201 or 204 also goes to onUpError with the code and
            // body text.
            if (code != 200) {
                listener.onUpError(new Exception("http " + code + " " + body.toString("UTF-8")));
                return;
            }
            listener.onFinish(body.toString("UTF-8"));
        } catch (Exception e) {
            listener.onUpError(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
