// Stand-in for the ddplib network proxy library (not served by any registry): only the members this app calls.
package com.ddplib.network.proxy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * One remote file served through the local proxy: the player plays proxyUrl, the bytes are cached
 * in proxyFilePath. startTask downloads the rest in the background, fixedThreadNum threads each
 * taking chunks of priorityThreshold bytes; setEnable(false) stops that download.
 */
public class ProxyTask {
    private static final Map<String, ProxyTask> TASKS = new LinkedHashMap<>();

    public final String url;
    public final String proxyName;
    public final String proxyUrl;
    public final String proxyFilePath;
    private final ProxyFile proxyFile;
    private final Set<Long> claimed = new HashSet<>();
    private volatile ProxyCallback callback;
    private volatile boolean enable = true;
    private int fixedThreadNum = 1;
    private long priorityThreshold = 1 << 20;
    private int runningThreads;

    private ProxyTask(String url) {
        this.url = url;
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        proxyName = Integer.toHexString(url.hashCode()) + "_" + name;
        proxyUrl = "http://127.0.0.1:" + HttpProxyServer.getPort() + "/" + proxyName;
        File file = new File(HttpProxyServer.getCacheDir(), proxyName);
        file.delete();
        proxyFilePath = file.getAbsolutePath();
        proxyFile = new ProxyFile(file);
    }

    /** The task of url, made on first use and enabled again; null before the proxy is started. */
    public static synchronized ProxyTask obtain(String url) {
        if (url == null || HttpProxyServer.getPort() <= 0) {
            return null;
        }
        ProxyTask task = TASKS.get(url);
        if (task == null) {
            HttpProxyServer.trimCache(TASKS);
            task = new ProxyTask(url);
            TASKS.put(url, task);
        }
        task.enable = true;
        return task;
    }

    public static synchronized ProxyTask obtainByProxyname(String proxyName) {
        for (ProxyTask task : TASKS.values()) {
            if (task.proxyName.equals(proxyName)) {
                return task;
            }
        }
        return null;
    }

    public ProxyFile getProxyFile() {
        return proxyFile;
    }

    public void setCallback(ProxyCallback callback) {
        this.callback = callback;
    }

    ProxyCallback getCallback() {
        return callback;
    }

    public void setFixedThreadNum(int fixedThreadNum) {
        this.fixedThreadNum = fixedThreadNum;
    }

    public void setPriorityThreshold(long priorityThreshold) {
        this.priorityThreshold = Math.max(16384, priorityThreshold);
    }

    long getPriorityThreshold() {
        return priorityThreshold;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /** Starts the background download unless it runs already or no threads are allowed. */
    public synchronized void startTask() {
        enable = true;
        while (runningThreads < fixedThreadNum) {
            runningThreads++;
            new Thread(this::download, "proxy_" + proxyName).start();
        }
    }

    private void download() {
        boolean valid = HttpProxyServer.ensureFileInfo(this);
        if (!valid && callback != null) {
            callback.onTaskInvalid(this);
        }
        long pos;
        while (valid && enable && (pos = claimChunk()) >= 0) {
            long end = Math.min(Math.min(pos + priorityThreshold, proxyFile.nextCachedStart(pos)), proxyFile.getFileinfo().getTotal());
            try {
                HttpProxyServer.fetch(this, pos, end, null);
            } catch (IOException e) {
                valid = false;
            } finally {
                synchronized (this) {
                    claimed.remove(pos);
                }
            }
        }
        boolean last;
        synchronized (this) {
            last = --runningThreads == 0;
        }
        if (last && callback != null) {
            callback.onTaskStop(this, proxyFile.getParts(), proxyFile.isComplete());
        }
    }

    /** The start of the first chunk that is neither cached nor taken by another thread, or -1. */
    private synchronized long claimChunk() {
        long total = proxyFile.getFileinfo().getTotal();
        long pos = 0;
        while (pos < total) {
            long cachedEnd = proxyFile.cachedEnd(pos);
            if (cachedEnd >= 0) {
                pos = cachedEnd;
            } else if (claimed.contains(pos)) {
                pos += priorityThreshold;
            } else {
                claimed.add(pos);
                return pos;
            }
        }
        return -1;
    }

    void notifyProgress(ProxyPart part) {
        ProxyCallback cb = callback;
        if (cb != null) {
            ArrayList<ProxyPart> parts = proxyFile.getParts();
            cb.onTaskProgress(this, parts, part);
        }
    }
}
