/*
 * Wraps one HttpURLConnection per request, opened lazily by conn() with the stored method and
 * timeout. Calls go in order: timeout and headers first, then send, then code or body. body reads
 * the reply once, caches it and disconnects. Subclasses pick the network by overriding
 * openConnection. Each new request resets the thread's SENT_COOKIE, and a Cookie header records
 * its value there.
 */
package com.bririrex.app.sdk.transport.impl.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 基于HttpURLConnection的链式HTTP请求: 设置头, send写正文, code/body取回复.
 * IO错误以 HttpRequestException (运行时异常) 抛出.
 */
public class HttpRequest {

    /**
     * Wraps IOException as unchecked, so chained calls need no try blocks.
     */
    public static class HttpRequestException extends RuntimeException {
        public HttpRequestException(IOException cause) {
            super(cause);
        }
    }

    /** 本线程最近一个请求所带的Cookie(会话)：没带时为空串，本线程没发过请求时为空 */
    public static final ThreadLocal<String> SENT_COOKIE = new ThreadLocal<>();

    private final String url;
    private final String method;
    private HttpURLConnection conn;
    private int timeoutMs = 15000;
    private String body;

    /**
     * The reset means a later read on this thread sees only the newest request's cookie.
     */
    protected HttpRequest(String url, String method) {
        this.url = url;
        this.method = method;
        SENT_COOKIE.set("");
    }

    public static HttpRequest get(String url) {
        return new HttpRequest(url, "GET");
    }

    public static HttpRequest post(String url) {
        return new HttpRequest(url, "POST");
    }

    public static HttpRequest put(String url) {
        return new HttpRequest(url, "PUT");
    }

    public static HttpRequest delete(String url) {
        return new HttpRequest(url, "DELETE");
    }

    /** 把参数编码后加到url的查询串 */
    public static String append(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char sep = url.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                sep = '&';
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new HttpRequestException(e);
        }
        return sb.toString();
    }

    /**
     * Hook for subclasses to choose the route. conn() calls it once per request.
     */
    protected HttpURLConnection openConnection(URL u) throws IOException {
        return (HttpURLConnection) u.openConnection();
    }

    /**
     * Creates the connection on first use with the current timeout, and later calls return the
     * same object. A malformed URL surfaces as HttpRequestException, because MalformedURLException
     * is an IOException.
     */
    private HttpURLConnection conn() {
        if (conn == null) {
            try {
                conn = openConnection(new URL(url));
                conn.setRequestMethod(method);
                conn.setConnectTimeout(timeoutMs);
                conn.setReadTimeout(timeoutMs);
            } catch (IOException e) {
                throw new HttpRequestException(e);
            }
        }
        return conn;
    }

    public String method() {
        return method;
    }

    /**
     * Also updates the connection if it already exists, so it may come before or after headers.
     */
    public HttpRequest timeout(int ms) {
        timeoutMs = ms;
        if (conn != null) {
            conn.setConnectTimeout(ms);
            conn.setReadTimeout(ms);
        }
        return this;
    }

    public HttpRequest header(String name, String value) {
        conn().setRequestProperty(name, value);
        // The match is exact and case-sensitive, so a header named cookie is not recorded.
        if ("Cookie".equals(name)) {
            SENT_COOKIE.set(value);
        }
        return this;
    }

    public HttpRequest contentType(String type) {
        // For example, application/json becomes "application/json; charset=UTF-8".
        return header("Content-Type", type + "; charset=UTF-8");
    }

    /**
     * Enables output and writes the content as UTF-8. Writing starts the request, so headers must
     * be set before send.
     */
    public HttpRequest send(String content) {
        HttpURLConnection c = conn();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
        return this;
    }

    /**
     * The connection caches the response code, so repeated calls do not resend the request.
     */
    public int code() {
        try {
            return conn().getResponseCode();
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    public String message() {
        try {
            return conn().getResponseMessage();
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    /**
     * Cached after the first call. The connection is disconnected in finally, so only the cached
     * body stays available.
     */
    public String body() {
        if (body != null) {
            return body;
        }
        int code = code();
        // Codes of 400 and above read the error stream, which can be null and then gives an empty
        // body. The field is used directly because code() has already created it.
        try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[8192];
                int n;
                // A read into a non-empty buffer returns at least one byte or -1, so the loop ends
                // at end of stream.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            body = out.toString("UTF-8");
            return body;
        } catch (IOException e) {
            throw new HttpRequestException(e);
        } finally {
            conn.disconnect();
        }
    }
}
