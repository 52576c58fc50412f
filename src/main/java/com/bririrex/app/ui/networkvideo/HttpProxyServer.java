/*
 * The constructor starts a loopback server socket on a free port, and a daemon thread accepts
 * connections, serving each one on its own daemon thread. If a request's path begins with http
 * after the slash, that path is the remote address; otherwise the constructor's url is used. The
 * Range header is passed on, and the remote status line, chosen headers and body are relayed back.
 * When listeners are registered, only a full 200 response is also saved to a temporary file.
 * stop() sets a flag that both the accept loop and the copy loops check.
 */
package com.bririrex.app.ui.networkvideo;

import com.bririrex.app.sdk.player.proxy.HttpServer;
import com.bririrex.app.sdk.utils.VLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 本地视频代理：播放器请求 http://127.0.0.1:port/远程地址，代理转发到远程地址（支持 Range），
 * 同时把从头开始的完整下载存为临时文件并通过 ProxyDownListener 通知进度。
 */
public class HttpProxyServer {
    private static final String TAG = "HttpProxyServer";

    private final String url;
    private final HttpServer.HttpServerCallBack callBack;
    private final List<HttpServer.ProxyDownListener> downListeners = new CopyOnWriteArrayList<>();
    private ServerSocket serverSocket;
    private volatile boolean stopped;

    public HttpProxyServer(String url, HttpServer.HttpServerCallBack callBack) {
        this.url = url;
        this.callBack = callBack;
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            VLog.e(TAG, e);
            // On failure the server counts as stopped, no accept thread starts and getPort returns
            // -1.
            stopped = true;
            if (callBack != null) {
                callBack.onError();
            }
            return;
        }
        Thread acceptThread = new Thread(this::acceptLoop, TAG);
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public int getPort() {
        return serverSocket != null ? serverSocket.getLocalPort() : -1;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void stop() {
        // Closing the socket makes a blocked accept throw, and because stopped is already set, the
        // loop then exits without logging.
        stopped = true;
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void addProxyDownListener(HttpServer.ProxyDownListener listener) {
        if (listener != null) {
            downListeners.add(listener);
        }
    }

    private void acceptLoop() {
        while (!stopped) {
            try {
                Socket socket = serverSocket.accept();
                // One thread per connection, so a long download does not block the player's next
                // request, such as a seek.
                Thread worker = new Thread(() -> serve(socket), TAG + "-req");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                if (!stopped) {
                    VLog.e(TAG, e);
                }
            }
        }
    }

    private void serve(Socket socket) {
        String remote = url;
        HttpURLConnection conn = null;
        File tempFile = null;
        try (Socket s = socket) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String requestLine = reader.readLine();
            if (requestLine == null) {
                return;
            }
            String[] parts = requestLine.split(" ");
            if (parts.length > 1 && parts[1].length() > 1 && parts[1].substring(1).startsWith("http")) {
                remote = parts[1].substring(1);
            }
            String range = null;
            String line;
            // Headers are read up to the blank line that ends them; from Range: bytes=1000- only
            // bytes=1000- is kept.
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                if (line.toLowerCase().startsWith("range:")) {
                    range = line.substring(6).trim();
                }
            }

            conn = (HttpURLConnection) new URL(remote).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            if (range != null) {
                conn.setRequestProperty("Range", range);
            }
            int code = conn.getResponseCode();
            // Is -1 when the length is unknown, and that value reaches onStart as it is.
            long length = conn.getContentLength();
            OutputStream out = s.getOutputStream();
            // The status line repeats the remote code and message, only three headers are copied,
            // and Connection: close is sent because each socket serves one request.
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(code).append(' ')
                    .append(conn.getResponseMessage()).append("\r\n");
            appendHeader(head, conn, "Content-Type");
            appendHeader(head, conn, "Content-Length");
            appendHeader(head, conn, "Content-Range");
            head.append("Accept-Ranges: bytes\r\nConnection: close\r\n\r\n");
            out.write(head.toString().getBytes("UTF-8"));

            // A 206 partial reply starts mid-file, so only a 200 reply, which is the whole file
            // from its first byte, is saved and reported.
            boolean whole = code == HttpURLConnection.HTTP_OK;
            FileOutputStream fileOut = null;
            if (whole && !downListeners.isEmpty()) {
                tempFile = File.createTempFile("proxy", ".mp4");
                fileOut = new FileOutputStream(tempFile);
                for (HttpServer.ProxyDownListener l : downListeners) {
                    l.onStart(remote, length);
                }
            }
            long done = 0;
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[16 * 1024];
                int n;
                while (!stopped && (n = in.read(buf)) != -1) {
                    if (fileOut != null) {
                        fileOut.write(buf, 0, n);
                        done += n;
                        for (HttpServer.ProxyDownListener l : downListeners) {
                            l.onDownloadProgressChanged(remote, done);
                        }
                    }
                    // When no file is being saved, nothing is left to do once the player is gone,
                    // so the copy ends.
                    try {
                        out.write(buf, 0, n);
                    } catch (IOException playerClosed) {
                        // the player may close its connection (seek); the download goes on
                        if (fileOut == null) {
                            break;
                        }
                    }
                }
            } finally {
                if (fileOut != null) {
                    fileOut.close();
                }
            }
            // The file is reported finished only when the loop ended at the end of the remote
            // stream, not because of stop().
            if (fileOut != null && !stopped) {
                for (HttpServer.ProxyDownListener l : downListeners) {
                    l.onFinish(remote, tempFile.getAbsolutePath(), true);
                }
            } else if (fileOut != null) {
                tempFile.delete();
                for (HttpServer.ProxyDownListener l : downListeners) {
                    l.onCanceled(remote);
                }
            }
        } catch (IOException e) {
            VLog.e(TAG, e);
            // tempFile is set only once the file exists, so an error before that reports no
            // download error; onNetError is skipped after stop(), because failures are expected
            // then.
            if (tempFile != null) {
                tempFile.delete();
                for (HttpServer.ProxyDownListener l : downListeners) {
                    l.onDownError(remote);
                }
            }
            if (!stopped && callBack != null) {
                callBack.onNetError();
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Headers the remote did not send are left out rather than written empty.
     */
    private static void appendHeader(StringBuilder head, HttpURLConnection conn, String name) {
        String value = conn.getHeaderField(name);
        if (value != null) {
            head.append(name).append(": ").append(value).append("\r\n");
        }
    }
}
