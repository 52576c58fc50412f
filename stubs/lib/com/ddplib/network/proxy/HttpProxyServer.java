// Stand-in for the ddplib network proxy library (not served by any registry): only the members this app calls.
package com.ddplib.network.proxy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A local HTTP server on 127.0.0.1 that serves each ProxyTask's file at its proxyUrl: cached
 * bytes from the cache file, the rest fetched from the source with range requests while being
 * cached. Range requests from the player are answered with 206.
 */
public class HttpProxyServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final Pattern CONTENT_RANGE = Pattern.compile("/(\\d+)");
    private static ServerSocket serverSocket;
    private static File cacheDir;
    private static int maxCacheFiles;

    /** Starts the server once; cacheDir keeps at most maxCacheFiles cached files. */
    public static synchronized void startProxy(String cacheDir, int maxCacheFiles) {
        HttpProxyServer.cacheDir = new File(cacheDir);
        HttpProxyServer.cacheDir.mkdirs();
        HttpProxyServer.maxCacheFiles = Math.max(1, maxCacheFiles);
        if (serverSocket != null) {
            return;
        }
        try {
            serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            serverSocket = null;
            return;
        }
        Thread thread = new Thread(() -> {
            while (true) {
                try {
                    Socket client = serverSocket.accept();
                    new Thread(() -> serve(client), "proxy_client").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "proxy_server");
        thread.setDaemon(true);
        thread.start();
    }

    static synchronized int getPort() {
        return serverSocket == null ? -1 : serverSocket.getLocalPort();
    }

    static File getCacheDir() {
        return cacheDir;
    }

    /** Deletes the oldest cache files so a new one fits, dropping their tasks. */
    static void trimCache(Map<String, ProxyTask> tasks) {
        File[] files = cacheDir.listFiles();
        if (files == null || files.length < maxCacheFiles) {
            return;
        }
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (int i = 0; i <= files.length - maxCacheFiles; i++) {
            files[i].delete();
            for (Iterator<ProxyTask> it = tasks.values().iterator(); it.hasNext(); ) {
                ProxyTask task = it.next();
                if (task.proxyFilePath.equals(files[i].getAbsolutePath())) {
                    task.setEnable(false);
                    it.remove();
                }
            }
        }
    }

    /** Learns the source file's length and type once; false when the source cannot be reached. */
    static boolean ensureFileInfo(ProxyTask task) {
        ProxyFile file = task.getProxyFile();
        if (file.getFileinfo().getTotal() >= 0) {
            return true;
        }
        HttpURLConnection c = null;
        try {
            c = open(task.url, "bytes=0-0");
            int code = c.getResponseCode();
            long total = -1;
            if (code == 206) {
                Matcher m = CONTENT_RANGE.matcher(String.valueOf(c.getHeaderField("Content-Range")));
                if (m.find()) {
                    total = Long.parseLong(m.group(1));
                }
            } else if (code == 200) {
                total = c.getContentLengthLong();
            }
            if (total < 0) {
                return false;
            }
            file.setFileinfo(total, c.getContentType());
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    private static HttpURLConnection open(String url, String range) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(15000);
        c.setRequestProperty("Range", range);
        return c;
    }

    /** Fetches [start, end) from the source into the cache file, and to client when given. */
    static void fetch(ProxyTask task, long start, long end, OutputStream client) throws IOException {
        ProxyFile file = task.getProxyFile();
        HttpURLConnection c = open(task.url, "bytes=" + start + "-" + (end - 1));
        try (InputStream in = c.getInputStream();
             RandomAccessFile raf = new RandomAccessFile(file.getFile(), "rw")) {
            if (c.getResponseCode() == 200) {
                long skip = start;
                while (skip > 0) {
                    long n = in.skip(skip);
                    if (n <= 0) {
                        throw new EOFException();
                    }
                    skip -= n;
                }
            }
            raf.seek(start);
            byte[] buf = new byte[16384];
            long pos = start;
            long reported = start;
            while (pos < end) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, end - pos));
                if (n < 0) {
                    throw new EOFException();
                }
                raf.write(buf, 0, n);
                if (client != null) {
                    client.write(buf, 0, n);
                }
                ProxyPart part = file.addPart(pos, pos + n);
                pos += n;
                if (pos - reported >= task.getPriorityThreshold() || pos == end) {
                    reported = pos;
                    task.notifyProgress(part);
                }
            }
        } finally {
            c.disconnect();
        }
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String requestLine = readLine(in);
            String range = null;
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                if (line.toLowerCase().startsWith("range:")) {
                    range = line.substring(6).trim();
                }
            }
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            String[] request = requestLine == null ? new String[0] : requestLine.split(" ");
            ProxyTask task = request.length < 2 ? null : ProxyTask.obtainByProxyname(request[1].substring(request[1].lastIndexOf('/') + 1));
            if (task == null) {
                writeStatus(out, "404 Not Found", "Content-Length: 0\r\n");
                return;
            }
            if (!ensureFileInfo(task)) {
                if (task.getCallback() != null) {
                    task.getCallback().onTaskInvalid(task);
                }
                writeStatus(out, "502 Bad Gateway", "Content-Length: 0\r\n");
                return;
            }
            ProxyFile file = task.getProxyFile();
            long total = file.getFileinfo().getTotal();
            long first = 0;
            long last = total - 1;
            long endIndex = -1;
            Matcher m = range == null ? null : RANGE.matcher(range);
            boolean partial = m != null && m.find();
            if (partial) {
                first = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) {
                    endIndex = Long.parseLong(m.group(2));
                    last = Math.min(last, endIndex);
                }
            }
            if (first > last && total > 0) {
                writeStatus(out, "416 Range Not Satisfiable", "Content-Range: bytes */" + total + "\r\nContent-Length: 0\r\n");
                return;
            }
            String headers = "Content-Type: " + file.getFileinfo().getContentType() + "\r\nAccept-Ranges: bytes\r\n"
                    + "Content-Length: " + (last - first + 1) + "\r\n"
                    + (partial ? "Content-Range: bytes " + first + "-" + last + "/" + total + "\r\n" : "");
            writeStatus(out, partial ? "206 Partial Content" : "200 OK", headers);
            if ("HEAD".equals(request[0])) {
                return;
            }
            long pos = first;
            int errorCode = 0;
            try {
                while (pos <= last) {
                    long cachedEnd = file.cachedEnd(pos);
                    if (cachedEnd >= 0) {
                        long end = Math.min(cachedEnd, last + 1);
                        copyFromCache(file.getFile(), pos, end, out);
                        pos = end;
                    } else {
                        long end = Math.min(file.nextCachedStart(pos), last + 1);
                        fetch(task, pos, end, out);
                        pos = end;
                    }
                }
                out.flush();
            } catch (IOException e) {
                errorCode = -1;
            }
            if (task.getCallback() != null) {
                task.getCallback().onNativeRequestStop(task, first, endIndex, pos - first, errorCode);
            }
        } catch (IOException ignored) {
        }
    }

    private static void copyFromCache(File file, long start, long end, OutputStream out) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(start);
            byte[] buf = new byte[16384];
            long pos = start;
            while (pos < end) {
                int n = raf.read(buf, 0, (int) Math.min(buf.length, end - pos));
                if (n < 0) {
                    throw new EOFException();
                }
                out.write(buf, 0, n);
                pos += n;
            }
        }
    }

    private static void writeStatus(OutputStream out, String status, String headers) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\n" + headers + "Connection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                sb.append((char) b);
            }
        }
        return b == -1 && sb.length() == 0 ? null : sb.toString();
    }
}
